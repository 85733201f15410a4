package com.sydanix.icommunity.data;

/**
 * Setters return this for chaining. All fields start non-null; a getter returns null only after
 * its setter receives null.
 */
public class ShowUnderEvent {

    private Double lat = 26d;
    private Double lon = 119d;

    private String storeId = "";

    public String getStoreId() {
        return storeId;
    }

    public ShowUnderEvent setStoreId(String storeId) {
        this.storeId = storeId;
        return this;
    }

    public Double getLat() {
        return lat;
    }

    public ShowUnderEvent setLat(Double lat) {
        this.lat = lat;
        return this;
    }

    public Double getLon() {
        return lon;
    }

    public ShowUnderEvent setLon(Double lon) {
        this.lon = lon;
        return this;
    }
}
