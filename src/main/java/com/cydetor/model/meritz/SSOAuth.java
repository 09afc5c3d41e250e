/*
 * Holds the IP address a sign-on was made from; it is set only in the constructor.
 */
package com.cydetor.model.meritz;

/**
 * SSO 인증 정보
 */
public class SSOAuth {

	private String authIP;

	public SSOAuth(String authIP) {
		this.authIP = authIP;
	}

	public String getAuthIP() {
		return authIP;
	}
}
