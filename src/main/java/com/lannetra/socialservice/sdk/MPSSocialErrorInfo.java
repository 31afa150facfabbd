/*
 * Holds the status and message of a failed social request; the parser leaves the status 0 when the
 * JSON lacks it.
 */
package com.lannetra.socialservice.sdk;

public class MPSSocialErrorInfo {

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
