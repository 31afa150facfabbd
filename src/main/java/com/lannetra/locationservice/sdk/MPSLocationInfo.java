/*
 * Holds a point that an address lookup resolved, as longitude and latitude in degrees.
 */
package com.lannetra.locationservice.sdk;

public class MPSLocationInfo implements MPSLocationObjectImp {

	private double longitude;
	private double latitude;

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
