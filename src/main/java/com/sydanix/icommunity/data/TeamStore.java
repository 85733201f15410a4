/*
 * Store row with read-only name, icon and info strings. The checked flag alone has a setter and
 * starts false.
 */
package com.sydanix.icommunity.data;

public class TeamStore {
	private String storeName;
	private String icon;
	private String info;
	private boolean checked;

	public String getStoreName() {
		return storeName;
	}

	public String getIcon() {
		return icon;
	}

	public String getInfo() {
		return info;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
