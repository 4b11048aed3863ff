/*
 * Carries one outgoing request as a plain mutable holder that InterfaceRequester fills. It holds
 * either only a flag saying the key exchange must run first, or the session ID with encrypted
 * content. For the key exchange it also holds the Base64 AES key and the provider and
 * transformation names returned by the public-key encryption.
 */
package com.cylalix.interfaces.entity;

/**
 * 封装后的请求对象
 * 
 */
public class RequestMessage {
	/**
	 * True means no content was produced, and the caller must first run setPublicKey and
	 * decodeMessage.
	 */
	private boolean needReloadKey;
	private String sessionId;
	private String aesKey;
	private String content;
	private String providerName;
	private String transformation;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isNeedReloadKey() {
		return needReloadKey;
	}

	public void setNeedReloadKey(boolean needReloadKey) {
		this.needReloadKey = needReloadKey;
	}

	@Override
	public String toString() {
		// providerName and transformation are left out of this text.
		return "RequestMessage [needReloadKey=" + needReloadKey + ", sessionId=" + sessionId + ", aesKey=" + aesKey + ", content=" + content + "]";
	}

	public String getAesKey() {
		return aesKey;
	}

	public void setAesKey(String aesKey) {
		this.aesKey = aesKey;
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

}
