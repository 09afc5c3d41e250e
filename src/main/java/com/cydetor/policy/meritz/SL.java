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
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;

/**
 * 싱글로그인정책
 *
 */

public class SL implements IPolicy{

	private static final boolean DENY = false;
	private static final boolean ALLOW = true;

	// Identifiable Values
	private String PolicyName = "\uc911\ubcf5\ub85c\uadf8\uc778\uac1c\ubcc4\ud5c8\uc6a9\uc815\ucc45";		// 'Single Log-in' Policy
	private String PolicyCode = "SL";

	// White List,  infterpolate task by default 'false'(deny) / 'true'(allow)
	private boolean defaultPolicy = DENY;
	// White List,  user do
	private Vector<String> ID = new Vector<String>();
	// ThreadSafety Processing
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();
	// Sinleton 구현을 위한 정적멤버변수
	private static SL instance = null;

	// 옵저버 구현(정책에 등록하지는 않음)
	Logger policyLog = null;
	
	// 싱글톤 구현해야 하나?
	public static synchronized SL getInstance(){
		if(instance == null) instance = new SL();
		return instance;
	}
	
	// Logger를 설정하자.
	public void setLogger(Logger obs){
		this.policyLog = obs;
	}

	// Repository
	static class repository implements Serializable{
		
		private static final long serialVersionUID = -8981596040531944338L;
		protected boolean repositoryPolicy;
		protected Vector<String> repositoryID = new Vector<String>();
		public repository(){ }
		public void setRepository(boolean policy, Vector<String> ID){
			this.repositoryPolicy = policy;
			this.repositoryID = ID;
		}
	}
	
	// 이전 설정값 동적복원 메소드
	public void recovery(String filePath){
		// 준비
		Kryo kryo = new Kryo();
		// This order must match the order in backup, because it fixes the class IDs Kryo writes.
		kryo.register(java.util.Vector.class);
		kryo.register(repository.class);
		// 파일에 기록된 데이터를 객체로 복원
		try (Input input = new Input(new FileInputStream(filePath))) {	// 자원 회수
			// A missing file leaves the current settings untouched and only prints the stack
			// trace.
			repository recovery = kryo.readObject(input, repository.class);
			// 설정자를 통해 자동으로 설정(동기화 알아서 해줌)
			this.setDefaultPolicy(recovery.repositoryPolicy? "allow" : "deny");
			this.setPolicy("userid", recovery.repositoryID);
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
		// The write lock stops the ID list from being swapped while Kryo serializes it.
		writeLock.lock();
		try {
			// 데이터를 담을 객체
			repository repository = new repository();
			// The live ID vector is stored by reference, so the lock must cover the whole write.
			repository.setRepository(this.defaultPolicy, this.ID);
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
					// The old vector is emptied in place, then replaced by a clone. Later changes
					// to the caller's vector do not affect the policy.
					ID.clear();
					ID = (Vector<String>)items.clone();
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
		// Exact match only; "*" is not treated as a wildcard here.
		if(Identifier == null || ID == null){ return false;
		}else{ return ID.contains(Identifier); }
	}
	public void carryOut(Matter m) {

		boolean bID = DENY;
		
		HashMap<String,Object> hm = m.getItem();
		readLock.lock();
		try {
			// Vector.contains takes an Object, so no cast is needed. A listed ID or a "*" entry
			// lets every user through.
			bID = ID.contains(hm.get("userid")) || ID.contains("*");
		} catch (Exception e) {  e.printStackTrace();
		}finally { readLock.unlock(); }
		// Only the user ID decides the report.
		if(bID){
			m.setWhite("userid", "contains in Exception List");
			m.setWhite("userid", "allow");
			m.setReport("allow");
		}else{
			m.setWhite("userid", "deny");
			m.setReport("deny");
		}

		// Without a logger the line is printed to standard output in the same comma-led format.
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
	 * Every item name, including null or unknown ones, returns the size of the ID list, the only
	 * list kept.
	 */
	public int getSize(String item) {
		int size = 0;
		if("userid".equals(item)){
			size = ID.size();
		}else{
			size = ID.size();
		}
		return size;
	}

}
