/*
 * Bean for a store shown in a list, holding its id, name, icon, category and flag codes with their
 * texts, coordinates and mode. Its one piece of logic is setRecyclerWidth. Given the list width,
 * that method reads a width@height pair from the icon's file name and works out the display size
 * on a background thread. The constructor sets -1 for the flag and -99 for the category, so values
 * never set can be told apart from real codes.
 */
package com.sydanix.icommunity.data;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class HomeStore {
    private String storeId;
    private String storeName;
    /**
     * Starts as an empty string so setRecyclerWidth can call contains without a null check.
     * Passing null to setStoreIcon would make that call throw.
     */
    private String storeIcon = "";
    private Integer storeCategory;
    private String storeCategoryText;
    private Integer storeFlag;
    private String storeFlagText;
    private String storeDynamic;
    /**
     * A value of 0 means not yet computed. setRecyclerWidth derives a size only while width or
     * height is still 0.
     */
    private Integer width = 0;
    private Integer height = 0;
    private int recyclerWidth;
    /**
     * lan and lon are boxed Doubles, so either stays null until it is set.
     */
    private Double lan;
    private Double lon;
    private Integer storeMode;

    public int getRecyclerWidth() {
        return recyclerWidth;
    }

    //图片宽高
    public void setRecyclerWidth(int recyclerWidth) {
        this.recyclerWidth = recyclerWidth;
        // Recomputes only when the icon name contains @ and the size is still unfilled. Once both
        // width and height are non-zero, later calls with a new list width do not change them.
        if (storeIcon.contains("@") && (width == 0 || height == 0)) {
            // The parsing runs on Schedulers.computation(), so this method returns before width
            // and height are set. A caller reading them right away still sees the old values.
            Flowable.just(storeIcon).map(new Function<String, Object>() {
                @Override
                public Object apply(@NonNull String s) throws Exception {
                    String[] sizeParts = s.substring(s.lastIndexOf("_") + 1, s.lastIndexOf(".")).split("@");
                    Double iconWidth = Double.valueOf(sizeParts[0]);
                    Double iconHeight = Double.valueOf(sizeParts[1]);
                    // Width over height: 300/200 gives a proportion of 1.5.
                    Double proportion = iconWidth / iconHeight;
                    // getRecyclerWidth()/2 is integer division. With a recycler width of 720,
                    // width becomes 360 + 10 = 370.
                    setWidth(getRecyclerWidth() / 2 + 10);
                    // Uses the same 360 without the extra 10, so the height is (int)(360 / 1.5) =
                    // 240.
                    setHeight((int) (getRecyclerWidth() / 2 / proportion));
                    return "finish";
                }
            }).subscribeOn(Schedulers.computation())
                    .subscribe(new Consumer<Object>() {
                        // The returned text is not used, because the map step does its work
                        // through setWidth and setHeight.
                        @Override
                        public void accept(@NonNull Object o) throws Exception {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            // Icon name without a usable size: width and height stay unset.
                        }
                    });
        }
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreIcon() {
        return storeIcon;
    }

    public void setStoreIcon(String storeIcon) {
        this.storeIcon = storeIcon;
    }

    public Integer getStoreCategory() {
        return storeCategory;
    }

    public void setStoreCategory(Integer storeCategory) {
        this.storeCategory = storeCategory;
    }

    /**
     * Changes only the two code defaults; every other field keeps its declared initial value.
     */
    public HomeStore() {

        storeFlag = -1;//促销异常 default
        storeCategory = -99;//分类默认异常值 default
    }

    public String getStoreCategoryText() {
        return storeCategoryText;
    }

    public void setStoreCategoryText(String storeCategoryText) {
        this.storeCategoryText = storeCategoryText;
    }

    public Integer getStoreFlag() {
        return storeFlag;
    }

    public void setStoreFlag(Integer storeFlag) {
        this.storeFlag = storeFlag;
    }

    public String getStoreFlagText() {
        return storeFlagText;
    }

    public void setStoreFlagText(String storeFlagText) {
        this.storeFlagText = storeFlagText;
    }

    public String getStoreDynamic() {
        return storeDynamic;
    }

    public void setStoreDynamic(String storeDynamic) {
        this.storeDynamic = storeDynamic;
    }

    public Double getLan() {
        return lan;
    }

    public void setLan(Double lan) {
        this.lan = lan;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Integer getStoreMode() {
        return storeMode;
    }

    public void setStoreMode(Integer storeMode) {
        this.storeMode = storeMode;
    }
}
