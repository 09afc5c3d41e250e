/*
 * Checks a Matter request against three allow-lists in a lazily created singleton: whole mapping
 * strings, special user IDs and shared IPs. setPolicy and the single-entry add and delete methods
 * change the lists under the write lock, while carryOut checks them under the read lock. backup
 * and recovery use Kryo to save and restore only the mapping list and the default.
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

//인증허용정책
public class AL implements IPolicy{
	private static final boolean DENY = false;
	private static final boolean ALLOW = true;
	private String PolicyName = "인증허용정책";
	private String PolicyCode = "AL";
	private boolean defaultPolicy = DENY;
	/**
	 * Each entry is compared as a whole string with the request's "mapping" item, so its format
	 * must match exactly what the caller builds.
	 */
	private Vector<String> IDIP = new Vector<String>();
	private Vector<String> SPECIALID = new Vector<String>();//특별사용자
	private Vector<String> SHAREDIP = new Vector<String>();//공용IP
	
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();
	
	private static AL instance=null;
	
	Logger policyLog=null;
	
	public static synchronized AL getInstance(){
		if (instance==null) instance = new AL();
			
		return instance;
	}
	public void setLogger(Logger logger)
	{
		this.policyLog  = logger;
		
	}
	
	/**
	 * Holds only the default and the mapping list. The special ID and shared IP lists are not
	 * written, so after recovery they keep whatever they held before.
	 */
	static class repository implements Serializable{
		private static final long serialVersionUID = -8981596040531944338L;
		protected boolean repositoryPolicy;
		protected Vector<String> repositoryIDIP = new Vector<String>();
		
		public repository()
		{
			
		}
		
		public void setRepository(boolean policy, Vector<String> mapping_idip)
		{
			this.repositoryPolicy = policy;
			this.repositoryIDIP = mapping_idip;
		}
	}
	
	public void recovery(String filePath)
	{
		Kryo kryo = new Kryo();
		kryo.register(java.util.Vector.class);
		// Registration order matches backup so that Kryo's class numbers line up when reading.
		kryo.register(repository.class);
		try (Input input = new Input(new FileInputStream(filePath))) {
			
			
			repository recovery = kryo.readObject(input, repository.class);
			
	        // 복원된 정책을 현재 객체에 반영
			this.setDefaultPolicy(((recovery.repositoryPolicy) ? "allow" :"deny"));
			this.setPolicy("mapping", recovery.repositoryIDIP);
	        
	        
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
        
	}
	
	public void backup(String filePath)
	{
		Kryo kryo = new Kryo();
		kryo.register(java.util.Vector.class);
		kryo.register(repository.class);
		// Held while Kryo writes because the snapshot references the live IDIP vector.
		writeLock.lock();
		try
		{
			repository data = new repository();
			data.setRepository(defaultPolicy,IDIP);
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
		
		if (itemName==null||values==null) return ;
		
		writeLock.lock();
		try {
			
			
			// A null name or null list returns before locking, and an unrecognized name changes
			// nothing.
			if ("mapping".equals(itemName))
			{
				IDIP.clear();
				IDIP =(Vector<String>)values.clone();

			}
			else if("userid".equals(itemName))
			{
				SPECIALID.clear();
				SPECIALID=(Vector<String>)values.clone();
			}
			else if ("accessIP".equals(itemName))
			{
				SHAREDIP.clear();
				SHAREDIP=(Vector<String>)values.clone();
			}

		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			writeLock.unlock();
		}
		
	}
	
	//ID-IP 매핑 추가 및 삭제
	public void addPolicyMapping(String mapping_data) {
		writeLock.lock();
		try {
			// The contains check keeps duplicates out, so adding the same mapping twice leaves one
			// copy.
			if(!IDIP.contains(mapping_data))	
				IDIP.add(mapping_data);
		}finally{
			writeLock.unlock();
		}
	}

	public void delPolicyMapping(String mapping_data) {
		writeLock.lock();
		try {
			// Removes the first equal entry. A mapping that is not present leaves the list
			// unchanged.
			IDIP.remove(mapping_data);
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
		// Checks the identifier against the mapping list only.
		if (Identifier ==null || IDIP == null){
			return DENY;
		}

		if (IDIP.contains(Identifier)) return ALLOW;
		else return DENY;
	}
	
	public void carryOut(Matter matter) {
		
		boolean bIDIP=DENY;
		boolean bSPECIALID=DENY;
		boolean bSHAREDIP=DENY;
		HashMap<String, Object> hm = matter.getItem();
		
		readLock.lock();
		try{
			// Only exact entries count, and none of the three lists treats "*" as a wildcard. A
			// failed cast is printed, and the flags not yet assigned stay DENY.
			bIDIP = IDIP.contains((String)hm.get("mapping"));
			bSPECIALID = SPECIALID.contains((String)hm.get("userid"));
			bSHAREDIP = SHAREDIP.contains((String)hm.get("accessIP"));
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			readLock.unlock();
		}

		if (bIDIP) {
			matter.setWhite("mapping","contains in Exception List");
			matter.setWhite("mapping","allow");
		}
		else matter.setWhite("mapping","deny");
		
		if (bSPECIALID) {
			matter.setWhite("userid","contains in Exception List");
			matter.setWhite("userid","allow");
		}
		else matter.setWhite("userid","deny");
		
		if (bSHAREDIP) {
			matter.setWhite("accessIP","contains in Exception List");
			matter.setWhite("accessIP","allow");
		}
		else matter.setWhite("accessIP","deny");
		
		// The result is deny only when none of the three lists matched. For example, a user with
		// no mapping on a shared IP still gets allow.
		if(!bIDIP && !bSHAREDIP && !bSPECIALID)
			matter.setReport("deny");
		else
			matter.setReport("allow");
		
		
		
		
		
		// If no logger was set, the line goes to standard output. It lists user ID, access IP,
		// code AL and the report.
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
	
	
	public int getSize(String item)
	{
		int size =0;
		
		// Any other name, including null, returns the mapping list size rather than 0.
		if ("mapping".equals(item))
		{
			size = IDIP.size();
		}
		else if("userid".equals(item))
		{
			size = SPECIALID.size();
		}
		else if("accessIP".equals(item))
		{
			size = SHAREDIP.size();
		}
		else
			size = IDIP.size();
		
		return size;
		
		
	}
	
	
	

}
