/*
 * Holds http-package constants: key-exchange endpoint paths, request header names and result code
 * strings, plus static key and session fields.
 */
package com.welvalix.work.http;

import java.security.Key;
import java.security.interfaces.RSAPublicKey;

public class Config {

    static final String URL_GET_PUBLIC_KEY = "/auth/getPublicKey";
    static final String URL_SET_PRIVATE_KEY = "/auth/setPrivateKey";

    /**
     * Package-level mutable state, null until some code assigns it.
     */
    static RSAPublicKey PUBLIC_KEY;
    static Key AES_KEY;
    static String SESSION_ID;


    public static final String HEAD_SESSION_ID = "session_id";
    public static final String HEAD_TRANSFORMATION = "transformation";
    public static final String HEAD_PROVIDER_NAME = "provider_Name";

    public static final String SUCCESS = "0";
    public static final String AUTHORIZE_KEY_NOTEXIST = "914";


}
