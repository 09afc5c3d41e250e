package com.cydetor.policy;

import java.util.HashMap;
import java.util.Vector;

/**
 * 
 *
 *Matter는 policy에서 수행한 결과를 담는 컨테이너 역할을 한다.
 *item의 key는 각 정책마다 정의된 것을 사용하세요.
 *ex
 *<pre>
 * 	Matter m = new Matter();
 *		m.setItem("userid", "user01");
 *		m.setItem("divCode", "01111");
 *		m.setItem("accessIP", "0.0.0.0");
 * 
 *</pre>
 * 
 *
 */

public class Matter implements Cloneable{
	
	private HashMap<String, Object> item;
	private HashMap<String, Vector> white;
	//Reportable의 결과값
	
	public String report;
	
	/**
	 * report starts null, so the first setReport always stores its value.
	 */
	public Matter() {
		item = new HashMap<String, Object>();
		white = new HashMap<String, Vector>();

	}
		
	public HashMap<String, Object> getItem() {
		return item;
	}
	public Object getItem(String key) {
		return item.get(key);
	}

	public void setItem(HashMap<String, Object> item) {
		this.item = item;
	}
	
	public void setItem(String key, Object value) {
		item.put(key, value);
	}


	public HashMap<String, Vector> getWhite() {
		return white;
	}


	public void setWhite(HashMap<String, Vector> white) {
		this.white = white;
	}
	
	public void setWhite(String key , String value) {
		// A missing key gets a new vector; an existing one is appended to in place, duplicates
		// kept.
		Vector<String> v = (Vector<String>) white.get(key);
		if(v==null){
			v = new Vector<String>();
		}
		v.add(value);
		white.put(key, v);
	}


	public  String getReport()
	{
		return report;
	}
	
	/* crossover 가 OR 이면 한번 나온 allow 를, 그 외에는 한번 나온 deny 를 유지한다. */
	public void setReport(String report) {
		// crossover is read on each call, so it must be set before results arrive to take effect.
		if("OR".equals(item.get("crossover"))){
			if(!"allow".equals(this.report)){
				this.report = report;
			}
		}else {
			if(!"deny".equals(this.report)){
				this.report = report;
			}
		}	
	}
	
 
	@Override
	public Matter clone() {
		Matter objReturn = null;
		try {
			objReturn = (Matter)super.clone();//객체를 복제한다	
			// Both maps are copied one level deep: stored vectors are shared, so setWhite on a key
			// present at clone time also changes the original.
			objReturn.item = (HashMap<String,Object>)item.clone();//List,Map같은 클래스는 다시 서로 복제한다
			objReturn.white = (HashMap<String,Vector>)white.clone();
			objReturn.report = report;
			return objReturn;
		} catch(CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}


	@Override
	public String toString() {
		return "Matter [item=" + item + ", white=" + white + ", report="
				+ report + "]";
	}

}
