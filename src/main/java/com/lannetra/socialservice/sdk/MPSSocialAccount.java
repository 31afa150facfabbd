/*
 * Holds a signed-in account: its token and openid are passed to the share calls, and the token
 * alone is passed to cancelOauth.
 */
package com.lannetra.socialservice.sdk;

public class MPSSocialAccount {

	private String token;
	private String name;
	private String openid;

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getOpenid() {
		return openid;
	}
}
