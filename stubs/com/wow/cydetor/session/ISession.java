/*
 * Stand-in for the login server's session interface. The real one comes with the
 * single-sign-on login server that loads this policy engine; this holds only what the
 * policies call.
 */
package com.wow.cydetor.session;

public interface ISession {
	Object getAttribute(String name);
}
