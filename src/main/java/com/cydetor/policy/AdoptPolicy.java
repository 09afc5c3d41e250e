/*
 * Runs access policies and reports on their log. main configures the AA and AL policy instances,
 * passes cloned Matter objects through them, then tallies a policy log. The static helpers parse
 * that comma-separated log for listing and counting, and chain the DA, DL and SL policies for
 * duplicate-login checks. Log readers skip lines starting with #. A RESULT line must have five
 * comma fields, and fields two to five split on a colon into a name and a value. Each policy_*
 * method builds a fresh Matter, lets each policy write its report into it, and turns the final
 * report into a boolean.
 */
package com.cydetor.policy;

import com.cydetor.Common;
import com.cydetor.model.meritz.SSOAuth;
import com.cydetor.model.meritz.User;
import com.cydetor.policy.meritz.AA;
import com.cydetor.policy.meritz.AL;
import com.cydetor.policy.meritz.DA;
import com.cydetor.policy.meritz.DL;
import com.cydetor.policy.meritz.SL;
import com.wow.cydetor.server.CydetorServerSession;
import com.wow.cydetor.session.ISession;
import com.wow.cydetor.session.CydetorSessionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdoptPolicy {

	public static void main(String[] args) throws InterruptedException {
		System.out.println("start");

		Logger policyLog = LoggerFactory.getLogger("policy");


		/**
		 * 정책 판단 대상 아이템들
		 * */
		Matter m = new Matter();
		m.setItem("userid", "1234");
		m.setItem("divCode", "01111");
		Vector<String> ve = new Vector<String>();ve.add("9210");
		m.setItem("eamCode", ve);


		AA policyAA = AA.getInstance();
		policyAA.setLogger(policyLog);
		// recovery runs before the three setPolicy calls and backup runs after them, both with the
		// same path, so the backup is taken once the userid, divCode and eamCode lists are in
		// place.
		policyAA.recovery("/Users/devuser/Documents/workspace/CydetorPolicy/AA.dat");

		Vector<String> accept_userid = new Vector<String>();
		policyAA.setDefaultPolicy("deny");
		accept_userid.add("1234");
		accept_userid.add("2222");
		policyAA.setPolicy("userid", accept_userid);

		Vector<String> accept_divCode = new Vector<String>();
		accept_divCode.add("*");
		policyAA.setPolicy("divCode", accept_divCode);

		Vector<String> accept_eamcode = new Vector<String>();
		accept_eamcode.add("9210");
		policyAA.setPolicy("eamCode", accept_eamcode);
		
		
		policyAA.backup("/Users/devuser/Documents/workspace/CydetorPolicy/AA.dat");

		/**
		 * Access Allow
		 * */

		AL policyAccessAllow = AL.getInstance();
		policyAccessAllow.setLogger(policyLog);
		policyAccessAllow.recovery("/Users/devuser/Documents/workspace/CydetorPolicy/AL.dat");
		Vector<String> mapping = new Vector<String>();
		mapping.add("1234:10.10.10.1");
		mapping.add("1234:10.10.10.2");
		mapping.add("1234:10.10.10.3");

		policyAccessAllow.setPolicy("mapping", mapping);
		policyAccessAllow.backup("/Users/devuser/Documents/workspace/CydetorPolicy/AL.dat");

		/**
		 * 정책 판단 시작
		 * */

		for(int i=0; i<2;i++) {
			// Each pass clones m twice, so the two policies report into separate matters.
			// HashMap.clone is shallow, so all clones share m's eamCode Vector, but adding mapping
			// to m3 leaves m and m2 untouched.
			Matter m2 = m.clone();
			Matter m3 = m.clone();


			m3.setItem("mapping", "1234:10.10.10.1");
			
			policyAA.carryOut(m2);  

			policyAccessAllow.carryOut(m3);

			System.out.println("=====================================");
			System.out.print(m2.getReport());
			System.out.println(m2.getWhite().toString());
			System.out.println("end AA policy =======================");
			System.out.print(m3.getReport());
			System.out.println(m3.getWhite().toString());
			System.out.println("end AL policy =======================");
		}


		// The buffer starts as 100 ones. Each pass inserts a 0 at the front and deletes the
		// character at index 100, the last one, so the length stays 100 and one 1 is lost. The
		// printed digit sums are 99, then 98.
		int sum=0;
		int size = 100;

		StringBuffer sb = new StringBuffer();

		for ( int i = 0; i < size; i++) {
			sb.append(1);
		}

		for ( int i = 0; i < 2; i++) {			
			sb.insert(0, 0);
			sb.deleteCharAt(size);
			for ( int s = 0; s< sb.length(); s++) {
				sum += Integer.parseInt(sb.substring(s,s+1));
			}
			System.out.println(sb.toString()+":"+sum);
			sum=0;
		}


		/**
		 * 서버 인스펙터
		 * */
		File f = new File("/Users/devuser/Documents/workspace/meritz/WebContent/WEB-INF/logs/MERITZ1_Policy.log");
		
		System.out.println("Inspector Start");
		Date dt = new Date();

		// hh with a gives a 12-hour clock with an AM/PM marker, so the printed times are ambiguous
		// without it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd, hh:mm:ss a");

		String datetime = sdf.format(dt);
		String delimeter=",";
		System.out.println("####" + "   Inspector Start : "+datetime+ "   ####");

		// For each policy code, slot 0 counts every RESULT line and slot 2 counts the rest. Slot 1
		// counts allow for AA and DA but deny for AL and DL. The summary prints them as total /
		// slot 1 / slot 2.
		int AA_count[] = new int[3];
		int AL_count[] = new int[3];
		int DA_count[] = new int[3];
		int DL_count[] = new int[3];

		try (BufferedReader in = new BufferedReader(new FileReader(f))) {
			String s;     
			while((s = in.readLine()) != null) {
				// indexOf is -1 or greater than 0 for every line not starting with #, so only
				// comment lines are skipped.
				if(s.indexOf("#") != 0) {					

					String ss[] = s.split(delimeter);					
					if(ss.length==5 && ss[0].contains("[INFO]") && ss[4].contains("RESULT")) {

						// code[1] and result[1] are the values after the first colon. A field with
						// no colon throws here, and the outer catch then ends the scan, keeping
						// the counts gathered so far.
						String code[] = ss[3].trim().split(":");
						String result[] = ss[4].trim().split(":");

						if(code[1].equals("AA")) {
							AA_count[0]++;
							if(result[1].equals("allow")) {
								AA_count[1]++;
							}
							else {
								AA_count[2]++;
							}
						}
						
						if(code[1].equals("AL")) {
							AL_count[0]++;
							if(result[1].equals("deny")) {
								AL_count[1]++;
							}
							else {
								AL_count[2]++;
							}
						}

						if(code[1].equals("DA")) {
							DA_count[0]++;
							if(result[1].equals("allow")) {
								DA_count[1]++;
							}
							else {
								DA_count[2]++;
							}
						}

						if(code[1].equals("DL")) {
							DL_count[0]++;
							if(result[1].equals("deny")) {
								DL_count[1]++;								
							}
							else {
								DL_count[2]++;
							}
						}
					}
				}
			}			
		} catch(IOException e) {
			// System.exit stops the JVM, so neither the finally block nor the summary runs when
			// the log cannot be opened or read.
			System.out.println(e);
			System.exit(1);
		} catch(Exception e) {
			e.printStackTrace();
		}

		finally {
			dt = new Date();
			sdf = new SimpleDateFormat("yyyy-MM-dd, hh:mm:ss a");
			datetime = sdf.format(dt);
			System.out.println("####" + "   Inspector End : "+datetime+ "   ####");
		}

		System.out.println("AA - "+AA_count[0]+" / "+AA_count[1]+" / "+AA_count[2]);
		System.out.println("AL - "+AL_count[0]+" / "+AL_count[1]+" / "+AL_count[2]);
		System.out.println("DA - "+DA_count[0]+" / "+DA_count[1]+" / "+DA_count[2]);
		System.out.println("DL - "+DL_count[0]+" / "+DL_count[1]+" / "+DL_count[2]);

		System.out.println("Inspector End");

		// Lists duplicate-login lines from a different log path than the inspector's, using the
		// all filter.
		System.out.println(getDupLoginList("/Users/devuser/Documents/workspace/logs/meritz/MERITZ1_Policy.log"));
		
	}


	/**
	 * 
	 * AA, AL, DA, DL 의 모든 이력을 리스트로 반환한다.
	 * 
	 */
	public static List<String> getViolationList(String fileName) {
		// ALL as the code and all as the filter keep every RESULT line, whatever its code or
		// result.
		String policyCode = "ALL";
		String filter = "all";
		return getViolationList(fileName, policyCode, filter);
	}
	
	/**
	 * 
	 * policy code 에 해당하는 log 중에 filter 가 일치하는 log 를 나열해 준다.
	 * 
	 */
	public static List<String> getViolationList(String fileName, String policyCode, String filter) {
		File f = new File(fileName);
		
		String delimeter=",";

		List<String> lst = new ArrayList<String>();
		try {
			// A missing file throws here, and the catch prints the trace and returns the empty
			// list.
			BufferedReader in = new BufferedReader(new FileReader(f));
			String s;     
			while((s = in.readLine()) != null) {
				if(s.indexOf("#") != 0) {					

					String ss[] = s.split(delimeter);					
					// Example: a fifth field of " RESULT:deny" passes this test, trims, and splits
					// into RESULT and deny, so result[1] is deny.
					if(ss.length==5 && ss[0].contains("[INFO]") && ss[4].contains("RESULT")) {
						try {
						// time is the eight characters after the first one of the trimmed first
						// field. A shorter field throws, and the inner catch drops just that line.
						String time = ss[0].trim().substring(1,9);
						String user[] = ss[1].trim().split(":");
						String ip[] = ss[2].trim().split(":");
						String code[] = ss[3].trim().split(":");
						String result[] = ss[4].trim().split(":");

						// Each kept line becomes one string of quoted name-value pairs separated
						// by commas, with no braces, ending in a newline.
						if("ALL".equals(policyCode)) {
							if("all".equals(filter)){
								StringBuilder sb = new StringBuilder();
								sb.append("\"time\":\"").append(time).append("\",");
								sb.append("\"userid\":\"").append(user[1]).append("\",");
								sb.append("\"accessip\":\"").append(ip[1]).append("\",");
								sb.append("\"policycode\":\"").append(code[1]).append("\",");
								sb.append("\"result\":\"").append(result[1]).append("\"\n");
								lst.add(sb.toString());
							} else {
								// Any filter other than all keeps lines whose result equals the
								// filter, allow or deny.
								if(result[1].equals("allow") && "allow".equals(filter)){
									StringBuilder sb = new StringBuilder();
									sb.append("\"time\":\"").append(time).append("\",");
									sb.append("\"userid\":\"").append(user[1]).append("\",");
									sb.append("\"accessip\":\"").append(ip[1]).append("\",");
									sb.append("\"policycode\":\"").append(code[1]).append("\",");
									sb.append("\"result\":\"").append(result[1]).append("\"\n");
									lst.add(sb.toString());
								} else
									if(result[1].equals("deny") && "deny".equals(filter)){
										StringBuilder sb = new StringBuilder();
										sb.append("\"time\":\"").append(time).append("\",");
										sb.append("\"userid\":\"").append(user[1]).append("\",");
										sb.append("\"accessip\":\"").append(ip[1]).append("\",");
										sb.append("\"policycode\":\"").append(code[1]).append("\",");
										sb.append("\"result\":\"").append(result[1]).append("\"\n");
										lst.add(sb.toString());
									}
							}
						} else {
							// policyCode must equal the code value exactly, case included. Only
							// the value ALL skips this test.
							if(code[1].equals(policyCode)){
								if("all".equals(filter)){
									StringBuilder sb = new StringBuilder();
									sb.append("\"time\":\"").append(time).append("\",");
									sb.append("\"userid\":\"").append(user[1]).append("\",");
									sb.append("\"accessip\":\"").append(ip[1]).append("\",");
									sb.append("\"policycode\":\"").append(code[1]).append("\",");
									sb.append("\"result\":\"").append(result[1]).append("\"\n");
									lst.add(sb.toString());
								} else {
									if(result[1].equals("allow") && "allow".equals(filter)){
										StringBuilder sb = new StringBuilder();
										sb.append("\"time\":\"").append(time).append("\",");
										sb.append("\"userid\":\"").append(user[1]).append("\",");
										sb.append("\"accessip\":\"").append(ip[1]).append("\",");
										sb.append("\"policycode\":\"").append(code[1]).append("\",");
										sb.append("\"result\":\"").append(result[1]).append("\"\n");
										lst.add(sb.toString());
									} else
										if(result[1].equals("deny") && "deny".equals(filter)){
											StringBuilder sb = new StringBuilder();
											sb.append("\"time\":\"").append(time).append("\",");
											sb.append("\"userid\":\"").append(user[1]).append("\",");
											sb.append("\"accessip\":\"").append(ip[1]).append("\",");
											sb.append("\"policycode\":\"").append(code[1]).append("\",");
											sb.append("\"result\":\"").append(result[1]).append("\"\n");
											lst.add(sb.toString());
										}
								}
							}
						}
						} catch (Exception e) {}
					}
				}
			}			
			// close is reached only when reading finishes. After an exception the catches run, and
			// the list gathered up to that point is returned.
			in.close();
			return lst;
		} catch(IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return lst;
	}	
	
	
	/**
	 * 
	 * 중복로그인이 발생한 이력 중 filter가 일치하는 로그를 나열해 준다.
	 * 
	 */
	public static List<String> getDupLoginList(String fileName) {
		// all is the only filter value that adds entries.
		return getDupLoginList(fileName, "all");
	}		
	
	public static List<String> getDupLoginList(String fileName, String filter) {		
		File f = new File(fileName);
		
		String delimeter=",";

		List<String> lst = new ArrayList<String>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(f));
			String s;     
			while((s = in.readLine()) != null) {
				if(s.indexOf("#") != 0) {					

					String ss[] = s.split(delimeter);					
					// Duplicate-login lines have six fields, with DUPLOGIN in the second. Fields
					// three to six are taken whole after trimming, not split on a colon as RESULT
					// lines are.
					if(ss.length==6 && ss[0].contains("[INFO]") && ss[1].contains("DUPLOGIN")) {
						try {
							String time 		= ss[0].trim().substring(1,9);//time
						    String userid 		= ss[2].trim();//userid
						    String username		= ss[3].trim();//username
				            String orgin_ip		= ss[4].trim();//orgin_ip
				            String access_ip 	= ss[5].trim();//access_ip
				            
						// Any filter other than all leaves the list empty.
						if("all".equals(filter)) {
							StringBuilder sb = new StringBuilder();
							sb.append("\"time\":\"").append(time).append("\",");
							sb.append("\"userid\":\"").append(userid).append("\",");
							sb.append("\"username\":\"").append(username).append("\",");
							sb.append("\"orgin_ip\":\"").append(orgin_ip).append("\",");
							sb.append("\"access_ip\":\"").append(access_ip).append("\"\n");
							lst.add(sb.toString());
						}
						} catch (Exception e) {}
					}
				}
			}			
			in.close();
			return lst;
		} catch(IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return lst;
	}	
	
	/**
	 * 
	 * 지정된 logfile을 읽은 후 HashMap에 정책별 호출된 횟수를 셋팅해 반환한다.
	 * 
	 */
	public static HashMap<String,Integer> getCarryoutCount(String fileName) {
		File f = new File(fileName);
		HashMap<String,Integer> carryout_count = new HashMap<String,Integer>();

		String delimeter=",";

		int AA_count[] = new int[3];
		int AL_count[] = new int[3];
		int DA_count[] = new int[3];
		int DL_count[] = new int[3];

		try (BufferedReader in = new BufferedReader(new FileReader(f))) {
			String s;     
			while((s = in.readLine()) != null) {
				if(s.indexOf("#") != 0) {					

					String ss[] = s.split(delimeter);					
					if(ss.length==5 && ss[0].contains("[INFO]") && ss[4].contains("RESULT")) {

						// Unlike main, slot 1 counts allow for all four codes. A field without a
						// colon ends the scan through the outer catch, leaving the later counts at
						// their values so far.
						String code[] = ss[3].trim().split(":");
						String result[] = ss[4].trim().split(":");

						if(code[1].equals("AA")) {
							AA_count[0]++;
							if(result[1].equals("allow")) {
								AA_count[1]++;
							}
							else {
								AA_count[2]++;
							}
						}

						if(code[1].equals("AL")) {
							AL_count[0]++;
							if(result[1].equals("allow")) {
								AL_count[1]++;
							}
							else {
								AL_count[2]++;
							}
						}

						if(code[1].equals("DA")) {
							DA_count[0]++;
							if(result[1].equals("allow")) {
								DA_count[1]++;
							}
							else {
								DA_count[2]++;
							}
						}

						if(code[1].equals("DL")) {
							DL_count[0]++;
							if(result[1].equals("allow")) {
								DL_count[1]++;								
							}
							else {
								DL_count[2]++;
							}
						}
					}
				}
			}			
		} catch(IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Every key is always present, zero when the file is missing or unreadable. Slot 1 counts
		// allow and goes under _allow, slot 2 every other result under _deny, for every code.
		carryout_count.put("AA",AA_count[0]);
		carryout_count.put("AA_allow",AA_count[1]);
		carryout_count.put("AA_deny",AA_count[2]);

		carryout_count.put("AL",AL_count[0]);
		carryout_count.put("AL_allow",AL_count[1]);
		carryout_count.put("AL_deny",AL_count[2]);

		carryout_count.put("DA",DA_count[0]);
		carryout_count.put("DA_allow",DA_count[1]);
		carryout_count.put("DA_deny",DA_count[2]);
		
		carryout_count.put("DL",DL_count[0]);
		carryout_count.put("DL_allow",DL_count[1]);
		carryout_count.put("DL_deny",DL_count[2]);

		return carryout_count;
	}


	/**
	 * Returns true only when the final report is allow. If DA does not report allow, DL is
	 * skipped, DA_CNT is counted and allow is forced. If DA reports allow, the same matter goes to
	 * DL, and DL's report decides. Example: DA allow, then DL deny, returns false.
	 */
	public static boolean policy_DADL(User user, SSOAuth auth) {
		boolean duploginAllow = false;

		Matter m = new Matter();
		m.setItem("userid", user.getSSOID());
		m.setItem("divCode", user.getDivCode());
		m.setItem("accessIP", auth.getAuthIP());
		m.setItem("eamCode", user.getEamCode());
		m.setItem("mapping", user.getSSOID() + ";" + auth.getAuthIP());

		DA policyDA = DA.getInstance();
		policyDA.carryOut(m);

		// A null report also fails this test, so a matter DA never reported on takes the else
		// branch and is allowed.
		if ("allow".equals(m.report) == true) { //DA에서 중복 View 발견

			DL policyDL = DL.getInstance();
			policyDL.carryOut(m);

			if ("allow".equals(m.report) == true) { //DADL 정책 통과
				Common.addServerMonitor("DL_CNT");
			}
		} else {//중복View 없이 다음 정책로 고고씽~	
			Common.addServerMonitor("DA_CNT");
			// Assigning the field directly bypasses setReport, which in its default mode would
			// keep an earlier deny.
			m.report = "allow"; //일단 다음정책으로 넘어갈 수 있도록 allow...
		}

		String report = m.getReport(); 
		if (report.equals("allow")) {
			duploginAllow = true;
		}
		return duploginAllow;
	}
	
	//DADLSL적용
	public static boolean policy_DADLSL(User user, SSOAuth auth) {
		boolean duploginAllow = false;

		Matter m = new Matter();
		m.setItem("userid", user.getSSOID());
		m.setItem("divCode", user.getDivCode());
		m.setItem("accessIP", auth.getAuthIP());
		m.setItem("eamCode", user.getEamCode());
		m.setItem("mapping", user.getSSOID() + ";" + auth.getAuthIP());

		DA policyDA = DA.getInstance();
		policyDA.carryOut(m);

		// Same flow as policy_DADL, except that a DL result other than allow gives SL a chance to
		// allow the login.
		if ("allow".equals(m.report) == true) { //DA에서 중복 View 발견

			DL policyDL = DL.getInstance();
			policyDL.carryOut(m);

			if ("allow".equals(m.report) == true) { //DL 정책 통과
				Common.addServerMonitor("DL_CNT");
			} else { //DL 적용 후 SL 적용

				SL policySL = SL.getInstance();
				// Under OR, Matter.setReport replaces any report that is not allow. A result SL
				// reports through it therefore takes the place of DL's deny, whereas the default
				// mode keeps a deny once it is set.
				m.setItem("crossover", "OR"); //DL 의 deny 를 SL 결과가 대신한다
				policySL.carryOut(m);

				if ("allow".equals(m.report) == true) { //DADLSL 정책 통과
					// An allow from SL is also counted under DL_CNT. This method has no separate
					// SL counter.
					Common.addServerMonitor("DL_CNT");
				}

			}
		} else {//중복View 없이 다음 정책로 고고씽~	
			Common.addServerMonitor("DA_CNT");
			m.report = "allow"; //일단 다음정책으로 넘어갈 수 있도록 allow...
		}

		String report = m.getReport(); 
		if (report.equals("allow")) {
			duploginAllow = true;
		}
		return duploginAllow;
	}	

	
	
	//DADL적용 SSO 중복로그인된 Session을 확인하는...
	public static boolean policy_DADL(String userid){
		boolean duploginAllow = false;

		CydetorSessionManager s_mgr = CydetorSessionManager.getInstance();
		try {
			// Sessions are fetched by the UserID key. The User and SSOAuth attributes of each
			// session feed policy_DADL.
			List<ISession> ServerSessionList = s_mgr.getBy("UserID", userid);

			if(ServerSessionList != null) {
				for(ISession yoursession : ServerSessionList) {
					CydetorServerSession ism = (CydetorServerSession) yoursession;
					
					User sm_user = (User) ism.getAttribute("User"); 
					SSOAuth sm_auth = (SSOAuth) ism.getAttribute("SSOAuth");

					// duploginAllow is overwritten on each pass, so the result is that of the last
					// session. A null or empty list leaves it false.
					duploginAllow = policy_DADL(sm_user,sm_auth);    //DA,DL 적용
				}
			}
		} catch(Exception e) {
			// A failing cast or policy call prints its trace, and the method returns the value
			// reached so far.
			e.printStackTrace();
		}

		return duploginAllow;
	}

}
