/*
 * Holds a latitude and longitude as strings, both defaulting to the "0.0" marker; isInvalid
 * reports whether either one still equals it.
 */
package com.l99.map;

/**
 * 经纬度坐标
 */
public class LatLng {

    public static final String INVALID = "0.0";

    /** 纬度 */
    private String mLat = INVALID;

    /** 经度 */
    private String mLng = INVALID;

    public LatLng() {
        this(INVALID, INVALID);
    }

    public LatLng(String lat, String lng) {
        mLat = lat;
        mLng = lng;
    }

    public String getLat() {
        return mLat;
    }

    public String getLng() {
        return mLng;
    }

    public void set(String lat, String lng) {
        mLat = lat;
        mLng = lng;
    }

    /**
     * String.valueOf(0.0) yields "0.0", so set(0, 0) makes the point invalid.
     */
    public void set(double lat, double lng) {
        mLat = String.valueOf(lat);
        mLng = String.valueOf(lng);
    }

    public void setLat(String lat) {
        mLat = lat;
    }

    public void setLng(String lng) {
        mLng = lng;
    }

    /**
     * This is a plain string comparison, so "0", "0.00" and null are not treated as invalid; only
     * the exact text "0.0" is.
     */
    public boolean isInvalid() {
        return INVALID.equals(mLat) || INVALID.equals(mLng);
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("lat=").append(mLat).append(", ")
              .append("lng=").append(mLng);
        return buffer.toString();
    }
}
