/*
 * Carries a result code and its message as a mutable bean; toString prints both fields, showing
 * "null" for any unset one.
 */
package com.cylalix.interfaces.entity;

/**
 * 响应结果码, the "result" object of a response
 * 
 */
public class ResponseMessageCode {
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "ResponseMessageCode [code=" + code + ", message=" + message + "]";
	}

}
