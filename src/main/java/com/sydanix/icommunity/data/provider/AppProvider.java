/*
 * Exposes the area, city and recent-city tables through a content provider, using one shared
 * UriMatcher to map each request URI to a table. Every operation gets its database from the
 * AppDatabaseHelper singleton, which copies the bundled database on first use. Queries work on all
 * three tables. Inserts go only to the recent-city table, and deletes remove only single
 * recent-city rows addressed by ID. Inserts and deletes that change rows notify the content
 * resolver, and query cursors watch their URI, so observers can reload.
 */
package com.sydanix.icommunity.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;

public class AppProvider extends ContentProvider {

	private static final Log logger = LogFactory.getLog(AppProvider.class);

	/**
	 * Match codes returned by mMatcher. URI_CITY_RECENT_ITEM matches city_recent followed by a
	 * numeric ID, such as city_recent/7.
	 */
	private static final int URI_AREA = 1;
	private static final int URI_CITY = 2;
	private static final int URI_CITY_RECENT = 3;
	private static final int URI_CITY_RECENT_ITEM = 4;

	private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		mMatcher.addURI(AppDatas.AUTHORITY, AppDatas.AREA, URI_AREA);
		mMatcher.addURI(AppDatas.AUTHORITY, AppDatas.CITY, URI_CITY);
		mMatcher.addURI(AppDatas.AUTHORITY, AppDatas.CITY_RECENT, URI_CITY_RECENT);
		mMatcher.addURI(AppDatas.AUTHORITY, AppDatas.CITY_RECENT + "/#", URI_CITY_RECENT_ITEM);
	}

	/**
	 * Turns an optional caller selection into a suffix for an ID clause. "a=?" becomes " AND
	 * (a=?)", and null or empty becomes "", which leaves the ID clause unchanged.
	 */
	private String parseSelection(String _selection) {
		if (!TextUtils.isEmpty(_selection)) {
			_selection = " AND " + "(" + _selection + ")";
		} else {
			_selection = "";
		}
		return _selection;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		switch (mMatcher.match(uri)) {
			case URI_AREA:
				builder.setTables(AppDatas.AREA);
				break;
			case URI_CITY:
				builder.setTables(AppDatas.CITY);
				break;
			case URI_CITY_RECENT:
				builder.setTables(AppDatas.CITY_RECENT);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// An empty sortOrder falls back to ascending _ID; the NULL_SORT_ORDER keyword becomes
		// null, so no ORDER BY is applied.
		if (TextUtils.isEmpty(sortOrder)) {
			sortOrder = AppDatas.DEFAULT_SORT_ORDER;
		} else if (AppDatas.NULL_SORT_ORDER.equals(sortOrder)) {
			sortOrder = null;
		}
		Cursor cursor = builder.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (mMatcher.match(uri)) {
			default:
				break;
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId;
		switch (mMatcher.match(uri)) {
			case URI_CITY_RECENT:
				rowId = db.insert(AppDatas.CITY_RECENT, null, values);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// SQLiteDatabase.insert returns -1 on failure, so a non-positive row ID ends in
		// SQLException. Otherwise the new row's URI, such as .../city_recent/12, is announced to
		// observers and returned.
		if (rowId > 0) {
			Uri retUri;
			switch (mMatcher.match(uri)) {
				case URI_CITY_RECENT:
					retUri = ContentUris.withAppendedId(AppDatas.CONTENT_CITY_RECENT_URI, rowId);
					break;
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
			getContext().getContentResolver().notifyChange(retUri, null);
			logger.debug("Insert record success uri:" + retUri);
			return retUri;
		}
		throw new SQLException("Fail to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (mMatcher.match(uri)) {
			case URI_CITY_RECENT_ITEM:
				// Path segment 0 is city_recent and segment 1 is the ID; the # pattern only
				// matches digits.
				long id = Long.parseLong(uri.getPathSegments().get(1));
				// The ID clause always applies and any extra selection is ANDed onto it. For
				// example, id 7 with selection "name=?" and args {"x"} deletes row 7 only if its
				// name is x.
				count = db.delete(AppDatas.CITY_RECENT, BaseColumns._ID + "=" + id + parseSelection(selection), selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			logger.debug("Delete record success uri:" + uri + ",count:" + count);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(getContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (mMatcher.match(uri) != 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return 0;
	}
}
