package com.l99.dovebox.business.chat.beans;

import java.io.Serializable;

/**
 * A place sent in a chat message (msg mode 106): the point and its address text. The address is
 * kept as the country name and is what toString() shows.
 */
public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 6403972185137280146L;

	private double latitude;
	private double longitude;
	private String countryName;
	private String locality;
	private String featureName;

	public LocationInfo() {
	}

	public LocationInfo(double latitude, double longitude, String countryName, String locality, String featureName) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.countryName = countryName;
		this.locality = locality;
		this.featureName = featureName;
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

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	@Override
	public String toString() {
		return countryName;
	}

	@Override
	public int hashCode() {
		long lat = Double.doubleToLongBits(latitude);
		long lng = Double.doubleToLongBits(longitude);
		int result = 31 + (int) (lat ^ (lat >>> 32));
		result = 31 * result + (int) (lng ^ (lng >>> 32));
		return 31 * result + (countryName == null ? 0 : countryName.hashCode());
	}

	/**
	 * Same point and same address; ChatMessage.equals compares its location with this.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof LocationInfo))
			return false;
		LocationInfo other = (LocationInfo) obj;
		return latitude == other.latitude && longitude == other.longitude
				&& (countryName == null ? other.countryName == null : countryName.equals(other.countryName));
	}
}
