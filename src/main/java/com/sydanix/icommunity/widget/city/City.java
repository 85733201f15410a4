/*
 * City is a Serializable value object for a city: its name, pinyin, area code, and extra codes.
 * Static helpers read and write city rows through the app's content provider. getCity looks up one
 * row by bd_code, and getAllCitys loads grade-1 rows and computes pinyin for each. getRecentCity
 * and updateRecentCity keep a recent-cities table ordered by create_time. Pinyin comes from
 * getPingYin, which uses the shared static format.
 */
package com.sydanix.icommunity.widget.city;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.sydanix.icommunity.data.provider.AppDatas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class City implements Serializable {

	private static final long serialVersionUID = -7005890131130748774L;

	/**
	 * Readers index the cursor by position, so this order fixes it: 1 name, 2 code, 3 bd_code, 4
	 * grade, 5 p_code.
	 */
	private static final String[] CITY_PROJECTION = { BaseColumns._ID, "name", "code", "bd_code", "grade", "p_code" };

	/**
	 * The same positional rule applies here: index 0 is _ID, which is used to build delete URIs, 1
	 * is name and 2 is code.
	 */
	private static final String[] CITY_RECENT_PROJECTION = { BaseColumns._ID, "name", "code" };

	private String name; // 中文名
	private String pinyi; // 拼音
	private String areaCode; // 区域编码

	private String bdCode;
	private int grade;
	private String pCode;

	/**
	 * Every getPingYin call shares this format; the static block sets it to uppercase, toneless
	 * pinyin with ü written as v.
	 */
	static HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	static {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public City(String name, String pinyi, String areaCode) {
		super();
		this.name = name;
		this.pinyi = pinyi;
		this.areaCode = areaCode;
	}

	public City(String name, String pinyi) {
		super();
		this.name = name;
		this.pinyi = pinyi;
	}

	public City() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyi() {
		return pinyi;
	}

	public void setPinyi(String pinyi) {
		this.pinyi = pinyi;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getBdCode() {
		return bdCode;
	}

	public int getGrade() {
		return grade;
	}

	public String getpCode() {
		return pCode;
	}

	/**
	 * Returns null when no row matches, and uses only the first row if several share the bd_code;
	 * pinyi is left unset.
	 */
	public static City getCity(Context context, String bdCode) {
		City city = null;
		String[] selectArgs = new String[] { bdCode };
		Cursor cursor = context.getContentResolver().query(AppDatas.CONTENT_CITY_URI, CITY_PROJECTION, "bd_code=?", selectArgs, null);
		if (cursor.moveToFirst()) {
			city = new City();
			city.name = cursor.getString(1);
			city.areaCode = cursor.getString(2);
			city.bdCode = cursor.getString(3);
			city.grade = cursor.getInt(4);
			city.pCode = cursor.getString(5);
		}
		cursor.close();
		return city;
	}

	public static List<City> getAllCitys(Context context) {
		List<City> citys = new ArrayList<City>();
		String[] selectArgs = new String[] { "1" };
		Cursor cursor = context.getContentResolver().query(AppDatas.CONTENT_CITY_URI, CITY_PROJECTION, "grade=?", selectArgs, null);
		while (cursor.moveToNext()) {
			City city = new City();
			city.name = cursor.getString(1);
			city.areaCode = cursor.getString(2);
			city.bdCode = cursor.getString(3);
			city.grade = cursor.getInt(4);
			city.pCode = cursor.getString(5);
			// Pinyin is computed from the name on each load rather than read from the table.
			city.pinyi = getPingYin(city.name);
			citys.add(city);
		}
		cursor.close();
		return citys;
	}

	public static List<City> getRecentCity(Context context) {
		List<City> citys = new ArrayList<City>();
		// Sorting newest first puts the most recently chosen city at the head of the list.
		Cursor cursor = context.getContentResolver().query(AppDatas.CONTENT_CITY_RECENT_URI, CITY_RECENT_PROJECTION, null, null,
				"create_time desc");
		while (cursor.moveToNext()) {
			City city = new City();
			city.name = cursor.getString(1);
			city.areaCode = cursor.getString(2);
			city.pinyi = getPingYin(city.name);
			citys.add(city);
		}
		cursor.close();
		return citys;
	}

	public static void updateRecentCity(Context context, City city) {
		Uri uri = null;
		Cursor cursor = context.getContentResolver().query(AppDatas.CONTENT_CITY_RECENT_URI, CITY_RECENT_PROJECTION, null, null,
				"create_time asc");
		while (cursor.moveToNext()) {
			String code = cursor.getString(2);
			// If the city is already stored, its row is deleted and reinserted below, so it gets a
			// fresh create_time instead of a duplicate.
			if (city.getAreaCode().equals(code)) {
				int id = cursor.getInt(0);
				uri = ContentUris.withAppendedId(AppDatas.CONTENT_CITY_RECENT_URI, id);
				break;
			}
		}
		// Keep at most three recent entries: drop the oldest one when full
		if (uri == null && cursor.getCount() >= 3) {
			cursor.moveToFirst();
			int id = cursor.getInt(0);
			uri = ContentUris.withAppendedId(AppDatas.CONTENT_CITY_RECENT_URI, id);
		}
		cursor.close();

		// For example, with three stored rows and a new city, the oldest row is deleted and the
		// new one inserted, leaving three.
		if (uri != null) {
			context.getContentResolver().delete(uri, null, null);
		}

		ContentValues values = new ContentValues();
		values.put("code", city.getAreaCode());
		values.put("create_time", System.currentTimeMillis());
		values.put("name", city.getName());
		context.getContentResolver().insert(AppDatas.CONTENT_CITY_RECENT_URI, values);
	}

	/**
	 * src must be non-null, since trim runs before the try block.
	 */
	private static String getPingYin(String src) {
		char[] chars = src.trim().toCharArray();
		String[] pinyins;
		String result = "";
		int length = chars.length;
		try {
			for (int i = 0; i < length; i++) {
				// Each character in U+4E00–U+9FA5 is replaced by its first pinyin reading, so "北京"
				// gives "BEIJING".
				if (java.lang.Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")) {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
					result += pinyins[0];
				} else if (chars[i] >= 'a' && chars[i] <= 'z') {
					result += java.lang.Character.toString(chars[i]);
					// Uppercasing the accumulated string makes a lowercase Latin letter match the
					// uppercase pinyin, so "a1" becomes "A1".
					result = result.toUpperCase();
				} else {
					result += java.lang.Character.toString(chars[i]);
				}
			}
		} catch (Exception e) {
		}
		// If a conversion throws, the text built up to that point is returned.
		return result;
	}

}
