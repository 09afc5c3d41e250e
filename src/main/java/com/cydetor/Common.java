/*
 * Keeps a running call count per key in one static map and logs the new total on each call.
 */
package com.cydetor;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 서버 모니터: 키별 호출 횟수를 누적하고 로그로 남긴다.
 */
public class Common {

	private static final Logger log = LoggerFactory.getLogger(Common.class);
	private static HashMap<String, Integer> serverMonitor = new HashMap<String, Integer>();

	/**
	 * Synchronized so that two concurrent calls can't read the same count and lose an increment; a
	 * new key starts at 1, and the next call for it logs key:2.
	 */
	public static synchronized void addServerMonitor(String key) {
		Integer count = serverMonitor.get(key);
		count = (count == null) ? 1 : count + 1;
		serverMonitor.put(key, count);
		log.info(key + ":" + count);
	}
}
