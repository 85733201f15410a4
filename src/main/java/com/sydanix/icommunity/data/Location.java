/*
 * Keeps the user's current city, area code, place name and coordinates, persisted as one JSON
 * string under the "location" preference key. getLocation builds a fresh instance with a fixed
 * default city and area code, then overlays whatever stored JSON it can parse. switchCity and
 * saveLocation change the fields in memory and then rewrite the whole JSON record, and both set
 * "need_first_location" to false. The constructor is private, so each call to getLocation returns
 * a new instance; a change shows up elsewhere only when that code calls getLocation again after
 * the save.
 */
package com.sydanix.icommunity.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.widget.city.City;

import org.json.JSONException;
import org.json.JSONObject;

public class Location {
	
	private static final String ITEM_CITY = "city";
	private static final String ITEM_AREA_CODE = "area_code";
	private static final String ITEM_PLACE = "place";
	private static final String ITEM_LAN = "lan";
	private static final String ITEM_LON = "lon";

	private Context mContext;
	private String city;
	private String areaCode;
	private String place;
	private double lan;
	private double lon;

	/**
	 * Until values are loaded or saved, place stays null and both coordinates stay 0.
	 */
	private Location(Context context) {
		super();
		this.mContext = context;
		this.city = "福州";
		this.areaCode = "350000";
	}

	public String getCity() {
		return city;
	}

	public String getPlace() {
		return place;
	}

	public double getLan() {
		return lan;
	}

	public double getLon() {
		return lon;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public static Location getLocation(Context context) {
		Location location = new Location(context);
		String data = AppPreference.getString("location", "");
		if (TextUtils.isEmpty(data)) {
			return location;
		}
		// Fields are read in order and any JSONException is swallowed. A record without "place"
		// therefore keeps the parsed city and area code but leaves place null and the coordinates
		// 0.
		try {
			JSONObject obj = new JSONObject(data);
			location.city = obj.getString(ITEM_CITY);
			location.areaCode = obj.getString(ITEM_AREA_CODE);
			location.place = obj.getString(ITEM_PLACE);
			location.lan = obj.getDouble(ITEM_LAN);
			location.lon = obj.getDouble(ITEM_LON);
		} catch (JSONException e) {
		}
		return location;
	}
	
	public void switchCity(String city, String areaCode) {
		this.city = city;
		this.areaCode = areaCode;
		
		JSONObject obj = new JSONObject();
		try {
			obj.put(ITEM_CITY, this.city);
			obj.put(ITEM_AREA_CODE, this.areaCode);
			// The current place and coordinates are written back unchanged, so switching city
			// keeps the previously saved position.
			obj.put(ITEM_PLACE, this.place);
			obj.put(ITEM_LAN, this.lan);
			obj.put(ITEM_LON, this.lon);

			AppPreference.putString("location", obj.toString());
			AppPreference.putBoolean("need_first_location", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 保存定位信息
	public void saveLocation(String city, String place, double lan, double lon) {
		Log.d("saveLocation==========", String.valueOf(place));
		// An exact zero for either coordinate counts as having no position, and nothing is saved.
		if (city == null || lan == 0 || lon == 0)
			return;
		City mCity = City.getCity(mContext, city);
		if (mCity == null) {
			return; // 当前无此城市，暂时不支持
		}
		// The name and area code come from the matched City, not from the city argument.
		this.city = mCity.getName();
		this.areaCode = mCity.getAreaCode();
		this.place = place;
		this.lan = lan;
		this.lon = lon;

		JSONObject obj = new JSONObject();
		try {
			obj.put(ITEM_CITY, this.city);
			obj.put(ITEM_AREA_CODE, this.areaCode);
			obj.put(ITEM_PLACE, place);
			obj.put(ITEM_LAN, lan);
			obj.put(ITEM_LON, lon);

			AppPreference.putString("location", obj.toString());
			AppPreference.putBoolean("need_first_location", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
