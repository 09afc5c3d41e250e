/*
 * Keeps one shared allow-list policy made of four string lists (user ID, access IP, div code, eam
 * code) and a default action flag. setPolicy replaces the lists, and carryOut reads them to mark
 * each item of a Matter as allow or deny. A read-write lock guards the lists: setPolicy and backup
 * take the write lock, and carryOut takes the read lock. backup writes the state to a file with
 * Kryo through the nested repository holder. recovery reads it back and applies it through
 * setDefaultPolicy and setPolicy, so restored lists are cloned under the lock.
 */
package com.cydetor.policy.meritz;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.cydetor.policy.IPolicy;
import com.cydetor.policy.Matter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;

/**
 * 허용중복로그인정책
 *
 */

public class DL implements IPolicy{

	/**
	 * carryOut starts each match flag at DENY, so false means the list did not match.
	 */
	private static final boolean DENY = false;
	private static final boolean ALLOW = true;

	// Identifiable Values
	private String PolicyName = "\uc911\ubcf5\ub85c\uadf8\uc778\ud5c8\uc6a9\uc815\ucc45";		// 'Duplicated Log-in' Policy
	private String PolicyCode = "DL";				// 'Duplicated Log-in' Policy

	// White List,  infterpolate task by default 'false'(deny) / 'true'(allow)
	private boolean defaultPolicy = DENY;
	// White List,  user do
	private Vector<String> ID = new Vector<String>();
	/**
	 * Each list is bound to one item name in setPolicy, getSize and carryOut: IP to "accessIP", DV
	 * to "divCode", EM to "eamCode". An entry of "*" in any list matches every value.
	 */
	private Vector<String> IP = new Vector<String>();
	private Vector<String> DV = new Vector<String>();
	private Vector<String> EM = new Vector<String>();
	// ThreadSafety Processing
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * Both locks come from one lock, so many carryOut calls can read together while a setPolicy or
	 * backup waits for them to finish.
	 */
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();
	// Sinleton 구현을 위한 정적멤버변수
	private static DL instance = null;

	// 옵저버 구현(정책에 등록하지는 않음)
	Logger policyLog = null;
	
	// 싱글톤 구현해야 하나?
	public static synchronized DL getInstance(){
		// Creation happens inside the synchronized method, so two first callers cannot build two
		// instances.
		if(instance == null) instance = new DL();
		return instance;
	}
	
	// Logger를 설정하자.
	public void setLogger(Logger obs){
		// With no logger set, carryOut prints its result line to standard output.
		this.policyLog = obs;
	}
	
	// Repository
	static class repository implements Serializable{
		
		private static final long serialVersionUID = -8981596040531944338L;
		protected boolean repositoryPolicy;
		protected Vector<String> repositoryID = new Vector<String>();
		protected Vector<String> repositoryIP = new Vector<String>();
		protected Vector<String> repositoryDV = new Vector<String>();
		protected Vector<String> repositoryEM = new Vector<String>();
		public repository(){ }
		/**
		 * Stores the references passed in; backup passes the live lists while holding the write
		 * lock.
		 */
		public void setRepository(boolean policy, Vector<String> ID, Vector<String> IP, Vector<String> DV, Vector<String> EM){
			this.repositoryPolicy = policy;
			this.repositoryID = ID;
			this.repositoryIP = IP;
			this.repositoryDV = DV;
			this.repositoryEM = EM;
		}
	}
	
	// 이전 설정값 동적복원 메소드
	public void recovery(String filePath){
		// 준비
		Kryo kryo = new Kryo();
		// backup registers the same classes in the same order, which Kryo needs so the
		// registration IDs in the file match.
		kryo.register(java.util.Vector.class);
		kryo.register(repository.class);
		// 파일에 기록된 데이터를 객체로 복원
		try (Input input = new Input(new FileInputStream(filePath))) {	// 자원 회수
			repository recovery = kryo.readObject(input, repository.class);
			// 설정자를 통해 자동으로 설정(동기화 알아서 해줌)
			this.setDefaultPolicy(recovery.repositoryPolicy? "allow" : "deny");
			this.setPolicy("userid", recovery.repositoryID);
			this.setPolicy("accessIP", recovery.repositoryIP);
			this.setPolicy("divCode", recovery.repositoryDV);
			this.setPolicy("eamCode", recovery.repositoryEM);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	// 현재 정책 백업용 메소드
	public void backup(String filePath){
		// 준비
		Kryo kryo = new Kryo();
		kryo.register(java.util.Vector.class);
		kryo.register(repository.class);
		// The write lock keeps setPolicy from swapping a list while it is being serialized.
		writeLock.lock();
		try {
			// 데이터를 담을 객체
			repository repository = new repository();
			repository.setRepository(this.defaultPolicy, this.ID, this.IP, this.DV, this.EM);
			// 파일에 기록
			try (Output output = new Output(new FileOutputStream(filePath))) {
				kryo.writeObject(output, repository);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{ writeLock.unlock(); }
	}
	
	// 정책 설정자
	public void setPolicy(String itemName, Vector<String> items){
		// Not Null
		if(itemName != null && items != null){
			writeLock.lock();
			try{
				// 사용자 ID
				if("userid".equals(itemName)){
					ID.clear();
					// The old vector is emptied before being replaced, and the clone keeps later
					// changes to the caller's vector out of the policy. An unknown item name falls
					// through and changes nothing.
					ID = (Vector<String>)items.clone();
				}else if("accessIP".equals(itemName)){
					IP.clear();
					IP = (Vector<String>)items.clone();
				}else if("divCode".equals(itemName)){
					DV.clear();
					DV = (Vector<String>)items.clone();
				}else if("eamCode".equals(itemName)){
					EM.clear();
					EM = (Vector<String>)items.clone();
				}
			}catch(Exception e){ e.printStackTrace();
			}finally{ writeLock.unlock(); }
		}
	}
	// 정책 설정자(기본 조치규칙)
	public void setDefaultPolicy(String policy){
		// 값이 없거나 혹은 디폴트 정책이 Allow가 아닌경우(즉 deny인 경우) DENY 실행
		if(policy == null || (!"allow".equals(policy))){ defaultPolicy = DENY;
		}else{ defaultPolicy = ALLOW; }
	}
	public String getPolicyName() { return this.PolicyName; }
	public String getDefaultPolicy() { return defaultPolicy == ALLOW? "allow" : "deny"; }
	// Tool : Set 명확한 용어 사절
	public boolean isExcept(String Identifier){
		if(Identifier == null || ID == null){ return false;
		}else{ return ID.contains(Identifier); }
	}
	/**
	 * Returns true if any element of matterItem is in eamCode. For example, [A,B] and [C,B] gives
	 * true on the second element, and an empty matterItem gives false.
	 */
	public boolean containsVector(Vector<String> eamCode, Vector<String> matterItem){
		boolean ret = false;
		if (eamCode == null || matterItem == null){ return false;
		}else{
			// Iter Using
			for (Iterator<String> itr = matterItem.iterator(); itr.hasNext();) {
				String matterEamCode = itr.next();
				if(eamCode.contains(matterEamCode)){ ret = true; }
			}
		}
		return ret;
	}
	public void carryOut(Matter m) {

		boolean bID = DENY;
		boolean bIP = DENY;
		boolean bEM = DENY;
		boolean bDV = DENY;
		
		// carryOut expects the values for userid, accessIP and divCode to be Strings and the value
		// for eamCode to be a Vector. A wrong type throws, the catch below prints it, and the
		// remaining flags stay DENY.
		HashMap<String,Object> hm = m.getItem();
		readLock.lock();
		try {
			// A missing key gives contains(null), which is false unless the list holds null, so
			// only "*" can still match.
			bID = ID.contains((String)hm.get("userid")) || ID.contains("*");
			bIP = IP.contains((String)hm.get("accessIP")) || IP.contains("*");
			bDV = DV.contains((String)hm.get("divCode")) || DV.contains("*");
			bEM = containsVector(EM, (Vector<String>)hm.get("eamCode")) || EM.contains("*");
		} catch (Exception e) {  e.printStackTrace();
		}finally { readLock.unlock(); }
		if(bID){
			// A matched item gets two setWhite calls in order: the note first, then "allow".
			m.setWhite("userid", "contains in Exception List");
			m.setWhite("userid", "allow");
		}else{ m.setWhite("userid", "deny"); }
		if(bIP){
			m.setWhite("accessIP", "contains in Exception List");
			m.setWhite("accessIP", "allow");
		}else{ m.setWhite("accessIP", "deny"); }
		if(bEM){
			m.setWhite("eamCode", "contains in Exception List");
			m.setWhite("eamCode", "allow");
		}else{ m.setWhite("eamCode", "deny"); }
		if(bDV){
			m.setWhite("divCode", "contains in Exception List");
			m.setWhite("divCode", "allow");
		}else{ m.setWhite("divCode", "deny"); }
		// One match is enough. For example, if the IP matches but the ID does not, the report is
		// "allow".
		if(bID || bIP || bEM || bDV){ m.setReport("allow");
		}else { m.setReport("deny"); }
		if(policyLog == null){
			System.out.println(
					(",USERID:" + m.getItem("userid") +
						",ACCESSIP:" + m.getItem("accessIP") +
						",POLICYCODE:" + this.PolicyCode +
						",RESULT:" + m.getReport()));
		}else{
			// 옵저버가 있으니 이것이 정책 수행에 대한 로그를 기록할 로거
			policyLog.info(
					(",USERID:" + m.getItem("userid") +
						",ACCESSIP:" + m.getItem("accessIP") +
						",POLICYCODE:" + this.PolicyCode +
						",RESULT:" + m.getReport()));
		}
	}

	/**
	 * An unknown or null item name returns 0.
	 */
	public int getSize(String item) {
		int size = 0;
		if("userid".equals(item)){
			size = ID.size();
		}else if("divCode".equals(item)){
			size = DV.size();
		}else if("accessIP".equals(item)){
			size = IP.size();
		}else if("eamCode".equals(item)){
			size = EM.size();
		}
		return size;
	}

}
