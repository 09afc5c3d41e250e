/*
 * Holds a user's SSO ID, divCode and eamCode list, set only in the constructor; the list is kept
 * and returned as the caller's own Vector, not a copy.
 */
package com.cydetor.model.meritz;

import java.util.Vector;

/**
 * 로그인 사용자 정보
 */
public class User {

	private String ssoId;
	private String divCode;
	private Vector<String> eamCode;

	public User(String ssoId, String divCode, Vector<String> eamCode) {
		this.ssoId = ssoId;
		this.divCode = divCode;
		this.eamCode = eamCode;
	}

	public String getSSOID() {
		return ssoId;
	}

	public String getDivCode() {
		return divCode;
	}

	public Vector<String> getEamCode() {
		return eamCode;
	}
}
