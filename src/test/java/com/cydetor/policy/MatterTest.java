/*
 * Checks how Matter merges reports: a first deny outlasts a later allow, but with crossover set to
 * OR a first allow outlasts a later deny. It also checks that a clone's items, white entries and
 * report don't reach the original.
 */
package com.cydetor.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MatterTest {

	@Test
	public void denyStaysUnlessCrossoverOrThenAllowStays() {
		Matter m = new Matter();
		m.setReport("deny");
		m.setReport("allow");
		assertEquals("deny", m.getReport());

		Matter or = new Matter();
		or.setItem("crossover", "OR");
		or.setReport("allow");
		or.setReport("deny");
		assertEquals("allow", or.getReport());
	}

	@Test
	public void cloneKeepsItsOwnReportAndWhiteEntries() {
		Matter m = new Matter();
		m.setItem("userid", "u1");
		Matter c = m.clone();
		c.setItem("userid", "u2");
		c.setWhite("userid", "allow");
		c.setReport("allow");
		assertEquals("u1", m.getItem("userid"));
		assertNull(m.getWhite().get("userid"));
		assertNull(m.getReport());
	}
}
