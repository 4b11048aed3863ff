/*
 * Unchecked exception that InterfaceRequester throws when key handling, encryption, JSON
 * conversion or decoding fails, usually wrapping the underlying cause.
 */
package com.cylalix.interfaces.exception;

/**
 * 数据处理异常
 * 
 */
public class InterfaceException extends RuntimeException {
	
	private static final long serialVersionUID = 7605676702524404623L;

	public InterfaceException() {
		super();
	}

	public InterfaceException(String message) {
		super(message);
	}

	public InterfaceException(Throwable message) {
		super(message);
	}

	public InterfaceException(String message, Throwable t) {
		super(message, t);
	}
}
