package com.sydanix.icommunity.data;

import android.content.Context;

import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.util.Util;

/**
 * The latest version the server names. The last version code seen is kept in AppPreference, so
 * hasNewVersion compares it with the installed version code.
 */
public class VersionInfo {
	private static final String KEY_LAST_VERSION = "last_version_code";

	private int versionCode;
	private String versionName;
	private String forceUpdate;
	private String info;
	private String appUrl;

	public static void saveLastVersion(int versionCode) {
		AppPreference.putInt(KEY_LAST_VERSION, versionCode);
	}

	public static boolean hasNewVersion(Context context) {
		return AppPreference.getInt(KEY_LAST_VERSION, 0) > Util.getVersionCode(context);
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	public String getInfo() {
		return info;
	}

	public String getAppUrl() {
		return appUrl;
	}
}
