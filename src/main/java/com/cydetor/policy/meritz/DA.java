/*
 * Checks a Matter request against four allow-lists: user ID, access IP, division code and eam
 * code. The lists live in one lazily created singleton. setPolicy replaces the lists, backup
 * writes them with Kryo, and recovery reads them back. carryOut marks each item allow or deny in
 * the Matter, sets an overall report and logs one line. A read-write lock lets checks run together
 * while replacements and backups run alone.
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
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;

//중복로그인 적용 정책
public class DA implements IPolicy{
	private static final boolean DENY = false;
	private static final boolean ALLOW = true;
	private String PolicyName = "중복로그인적용정책";
	private String PolicyCode = "DA";
	/**
	 * Returned by getDefaultPolicy and saved by backup, but carryOut decides from the lists and
	 * never reads it.
	 */
	private boolean defaultPolicy = DENY;
	private Vector<String> ID = new Vector<String>();
	private Vector<String> IP = new Vector<String>();
	private Vector<String> DV = new Vector<String>();
	private Vector<String> EM = new Vector<String>();

	
	/**
	 * carryOut takes the read side, while setPolicy and backup take the write side.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();
	
	private static DA instance=null;
	

	Logger policyLog=null;
	
	public static synchronized DA getInstance(){
		if (instance==null) instance = new DA();
			
		return instance;
	}
	
	public void setLogger(Logger logger)
	{
		this.policyLog  = logger;
		
	}
	
	
	/**
	 * Kryo snapshot type whose setRepository keeps references to the live vectors, not copies.
	 */
	static class repository implements Serializable{
		private static final long serialVersionUID = -6702805268239284519L;
		protected boolean repositoryPolicy;
		protected Vector<String> repositoryID = new Vector<String>();
		protected Vector<String> repositoryIP = new Vector<String>();
		protected Vector<String> repositoryDV = new Vector<String>();
		protected Vector<String> repositoryEM = new Vector<String>();
		
		public repository()
		{
			
		}
		public void setRepository(boolean policy, Vector<String> id, Vector<String> ip, Vector<String> dv, Vector<String> em)
		{
			this.repositoryPolicy = policy;
			this.repositoryID = id;
			this.repositoryIP = ip;
			this.repositoryDV = dv;
			this.repositoryEM = em;
			
			
		}
	}	
	public void recovery(String filePath)
	{
		
		
		// The registration order must match backup, because Kryo numbers classes in the order they
		// are registered.
		Kryo kryo = new Kryo();
		kryo.register(java.util.Vector.class);
		kryo.register(repository.class);
		try (Input input = new Input(new FileInputStream(filePath))) {
			
			 
			
			// Only FileNotFoundException is caught, so a Kryo read error reaches the caller before
			// any list is changed.
			repository recovery = kryo.readObject(input, repository.class);
			
	        // 복원된 정책을 현재 객체에 반영
			this.setDefaultPolicy(((recovery.repositoryPolicy) ? "allow" :"deny"));
			this.setPolicy("userid", recovery.repositoryID);
			this.setPolicy("accessIP", recovery.repositoryIP);
			this.setPolicy("divCode", recovery.repositoryDV);
			this.setPolicy("eamCode", recovery.repositoryEM);
	        
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
        
	}
	
	public void backup(String filePath)
	{
		Kryo kryo = new Kryo();
		kryo.register(java.util.Vector.class);
		kryo.register(repository.class);
		// Locked before the snapshot is built because the snapshot points at the live vectors that
		// Kryo is about to write.
		writeLock.lock();
		try
		{
			repository data = new repository();
			data.setRepository(defaultPolicy, ID, IP, DV, EM);
			
	        try (Output output = new Output(new FileOutputStream(filePath))) {
	        	kryo.writeObject(output, data);
	        }
	        
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			writeLock.unlock();
		}
		
	}
	
	
	public void setPolicy(String itemName,Vector<String> values){
		
		// A null name or null list returns before locking, and an unrecognized name changes
		// nothing.
		if (itemName==null||values==null) return ;
		
		writeLock.lock();
		try {
			
			
			if ("userid".equals(itemName))
			{
				// The field is repointed at a shallow copy, so later edits to the caller's vector
				// do not reach the policy.
				ID.clear();
				ID =(Vector<String>)values.clone();

			}
			else if ("accessIP".equals(itemName))
			{
				IP.clear();
				IP =(Vector<String>)values.clone();
			}
			else if ("divCode".equals(itemName))
			{
				DV.clear();
				DV =(Vector<String>)values.clone();
			}
			else if ("eamCode".equals(itemName))
			{
				EM.clear();
				EM =(Vector<String>)values.clone();
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			writeLock.unlock();
		}
		
	}
	
	public void setDefaultPolicy(String policy)
	{
		if (policy != null && "allow".equals(policy))	this.defaultPolicy = ALLOW;
		else this.defaultPolicy = DENY;
	}
	

	public String getPolicyName() {
		return this.PolicyName;
	}

	public String getDefaultPolicy() {
		return ((this.defaultPolicy) ? "allow":"deny");
	}
	
	//정책별로 제외 조건이 있을수도  or 없을수도 해당 제외조건을 체크 하기 
	public boolean isExcept(String Identifier)
	{
		// Has no "*" check, so it is true only when the identifier is itself an ID entry.
		if (Identifier ==null || ID == null){
			return DENY;
		}

		if (ID.contains(Identifier)) return ALLOW;
		else return DENY;
	}
	
	/**
	 * True when any element of matterItem is in eamCode. For example, [E1, E2] against [E9, E2]
	 * gives true. A null argument gives false.
	 */
	public boolean containsVector(Vector<String> eamCode, Vector<String> matterItem)
	{
		boolean ret=DENY;
		if(eamCode==null || matterItem==null) return DENY;
		
		for(String matterEamCode_row : matterItem)
		{
			
			if(eamCode.contains(matterEamCode_row))
			{
				ret = true;
				
			}
		}
		return ret;
	}
	
	public void carryOut(Matter matter) {
		
		boolean bID=DENY;
		boolean bIP=DENY;
		boolean bEM=DENY;
		boolean bDV=DENY;
		HashMap<String, Object> hm = matter.getItem();
		
		
		readLock.lock();
		try{
			// 목록에 "*" 가 있으면 해당 항목은 모두 일치로 본다
			bID = (ID.contains(hm.get("userid"))||ID.contains("*"));
			bIP = (IP.contains(hm.get("accessIP"))||IP.contains("*"));
			bDV = (DV.contains(hm.get("divCode"))||DV.contains("*"));
			// The eamCode item is cast to a Vector. If that cast fails, the exception is printed
			// and bEM stays DENY.
			bEM = (containsVector(EM, (Vector<String>)hm.get("eamCode"))||EM.contains("*"));	
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			readLock.unlock();
		}

		// A match records two setWhite values in order, the exception-list note and then allow. A
		// miss records only deny.
		if (bID) {
			matter.setWhite("userid","contains in Exception List");
			matter.setWhite("userid","allow");
		}
		else matter.setWhite("userid","deny");
		
		if (bIP) {
			matter.setWhite("accessIP","contains in Exception List");
			matter.setWhite("accessIP","allow");
		}
		else matter.setWhite("accessIP","deny");
		
		
		if (bEM) {
			matter.setWhite("eamCode","contains in Exception List");
			matter.setWhite("eamCode","allow");
		}
		else matter.setWhite("eamCode","deny");
		
		
		if (bDV) {
			matter.setWhite("divCode","contains in Exception List");
			matter.setWhite("divCode","allow");
		}
		else matter.setWhite("divCode","deny");
		
		// The result is deny only when all four flags are false. For example, a user missing from
		// ID whose division code is listed still gets allow.
		if(!bID && !bIP && !bEM && !bDV)
			matter.setReport("deny");
		else
			matter.setReport("allow");
		
	
		// If setLogger was never called, the line goes to standard output. It lists user ID,
		// access IP, code DA and the report.
		if (policyLog==null){
			
			System.out.println(new StringBuilder()
		    .append(",USERID:")
		    .append(matter.getItem("userid"))
		    
		    .append(",ACCESSIP:")
		    .append(matter.getItem("accessIP"))
		    .append(",POLICYCODE:")
		    .append(this.PolicyCode)
		    .append(",RESULT:")
		    .append(matter.getReport())
		    .toString());
			
		}
		else{
			policyLog.info(new StringBuilder()
			    .append(",USERID:")
			    .append(matter.getItem("userid"))
			    
			    .append(",ACCESSIP:")
			    .append(matter.getItem("accessIP"))
			    .append(",POLICYCODE:")
			    .append(this.PolicyCode)
			    .append(",RESULT:")
			    .append(matter.getReport())
			    .toString());
		}

		
		
	
		
	}

	/**
	 * Unknown or null names give 0.
	 */
	public int getSize(String item)
	{
		int size =0;
		
		if ("userid".equals(item))
		{
			size = ID.size();
		}
		else if("divCode".equals(item))
		{
			size = DV.size();
		}
		else if("accessIP".equals(item))
		{
			size = IP.size();
		}
		else if("eamCode".equals(item))
		{
			size = EM.size();
		}
		
		return size;
		
		
	}
	
	
}
