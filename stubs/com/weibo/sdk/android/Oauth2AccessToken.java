// Stands in for the Sina Weibo Android SDK's Oauth2AccessToken (not served): the token and its
// expiry time.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String token;
	private long expiresTime;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/** The expiry time, in ms since the epoch. */
	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
