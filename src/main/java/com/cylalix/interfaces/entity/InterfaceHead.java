/*
 * Holds a request header's session id and timestamp as a plain mutable bean.
 */
package com.cylalix.interfaces.entity;

import java.util.Date;

/**
 * 请求头
 * 
 */
public class InterfaceHead {
	private String sessionId;
	private Date time;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

}
