/*
 * Gives the app one shared SQLiteOpenHelper over a database that is copied byte for byte from a
 * bundled raw resource instead of being built by SQL. getInstance runs init before it creates the
 * helper. init stamps the copied file with DB_VERSION, so the helper opens it as current rather
 * than calling onCreate to build tables.
 */
package com.sydanix.icommunity.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.icommunity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AppDatabaseHelper extends SQLiteOpenHelper {

	private static Log logger = LogFactory.getLog(AppDatabaseHelper.class);

	private static final String DB_NAME = "icommunity.db";
	private static final int DB_VERSION = 1;

	private static AppDatabaseHelper mInstance;

	private AppDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized lazy singleton. The first call copies the database file if it is absent and
	 * then builds the helper; later calls return the same instance whatever Context they pass.
	 */
	public static synchronized AppDatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			init(context);
			mInstance = new AppDatabaseHelper(context);
		}
		return mInstance;
	}

	public static boolean hasInitDb(Context context) {
		File dbFile = context.getDatabasePath(DB_NAME);
		return dbFile.exists();
	}

	public static synchronized void init(Context context) {
		File dbFile = context.getDatabasePath(DB_NAME);
		if (!dbFile.exists()) {
			logger.debug("初始化数据库...");
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				dbFile.getParentFile().mkdirs();
				dbFile.createNewFile();
				is = context.getResources().openRawResource(R.raw.icommunity);
				fos = new FileOutputStream(dbFile);
				// Copies in 1024-byte chunks until read returns -1; a 2500-byte resource is
				// written as 1024, 1024 and 452 bytes.
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				try { if (fos != null) fos.close(); } catch (Exception ignored) { }
				try { if (is != null) is.close(); } catch (Exception ignored) { }
				// A partial copy is deleted so that the next init finds no file and copies again
				// rather than opening a truncated database.
				if (dbFile.exists()) {
					dbFile.delete();
				}
				throw new RuntimeException("初始化数据库失败", e);
			}
			if (dbFile.exists()) {
				// 设置数据库版本号
				SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				// A version of 0 would make SQLiteOpenHelper call onCreate; stamping DB_VERSION
				// marks the copied file as already current.
				db.setVersion(DB_VERSION);
				db.close();
			}
			logger.debug("初始化数据库成功！");
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1) {
			// 升级到版本2
			oldVersion++;
		}
	}

	/**
	 * 升级到版本2
	 *
	 * @param db		数据库
	 */
	private void updateToV2(SQLiteDatabase db){

	}

	/**
	 * 升级到版本3
	 *
	 * @param db		数据库
	 */
	private void updateToV3(SQLiteDatabase db){

	}

}
