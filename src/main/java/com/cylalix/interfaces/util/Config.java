/*
 * Package-wide static state shared with InterfaceRequester. It holds the injected JSON parser, the
 * server RSA public key, and the active session ID and AES key, plus header names and result
 * codes.
 */
package com.cylalix.interfaces.util;

import com.cylalix.interfaces.parser.JsonParser;

import java.security.Key;
import java.security.interfaces.RSAPublicKey;

/**
 * 参数配置
 * 
 */
public class Config {
	final static String URL_GET_PUBLIC_KEY = "/auth/getPublicKey";
	final static String URL_SET_PRIVATE_KEY = "/auth/setPrivateKey";

	public static final String HEAD_SESSION_ID = "session_id";
	
	public static final String HEAD_PROVIDER_NAME = "provider_Name";
	public static final String HEAD_TRANSFORMATION = "transformation";

	public static final String SUCCESS = "0";
	public static final String AUTHORIZE_KEY_NOTEXIST = "914";

	static JsonParser jsonParser;

	static RSAPublicKey PUBLIC_KEY;
	/**
	 * Null means no active session; needReloadKey checks only this field.
	 */
	static String SESSION_ID;
	static Key AES_KEY;
}
