/*
 * Mutable bean for a shop goods category: ID, name, icon, parent and store IDs, stop and leaf
 * flags, sort order and a checked flag. ID, name, parent and store ID start as empty strings and
 * isChecked as false; icon, iconUrl, isStop, isLeaf and sort start null. setName and setCategoryId
 * return this so they can be chained, while the other setters return nothing.
 */
package com.sydanix.icommunity.data.shopping;

import android.support.annotation.NonNull;

public class Category {
    private String categoryId = "";
    private String name = "";
    private String icon;
    private String iconUrl;
    private String parentId = "";
    private String storeId = "";
    private Boolean isStop;
    private Boolean isLeaf;
    private Integer sort;
    private Boolean isChecked = false;

    public String getIcon() {
        return icon;
    }

    public void setIcon(@NonNull String icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(@NonNull String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(@NonNull String parentId) {
        this.parentId = parentId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(@NonNull String storeId) {
        this.storeId = storeId;
    }

    /**
     * Accessors for isStop, isLeaf and isChecked drop the is prefix; the first two return null
     * until set because they are Boolean objects with no default.
     */
    public Boolean getStop() {
        return isStop;
    }

    public void setStop(@NonNull Boolean stop) {
        isStop = stop;
    }

    public Boolean getLeaf() {
        return isLeaf;
    }

    public void setLeaf(@NonNull Boolean leaf) {
        isLeaf = leaf;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(@NonNull Integer sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public Category setName(@NonNull String name) {
        this.name = name;
        return this;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public Category setCategoryId(@NonNull String categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public Boolean getChecked() {
        return isChecked;
    }

    public void setChecked(@NonNull Boolean checked) {
        isChecked = checked;
    }
}
