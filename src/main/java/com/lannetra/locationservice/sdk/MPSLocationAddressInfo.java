/*
 * Holds one address that a coordinate lookup resolved, from the formatted line down to the street
 * number. The parser fills the fields, and the parser test shows that a key absent from the JSON
 * leaves its field null.
 */
package com.lannetra.locationservice.sdk;

public class MPSLocationAddressInfo implements MPSLocationObjectImp {

	private String formatted_address;
	private String province;
	private String city;
	private String district;
	private String street;
	private String street_number;

	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	public String getFormatted_address() {
		return formatted_address;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDistrict() {
		return district;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet_number(String street_number) {
		this.street_number = street_number;
	}

	public String getStreet_number() {
		return street_number;
	}
}
