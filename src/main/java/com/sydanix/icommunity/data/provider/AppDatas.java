/*
 * Shared names for the app's content provider: the authority, table names that double as URI path
 * segments, content URIs, sort-order keywords and each table's column names.
 */
package com.sydanix.icommunity.data.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class AppDatas {

	public static final String AUTHORITY = "com.sydanix.icommunity";
	public static final String DEFAULT_SORT_ORDER = BaseColumns._ID + " asc"; // 默认按ID正序排序
	/**
	 * If this exact string is passed as sortOrder, AppProvider.query replaces it with null and
	 * returns rows unsorted; an empty sortOrder gets DEFAULT_SORT_ORDER instead.
	 */
	public static final String NULL_SORT_ORDER = "NULL"; // 不排序

	public static final String AREA = "area";
	public static final String CITY = "city";
	public static final String CITY_RECENT = "city_recent";
	public static final String HIS = "history";
	public static final Uri CONTENT_CITY_URI = Uri.parse("content://" + AUTHORITY + "/" + AppDatas.CITY);
	public static final Uri CONTENT_CITY_RECENT_URI = Uri.parse("content://" + AUTHORITY + "/" + AppDatas.CITY_RECENT);

	public static final Uri CONTENT_MESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/message");

	// 省市区共用
	public interface AreaColumn {
		String ID = BaseColumns._ID;
		String NAME = "name";
		String GRADE = "grade";
		String AREA_ID = "area_id";
		String PARENT_AREA_ID = "parent_id";
	}

	public interface CityColumn {
		String ID = BaseColumns._ID;
		String NAME = "name";
		String CODE = "code";
		String GRADE = "grade";
		String P_CODE = "p_code";
		String BD_CODE = "bd_code";
	}

	public interface CityRecentColumn{
		String ID = BaseColumns._ID;
		String NAME = "name";
		String CODE = "code";
		String CREATE_TIME = "create_time";
	}

}
