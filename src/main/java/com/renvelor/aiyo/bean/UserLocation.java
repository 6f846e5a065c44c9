/*
 * Holds a city, a province and coordinates, filled through setters. The doubles default to 0.0, so
 * an unset fix reads as latitude 0, longitude 0 rather than as missing.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;

/**
 * The last location fix, saved as user_loc.data.
 */
public class UserLocation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String city;
	private String province;
	private double latitude;
	private double longitude;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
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
}
