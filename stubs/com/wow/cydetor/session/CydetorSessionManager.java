/*
 * Stand-in for the login server's session manager. The real one comes with the
 * single-sign-on login server; this one holds the sessions that the server hands it
 * with add, and finds them by an attribute's value.
 */
package com.wow.cydetor.session;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CydetorSessionManager {

	private static CydetorSessionManager instance = new CydetorSessionManager();
	private Vector<ISession> sessions = new Vector<ISession>();

	public static CydetorSessionManager getInstance() {
		return instance;
	}

	public void add(ISession session) {
		sessions.add(session);
	}

	public List<ISession> getBy(String attributeName, String value) {
		List<ISession> found = new ArrayList<ISession>();
		for (ISession session : new ArrayList<ISession>(sessions)) {
			if (value != null && value.equals(session.getAttribute(attributeName))) {
				found.add(session);
			}
		}
		return found;
	}
}
