// A stand-in for the Baidu location SDK, not the real SDK: only the members the app calls.
package com.baidu.location;

public class BDLocation {

	/** 网络定位结果 */
	public static final int TypeNetWorkLocation = 161;

	int locType;
	String province;
	String city;
	String district;
	double longitude;
	double latitude;

	public int getLocType() {
		return locType;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
