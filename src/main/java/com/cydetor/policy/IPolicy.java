/*
 * Methods a policy exposes, chiefly carryOut, which acts on a Matter.
 */
package com.cydetor.policy;

public interface IPolicy {
	String getPolicyName();
	
	String getDefaultPolicy();
	
	boolean isExcept(String exceptItem);
	
	void carryOut(Matter matter);
	
	int getSize(String exceptItem);

}
