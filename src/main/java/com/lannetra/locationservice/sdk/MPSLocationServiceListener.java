package com.lannetra.locationservice.sdk;

public interface MPSLocationServiceListener{
	
/**
 * Convert coordinates to address successfully.
 * @param address
 */
	public void onLocationToAddressSuccess(MPSLocationAddressInfo address);

/**
 * Convert coordinates to address failure.
 * @param error
 */	
	public void onLocationToAddressFailure(MPSLocationErrorInfo error);
	
/**
 * Convert address to coordinates successfully.
 * @param location
 */
	public void onAddressToLocationSuccess(MPSLocationInfo location);

/**
 * Convert address to coordinates failure.
 * @param error
 */	
	public void onAddressToLocationFailure(MPSLocationErrorInfo error);

}
