/*
 * Stand-in for the login server's session. The real one comes with the single-sign-on
 * login server; this one keeps its attributes in a map.
 */
package com.wow.cydetor.server;

import java.util.HashMap;

import com.wow.cydetor.session.ISession;

public class CydetorServerSession implements ISession {

	private HashMap<String, Object> attributes = new HashMap<String, Object>();

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
