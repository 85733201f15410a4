/*
 * Plain bean for one menu entry: id, display name, icon name, separate category and URL pairs for
 * Android and iOS, and a sort value. It has only getters and setters and checks no value.
 */
package com.sydanix.icommunity.data;

public class MenuItem {
	private String menuId;
	private String name;
	private String iconName;
	/**
	 * The primitive int fields (both categories and sort) read 0 when never set, while the String
	 * fields read null.
	 */
	private int androidCategory;
	private String androidUrl;
	private int iosCategory;
	private String iosUrl;
	private int sort;
	
	public String getMenuId() {
		return menuId;
	}
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIconName() {
		return iconName;
	}
	public void setIconName(String iconName) {
		this.iconName = iconName;
	}
	public int getAndroidCategory() {
		return androidCategory;
	}
	public void setAndroidCategory(int androidCategory) {
		this.androidCategory = androidCategory;
	}
	public String getAndroidUrl() {
		return androidUrl;
	}
	public void setAndroidUrl(String androidUrl) {
		this.androidUrl = androidUrl;
	}
	public int getIosCategory() {
		return iosCategory;
	}
	public void setIosCategory(int iosCategory) {
		this.iosCategory = iosCategory;
	}
	public String getIosUrl() {
		return iosUrl;
	}
	public void setIosUrl(String iosUrl) {
		this.iosUrl = iosUrl;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
}
