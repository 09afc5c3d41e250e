/*
 * Runs AdoptPolicy.main against a fixed workspace directory after laying out two log files there,
 * and checks the captured standard output. The output must hold main's own AA and AL decisions for
 * user 1234, the per-policy counts read from the first log and the duplicate-login entry read from
 * the second.
 */
package com.cydetor.policy;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import com.cydetor.policy.meritz.AA;

public class AdoptPolicyTest {

	/**
	 * The test creates directories and files under this absolute path, so it needs write access
	 * there.
	 */
	static final String WORKSPACE = "/Users/devuser/Documents/workspace/";

	static void write(String path, String text) throws Exception {
		File f = new File(path);
		// Creates missing parent directories so the nested log paths can be written; Files.write
		// replaces any earlier content.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void mainJudgesAndInspectsTheLaidOutLogs() throws Exception {
		new File(WORKSPACE + "CydetorPolicy").mkdirs();
		new File(WORKSPACE + "CydetorPolicy/AA.dat").delete();
		// main 이 정하지 않는 목록은 새 프로그램처럼 비워 둔다
		AA.getInstance().setPolicy("accessIP", new Vector<String>());
		write(WORKSPACE + "meritz/WebContent/WEB-INF/logs/MERITZ1_Policy.log",
				"#[10:00:00] [INFO] ,USERID:u0,ACCESSIP:1.1.1.1,POLICYCODE:AA,RESULT:allow\n"
				+ "[10:00:01] [INFO] ,USERID:u1,ACCESSIP:1.1.1.1,POLICYCODE:AA,RESULT:allow\n"
				+ "[10:00:02] [INFO] ,USERID:u2,ACCESSIP:1.1.1.1,POLICYCODE:AA,RESULT:deny\n"
				+ "[10:00:03] [INFO] ,USERID:u1,ACCESSIP:1.1.1.1,POLICYCODE:AL,RESULT:deny\n"
				+ "[10:00:04] [INFO] ,USERID:u1,ACCESSIP:1.1.1.1,POLICYCODE:DA,RESULT:allow\n");
		write(WORKSPACE + "logs/meritz/MERITZ1_Policy.log",
				"[10:00:05] [INFO] ,DUPLOGIN,u1,Kim,1.1.1.1,2.2.2.2\n");

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			AdoptPolicy.main(new String[0]);
		} finally {
			// Restored in finally so that a throwing main doesn't leave System.out pointing at the
			// buffer for later tests.
			System.setOut(out);
		}
		String printed = buf.toString("UTF-8");

		assertTrue(printed, printed.contains("] [INFO] ,USERID:1234,ACCESSIP:null,POLICYCODE:AA,RESULT:allow"));
		assertTrue(printed, printed.contains("] [INFO] ,USERID:1234,ACCESSIP:null,POLICYCODE:AL,RESULT:allow"));
		assertTrue(printed, printed.contains("allow{accessIP=[deny], divCode=[contains in Exception List, allow]"));
		assertTrue(printed, printed.contains("allow{mapping=[contains in Exception List, allow]"));
		assertTrue(printed, printed.contains(":99\n") && printed.contains(":98\n"));
		// The '#' line is skipped, so AA counts two lines, one allow and one deny, printed as AA -
		// 2 / 1 / 1.
		assertTrue(printed, printed.contains("AA - 2 / 1 / 1\nAL - 1 / 1 / 0\nDA - 1 / 1 / 0\nDL - 0 / 0 / 0"));
		assertTrue(printed, printed.contains("\"userid\":\"u1\",\"username\":\"Kim\""));
	}
}
