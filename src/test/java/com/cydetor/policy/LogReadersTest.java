/*
 * Tests the log readers on files in a temporary folder: getViolationList in its one- and
 * three-argument forms, getDupLoginList and getCarryoutCount. The test data includes lines the
 * readers skip: one that starts with '#' and one that has no bracketed time before [INFO].
 */
package com.cydetor.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

import com.cydetor.policy.meritz.AA;
import com.cydetor.policy.meritz.PoliciesTest;

public class LogReadersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String write(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	static String line(String time, String user, String code, String result) {
		return "[" + time + "] [INFO] ,USERID:" + user + ",ACCESSIP:1.1.1.1,POLICYCODE:" + code + ",RESULT:" + result + "\n";
	}

	@Test
	public void readersReadWhatAPolicyLogged() throws Exception {
		File log = tmp.newFile();
		AA aa = AA.getInstance();
		// The test relies on the 'policy' logger writing to standard output, so redirecting
		// System.out below sends AA's logged decision into the file.
		aa.setLogger(LoggerFactory.getLogger("policy"));
		aa.setPolicy("userid", PoliciesTest.list("u1"));

		PrintStream out = System.out;
		PrintStream file = new PrintStream(new FileOutputStream(log), true, "UTF-8");
		System.setOut(file);
		try {
			aa.carryOut(PoliciesTest.matter("u1", "1.1.1.1", "D1", "E1"));
		} finally {
			System.setOut(out);
			file.close();
		}

		// The one-argument reader returns each line as quoted field pairs that end with the line's
		// newline, and the count map gets the key AA_allow.
		List<String> listed = AdoptPolicy.getViolationList(log.getPath());
		assertEquals(1, listed.size());
		assertTrue(listed.get(0), listed.get(0).endsWith("\"userid\":\"u1\",\"accessip\":\"1.1.1.1\",\"policycode\":\"AA\",\"result\":\"allow\"\n"));
		assertEquals(Integer.valueOf(1), AdoptPolicy.getCarryoutCount(log.getPath()).get("AA_allow"));
	}

	@Test
	public void violationListFiltersByCodeAndResult() throws Exception {
		String log = write("#" + line("10:00:00", "u0", "AA", "allow")
				+ line("10:00:01", "u1", "AA", "allow")
				+ "[INFO] ,USERID:u9,ACCESSIP:1.1.1.1,POLICYCODE:AA,RESULT:allow\n"
				+ line("10:00:02", "u2", "AA", "deny")
				+ line("10:00:03", "u3", "AL", "deny"));

		// Of the five lines, only u1 AA allow, u2 AA deny and u3 AL deny are read, so ALL/all
		// gives 3, allow 1, deny 2, AA 2 and DA 0.
		assertEquals(3, AdoptPolicy.getViolationList(log, "ALL", "all").size());
		assertEquals(1, AdoptPolicy.getViolationList(log, "ALL", "allow").size());
		assertEquals(2, AdoptPolicy.getViolationList(log, "ALL", "deny").size());
		assertEquals(2, AdoptPolicy.getViolationList(log, "AA", "all").size());
		assertEquals(0, AdoptPolicy.getViolationList(log, "DA", "all").size());
		assertEquals("[\"time\":\"10:00:01\",\"userid\":\"u1\",\"accessip\":\"1.1.1.1\",\"policycode\":\"AA\",\"result\":\"allow\"\n]",
				AdoptPolicy.getViolationList(log, "AA", "allow").toString());
		assertEquals("[\"time\":\"10:00:02\",\"userid\":\"u2\",\"accessip\":\"1.1.1.1\",\"policycode\":\"AA\",\"result\":\"deny\"\n]",
				AdoptPolicy.getViolationList(log, "AA", "deny").toString());
		// A missing file gives an empty list rather than an exception.
		assertTrue(AdoptPolicy.getViolationList(new File(tmp.getRoot(), "missing.log").getPath()).isEmpty());
	}

	@Test
	public void dupLoginListTakesSixFieldLinesWithAllOnly() throws Exception {
		String log = write("[10:00:05] [INFO] ,DUPLOGIN,u1,Kim,1.1.1.1,2.2.2.2\n"
				+ line("10:00:06", "u1", "DA", "allow"));

		// Only the six-field DUPLOGIN line is listed and the DA line is not; the form filtered by
		// u1 returns an empty list here.
		assertEquals("[\"time\":\"10:00:05\",\"userid\":\"u1\",\"username\":\"Kim\",\"orgin_ip\":\"1.1.1.1\",\"access_ip\":\"2.2.2.2\"\n]",
				AdoptPolicy.getDupLoginList(log).toString());
		assertTrue(AdoptPolicy.getDupLoginList(log, "u1").isEmpty());
	}

	@Test
	public void carryoutCountPerPolicy() throws Exception {
		String log = write(line("10:00:01", "u1", "AA", "allow") + line("10:00:02", "u1", "AA", "deny")
				+ line("10:00:03", "u1", "AL", "deny")
				+ line("10:00:04", "u1", "DA", "allow") + line("10:00:05", "u1", "DA", "allow")
				+ line("10:00:06", "u1", "DL", "allow") + "#" + line("10:00:07", "u1", "DL", "deny"));

		// Each code seen gets a total plus _allow and _deny keys, which are zero when that result
		// is absent. For example, DA gives 2, 2 and 0, and DL gives 1 because the '#' line is
		// skipped; codes that never appear get no keys.
		HashMap<String, Integer> count = AdoptPolicy.getCarryoutCount(log);
		assertEquals("{AA=2, AA_allow=1, AA_deny=1, AL=1, AL_allow=0, AL_deny=1, DA=2, DA_allow=2, DA_deny=0, DL=1, DL_allow=1, DL_deny=0}",
				new TreeMap<String, Integer>(count).toString());
	}
}
