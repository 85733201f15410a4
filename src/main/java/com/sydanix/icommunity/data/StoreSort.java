package com.sydanix.icommunity.data;

/**
 * Setters return this, so a sort option can be built by chaining.
 */
public class StoreSort {

    /**
     * isCurSort starts false and category starts at -99 rather than null.
     */
    private boolean isCurSort = false;
    private String name;
    private Integer value;
    private Integer category = -99;

    public boolean isCurSort() {
        return isCurSort;
    }

    public StoreSort setCurSort(boolean curSort) {
        isCurSort = curSort;
        return this;
    }

    public String getName() {
        return name;
    }

    public StoreSort setName(String name) {
        this.name = name;
        return this;
    }

    public Integer getValue() {
        return value;
    }

    public StoreSort setValue(Integer value) {
        this.value = value;
        return this;
    }

    public Integer getCategory() {
        return category;
    }

    public StoreSort setCategory(Integer category) {
        this.category = category;
        return this;
    }
}
