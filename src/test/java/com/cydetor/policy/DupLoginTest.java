/*
 * Checks the duplicate-login decisions: policy_DADL for a user and sign-on, policy_DADLSL, and
 * policy_DADL by user ID over sessions held by the shared session manager. The lists are emptied
 * before each test because the DA, DL and SL objects keep their lists from one test to the next.
 */
package com.cydetor.policy;

import static com.cydetor.policy.meritz.PoliciesTest.list;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

import com.cydetor.model.meritz.SSOAuth;
import com.cydetor.model.meritz.User;
import com.cydetor.policy.meritz.DA;
import com.cydetor.policy.meritz.DL;
import com.cydetor.policy.meritz.SL;
import com.wow.cydetor.server.CydetorServerSession;
import com.wow.cydetor.session.CydetorSessionManager;

public class DupLoginTest {

	User user = new User("d1", "D1", list("E1"));
	SSOAuth auth = new SSOAuth("10.0.0.1");

	@Before
	public void clearLists() {
		for (String item : new String[] { "userid", "accessIP", "divCode", "eamCode" }) {
			DA.getInstance().setPolicy(item, list());
			DL.getInstance().setPolicy(item, list());
		}
		SL.getInstance().setPolicy("userid", list());
	}

	@Test
	public void dadlPassesWhenDaDeniesAndLetsDlDecideOtherwise() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			// With every list empty DA denies and the result is true; once DA holds d1 and DL
			// holds the sign-on IP, it is true again.
			assertTrue(AdoptPolicy.policy_DADL(user, auth));
			DA.getInstance().setPolicy("userid", list("d1"));
			DL.getInstance().setPolicy("accessIP", list("10.0.0.1"));
			assertTrue(AdoptPolicy.policy_DADL(user, auth));
		} finally {
			System.setOut(out);
		}
		String printed = buf.toString("UTF-8");
		assertTrue(printed, printed.contains("DA_CNT:") && printed.contains("DL_CNT:"));

		DL.getInstance().setPolicy("accessIP", list());
		assertFalse(AdoptPolicy.policy_DADL(user, auth));
	}

	@Test
	public void dadlslLetsSlDecideAfterDlDenies() {
		DA.getInstance().setPolicy("userid", list("d1"));
		SL.getInstance().setPolicy("userid", list("d1"));
		// DA allows d1 and DL lists no IP, so SL decides: true while it holds d1 and false once it
		// is emptied; d2 is not on DA and gets true.
		assertTrue(AdoptPolicy.policy_DADLSL(user, auth));
		SL.getInstance().setPolicy("userid", list());
		assertFalse(AdoptPolicy.policy_DADLSL(user, auth));
		assertTrue(AdoptPolicy.policy_DADLSL(new User("d2", "D1", list("E1")), auth));
	}

	@Test
	public void dadlOverTheUsersHeldSessions() {
		for (String ip : new String[] { "10.0.0.1", "10.0.0.2" }) {
			CydetorServerSession session = new CydetorServerSession();
			session.setAttribute("UserID", "s1");
			session.setAttribute("User", new User("s1", "D1", list("E1")));
			session.setAttribute("SSOAuth", new SSOAuth(ip));
			CydetorSessionManager.getInstance().add(session);
		}
		DA.getInstance().setPolicy("userid", list("s1"));
		DL.getInstance().setPolicy("accessIP", list("10.0.0.2"));
		assertTrue(AdoptPolicy.policy_DADL("s1"));
		DL.getInstance().setPolicy("accessIP", list());
		assertFalse(AdoptPolicy.policy_DADL("s1"));
		assertFalse(AdoptPolicy.policy_DADL("nobody"));
	}
}
