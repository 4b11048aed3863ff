/*
 * Serializable holder for the session id, AES key, provider name and transformation strings;
 * HttpInitMes sets all four at once.
 */
package com.welvalix.work.http;

import java.io.Serializable;

public class HttpInitBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String key ="beaninitkey";
	
	private String session_id, aes_key ,providerName,transformation;

	/**
	 * An ordinary void method, not a constructor; it overwrites all four fields, null arguments
	 * included.
	 */
	public void HttpInitMes(String session_id, String aes_key,String providerName,String transformation) {
		
		this.session_id = session_id;
		this.aes_key = aes_key;
		this.providerName=providerName;
		this.transformation=transformation;
	}


	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public String getTransformation() {
		return transformation;
	}

	public void setTransformation(String transformation) {
		this.transformation = transformation;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getAes_key() {
		return aes_key;
	}

	public void setAes_key(String aes_key) {
		this.aes_key = aes_key;
	}

}
