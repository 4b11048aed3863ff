/*
 * Pairs a request header with a string-to-string parameter map as a mutable bean; neither field is
 * checked for null.
 */
package com.cylalix.interfaces.entity;

import java.util.Map;

/**
 * 请求对象: 请求头和参数
 * 
 */
public class InterfaceRequest {
	private InterfaceHead head;
	private Map<String, String> body;

	public InterfaceHead getHead() {
		return head;
	}

	public void setHead(InterfaceHead head) {
		this.head = head;
	}

	public Map<String, String> getBody() {
		return body;
	}

	public void setBody(Map<String, String> body) {
		this.body = body;
	}

}
