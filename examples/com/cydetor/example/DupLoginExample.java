package com.cydetor.example;

import java.util.Vector;

import com.cydetor.model.meritz.SSOAuth;
import com.cydetor.model.meritz.User;
import com.cydetor.policy.AdoptPolicy;
import com.cydetor.policy.meritz.DA;
import com.cydetor.policy.meritz.DL;
import com.cydetor.policy.meritz.SL;
import com.wow.cydetor.server.CydetorServerSession;
import com.wow.cydetor.session.CydetorSessionManager;

/**
 * 로그인 서버의 몫: 한 사용자의 세션 둘을 세션 관리자에 넣고, DA, DL, SL 목록을 정한 뒤
 * 중복로그인 결정을 출력한다.
 */
public class DupLoginExample {

	public static void main(String[] args) {
		Vector<String> eamCode = new Vector<String>();
		eamCode.add("9210");
		User user = new User("1234", "01111", eamCode);

		CydetorSessionManager s_mgr = CydetorSessionManager.getInstance();
		// Both sessions carry the same UserID and User, and each has its own SSOAuth, so the two
		// sessions differ only by IP.
		for (String ip : new String[] { "10.10.10.1", "10.10.10.2" }) {
			CydetorServerSession session = new CydetorServerSession();
			session.setAttribute("UserID", user.getSSOID());
			session.setAttribute("User", user);
			session.setAttribute("SSOAuth", new SSOAuth(ip));
			s_mgr.add(session);
		}

		Vector<String> da_userid = new Vector<String>();
		da_userid.add("1234");
		DA.getInstance().setPolicy("userid", da_userid); //1234 는 중복로그인 적용 대상
		Vector<String> dl_accessIP = new Vector<String>();
		dl_accessIP.add("10.10.10.1");
		DL.getInstance().setPolicy("accessIP", dl_accessIP); //10.10.10.1 에서만 중복로그인 허용
		Vector<String> sl_userid = new Vector<String>();
		sl_userid.add("1234");
		SL.getInstance().setPolicy("userid", sl_userid);

		System.out.println("policy_DADL(1234) : " + AdoptPolicy.policy_DADL("1234"));
		System.out.println("policy_DADLSL(1234, 10.10.10.2) : "
				+ AdoptPolicy.policy_DADLSL(user, new SSOAuth("10.10.10.2")));
	}
}
