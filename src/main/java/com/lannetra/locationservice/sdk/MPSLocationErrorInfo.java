/*
 * Holds the status and message of a failed location request, either from the server or from the
 * HTTP exchange.
 */
package com.lannetra.locationservice.sdk;

public class MPSLocationErrorInfo implements MPSLocationObjectImp {

	private int status;
	private String message;

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
