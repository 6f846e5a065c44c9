// Stand-in for Baidu location (com.baidu.location, not served by any registry): a location fix. The setters are for a run or a test that sets the fix (LocationClient.setLocation).
package com.baidu.location;

public class BDLocation {
	private String city, province;
	private double latitude, longitude;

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
