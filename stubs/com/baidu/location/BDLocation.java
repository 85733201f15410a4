package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation. The device it stands for has one place: a new BDLocation is the
 * fix read from the system properties baidu.location.latitude, .longitude, .city, .cityCode, .district, .street,
 * .streetNumber and .address; each one not set keeps its default, a place in Fuzhou (bd09ll coordinates).
 */
public class BDLocation {

    /** The locType of a GPS fix. */
    public static final int TypeGpsLocation = 61;

    private double latitude;
    private double longitude;
    private final int locType;
    private final Address address;

    public BDLocation() {
        latitude = Double.parseDouble(setting("latitude", "26.08213"));
        longitude = Double.parseDouble(setting("longitude", "119.30345"));
        String city = setting("city", "福州市");
        String district = setting("district", "鼓楼区");
        String street = setting("street", "五四路");
        String streetNumber = setting("streetNumber", "1号");
        address = new Address(setting("address", "福建省" + city + district + street + streetNumber), city,
                setting("cityCode", "300"), district, street, streetNumber);
        locType = TypeGpsLocation;
    }

    private static String setting(String name, String def) {
        return System.getProperty("baidu.location." + name, def);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public Address getAddress() {
        return address;
    }

    public String getCity() {
        return address.city;
    }

    public String getCityCode() {
        return address.cityCode;
    }

    public String getDistrict() {
        return address.district;
    }

    public String getStreet() {
        return address.street;
    }

    public String getStreetNumber() {
        return address.streetNumber;
    }
}
