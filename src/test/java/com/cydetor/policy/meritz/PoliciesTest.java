/*
 * Tests carryOut, isExcept and backup/recovery for each policy class, and provides the list and
 * matter helpers that other test classes import. Each check first sets the lists it depends on,
 * since the getInstance objects keep whatever an earlier test left.
 */
package com.cydetor.policy.meritz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cydetor.policy.IPolicy;
import com.cydetor.policy.Matter;

public class PoliciesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Copies the values into a new Vector that can be changed freely.
	 */
	public static Vector<String> list(String... values) {
		return new Vector<String>(Arrays.asList(values));
	}

	public static Matter matter(String userid, String accessIP, String divCode, String eamCode) {
		Matter m = new Matter();
		m.setItem("userid", userid);
		m.setItem("accessIP", accessIP);
		m.setItem("divCode", divCode);
		// eamCode is stored as a one-element list, unlike the other items, which are plain
		// strings.
		m.setItem("eamCode", list(eamCode));
		return m;
	}

	/** AA, DA, DL: 네 목록 중 하나라도 일치하면 allow, "*" 는 모두 일치 */
	static void checkFourLists(IPolicy policy, BiConsumer<String, Vector<String>> setPolicy) {
		setPolicy.accept("userid", list("u1"));
		setPolicy.accept("accessIP", list());
		setPolicy.accept("divCode", list());
		setPolicy.accept("eamCode", list("E1"));

		// u9 is not on the userid list, but E1 is on eamCode, so one match is enough for allow.
		// White records a result per item: allow with the exception note for eamCode, and deny for
		// userid.
		Matter match = matter("u9", "1.1.1.1", "D1", "E1");
		policy.carryOut(match);
		assertEquals("allow", match.getReport());
		assertEquals("[contains in Exception List, allow]", match.getWhite().get("eamCode").toString());
		assertEquals("[deny]", match.getWhite().get("userid").toString());

		// u2 with E9 matches no list, so the report is deny.
		Matter other = matter("u2", "1.1.1.1", "D1", "E9");
		policy.carryOut(other);
		assertEquals("deny", other.getReport());
		assertEquals("[deny]", other.getWhite().get("divCode").toString());

		// A '*' entry matches any value, so the same non-matching user is now allowed.
		setPolicy.accept("accessIP", list("*"));
		Matter any = matter("u2", "1.1.1.1", "D1", "E9");
		policy.carryOut(any);
		assertEquals("allow", any.getReport());
		assertTrue(policy.isExcept("u1"));
		assertFalse(policy.isExcept("u2"));
	}

	@Test
	public void aaCarryOut() {
		AA aa = AA.getInstance();
		checkFourLists(aa, aa::setPolicy);
	}

	@Test
	public void daCarryOut() {
		DA da = DA.getInstance();
		checkFourLists(da, da::setPolicy);
	}

	@Test
	public void dlCarryOut() {
		DL dl = DL.getInstance();
		checkFourLists(dl, dl::setPolicy);
	}

	@Test
	public void alCarryOutWithMappingSpecialUserAndSharedIP() {
		AL al = AL.getInstance();
		al.setPolicy("mapping", list("u1:1.1.1.1"));
		al.setPolicy("userid", list());
		al.setPolicy("accessIP", list());

		Matter match = matter("u1", "1.1.1.1", "D1", "E1");
		// The mapping item, in user:IP form, must be set on the matter by hand because matter()
		// does not add one.
		match.setItem("mapping", "u1:1.1.1.1");
		al.carryOut(match);
		assertEquals("allow", match.getReport());
		assertEquals("[contains in Exception List, allow]", match.getWhite().get("mapping").toString());

		Matter other = matter("u1", "2.2.2.2", "D1", "E1");
		other.setItem("mapping", "u1:2.2.2.2");
		al.carryOut(other);
		assertEquals("deny", other.getReport());
		assertEquals("[deny]", other.getWhite().get("accessIP").toString());

		// addPolicyMapping and delPolicyMapping change the mapping list in place; after the
		// delete, isExcept no longer finds the pair.
		al.addPolicyMapping("u1:2.2.2.2");
		Matter added = matter("u1", "2.2.2.2", "D1", "E1");
		added.setItem("mapping", "u1:2.2.2.2");
		al.carryOut(added);
		assertEquals("allow", added.getReport());
		al.delPolicyMapping("u1:2.2.2.2");
		assertFalse(al.isExcept("u1:2.2.2.2"));

		// An IP on the accessIP list is allowed even when the matter has no mapping item.
		al.setPolicy("accessIP", list("2.2.2.2"));
		Matter shared = matter("u1", "2.2.2.2", "D1", "E1");
		al.carryOut(shared);
		assertEquals("allow", shared.getReport());
	}

	@Test
	public void slCarryOut() {
		SL sl = SL.getInstance();
		sl.setPolicy("userid", list("u1"));
		Matter match = matter("u1", "1.1.1.1", "D1", "E1");
		sl.carryOut(match);
		assertEquals("allow", match.getReport());
		assertEquals("[contains in Exception List, allow]", match.getWhite().get("userid").toString());

		Matter other = matter("u2", "1.1.1.1", "D1", "E1");
		sl.carryOut(other);
		assertEquals("deny", other.getReport());

		// SL checks userid only, and '*' again allows any user.
		sl.setPolicy("userid", list("*"));
		Matter any = matter("u2", "1.1.1.1", "D1", "E1");
		sl.carryOut(any);
		assertEquals("allow", any.getReport());
	}

	/** 바꾼 기본정책과 목록이 backup 후 recovery 로 돌아오는지 본다 */
	void checkRecovery(IPolicy policy, String item, BiConsumer<String, Vector<String>> setPolicy,
			Consumer<String> setDefault, Consumer<String> backup, Consumer<String> recovery) {
		// Each policy backs up to its own file in the temporary folder, named after its class,
		// such as AA.dat.
		String file = new File(tmp.getRoot(), policy.getClass().getSimpleName() + ".dat").getPath();
		setDefault.accept("allow");
		setPolicy.accept(item, list("v1", "v2"));
		backup.accept(file);
		// Both the default and the list change after backup, so the asserts pass only if recovery
		// reads them back from the file.
		setDefault.accept("deny");
		setPolicy.accept(item, list());
		recovery.accept(file);
		assertEquals("allow", policy.getDefaultPolicy());
		assertEquals(2, policy.getSize(item));
	}

	@Test
	public void backupThenRecoveryRestoresDefaultAndLists() {
		AA aa = AA.getInstance();
		checkRecovery(aa, "eamCode", aa::setPolicy, aa::setDefaultPolicy, aa::backup, aa::recovery);
		DA da = DA.getInstance();
		checkRecovery(da, "divCode", da::setPolicy, da::setDefaultPolicy, da::backup, da::recovery);
		DL dl = DL.getInstance();
		checkRecovery(dl, "accessIP", dl::setPolicy, dl::setDefaultPolicy, dl::backup, dl::recovery);
		AL al = AL.getInstance();
		checkRecovery(al, "mapping", al::setPolicy, al::setDefaultPolicy, al::backup, al::recovery);
		SL sl = SL.getInstance();
		checkRecovery(sl, "userid", sl::setPolicy, sl::setDefaultPolicy, sl::backup, sl::recovery);
	}
}
