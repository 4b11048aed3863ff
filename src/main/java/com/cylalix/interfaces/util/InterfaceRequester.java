/*
 * Drives an encrypted request/response exchange with a server, using static state kept in Config.
 * init installs the JSON parser and can restore a saved session. setPublicKey takes the server's
 * RSA public-key reply, creates a fresh session ID and 128-bit AES key, and returns that key
 * RSA-encrypted for sending. decodeMessage activates the pending key only after a successful reply
 * to that request, and encodeParameter then AES-encrypts normal requests under the active key.
 * init must run first, because the parser it sets is used for all JSON work.
 */
package com.cylalix.interfaces.util;

import com.cylalix.interfaces.entity.InterfaceHead;
import com.cylalix.interfaces.entity.InterfaceRequest;
import com.cylalix.interfaces.entity.RequestMessage;
import com.cylalix.interfaces.entity.ResponseMessage;
import com.cylalix.interfaces.exception.InterfaceException;
import com.cylalix.interfaces.parser.JsonParser;

import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * 安全模块的数据加解密处理工具
 * 
 */
public class InterfaceRequester {

	/**
	 * Pending key and session set by setPublicKey. decodeMessage uses this key to decrypt the
	 * exchange reply and copies both into Config only when that reply succeeds.
	 */
	private static Key TEMP_AES_KEY;
	private static String TEMP_SESSION_ID;

	/**
	 * 初始化配置
	 * 
	 * @param jsonParser
	 */
	public static void init(String sessionId, String aesKey, JsonParser jsonParser) {
		// The parser is stored unconditionally; a session is restored only when both values are
		// non-empty.
		Config.jsonParser = jsonParser;

		if (StringUtils.isNotEmpty(sessionId) && StringUtils.isNotEmpty(aesKey)) {
			// 恢复会话ID和AES密钥
			try {
				Config.SESSION_ID = sessionId;
				Config.AES_KEY = parseAesKey(aesKey);
			} catch (Exception e) {
				// If the key cannot be parsed, both values are cleared, so needReloadKey reports
				// true rather than leaving a session without a key.
				Config.SESSION_ID = null;
				Config.AES_KEY = null;
			}
		}
	}

	/**
	 * 解析AES密钥
	 * 
	 * @param keyString
	 *            base64编码后的AES密钥字符串
	 * @return
	 */
	private static Key parseAesKey(String keyString) {
		Key key = null;
		// A null string yields a null key; any decoding failure becomes an InterfaceException,
		// which init catches.
		if (keyString != null) {
			try {
				key = EncryptUtils.getKey(EncryptUtils.base64Decode(keyString), "AES");
			} catch (Exception e) {
				throw new InterfaceException("AES密钥生成失败 - " + e.getMessage(), e);
			}
		}
		return key;
	}

	/**
	 * 判断当前是否需要加载密钥
	 * 
	 * @return
	 */
	public static boolean needReloadKey() {
		// The AES key is not checked; init, setPublicKey and decodeMessage always set or clear it
		// together with the session ID.
		return Config.SESSION_ID == null;
	}

	/**
	 * 设置公钥
	 * 
	 * @param head
	 *            请求头对象
	 * @param json
	 *            接口公钥响应json字符串
	 * @throws InterfaceException
	 */
	public static synchronized RequestMessage setPublicKey(InterfaceHead head,String json) throws InterfaceException {
		// The public-key reply is parsed as plain text; a non-success code stops here, before any
		// state changes.
		ResponseMessage response = Config.jsonParser.fromJson(json, ResponseMessage.class);
		if (!response.getResult().getCode().equals(Config.SUCCESS)) {
			throw new InterfaceException("公钥请求失败[" + response.getResult().getCode() + "]");
		}

		try {
			// 默认返回为base64编码后的公钥
			byte[] keyBytes = EncryptUtils.base64Decode((String) response.getData());
			// data is cast to String and decoded as X.509-encoded RSA key bytes; a non-String
			// value or invalid key raises InterfaceException.
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			Config.PUBLIC_KEY = (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			throw new InterfaceException("公钥解码失败 - " + e.getMessage());
		}
        
		//重置内存中的AES秘钥
		Config.SESSION_ID    = null;
		// From here needReloadKey returns true, so encodeParameter returns only reload markers
		// until decodeMessage accepts the exchange reply.
		Config.AES_KEY       = null;
		
		//生成SESSION_ID和aes密钥
		String sessionId = UUID.randomUUID().toString();
		// The caller's head object is changed in place with the new session ID and current time.
		head.setSessionId(sessionId);
		head.setTime(new Date());

		Key aesKey;
		// 使用AES密钥生成器生成密钥
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			// Requests a 128-bit, i.e. 16-byte, key.
			kgen.init(128);
			aesKey = kgen.generateKey();
		} catch (Exception e) {
			throw new InterfaceException("AES密钥生成失败 - " + e.getMessage(), e);
		}
        
		// 缓存成功响应后再激活
		TEMP_AES_KEY = aesKey;
		TEMP_SESSION_ID = sessionId;
        
		// 编码
		byte[] bytes = aesKey.getEncoded();
		String keyData = EncryptUtils.base64Encode(bytes);

		Map<String, String> param = new HashMap<String, String>();
		// The exchange request body has one field, the Base64 AES key under "key".
		param.put("key", keyData);

		InterfaceRequest request = new InterfaceRequest();
		request.setHead(head);
		request.setBody(param);

		try {
			// The whole request, head included, is serialised and then encrypted with the server's
			// RSA public key.
			json = Config.jsonParser.toJson(request);
		} catch (Exception e) {
			throw new InterfaceException("参数出错 - " + e.getMessage(), e);
		}

		String message;
		String providerName;
		String transformation;
		try {
			// The helper's map supplies "message", "providerName" and "transformation"; absent
			// entries come through as null.
			Map<String, String> map = EncryptUtils.encodeByPublicKey(Config.PUBLIC_KEY, json);
			message = map.get("message");
			providerName = map.get("providerName");
			transformation = map.get("transformation");
		} catch (Exception e) {
			throw new InterfaceException("请求参数处理出错 - " + e.getMessage(), e);
		}

		RequestMessage rm = new RequestMessage();
		rm.setNeedReloadKey(false);
		// The Base64 key and session ID are returned in the same forms that init accepts for
		// restoring the session.
		rm.setAesKey(keyData);
		rm.setSessionId(sessionId);
		rm.setProviderName(providerName);
		rm.setTransformation(transformation);
		rm.setContent(message);
		return rm;
	}

	/**
	 * 请求参数处理
	 * 
	 * @param head
	 *            请求头对象
	 * @param params
	 *            请求参数Map
	 * @return 封装后的请求对象
	 * @throws InterfaceException
	 */
	public static RequestMessage encodeParameter(InterfaceHead head,Map<String, String> params) {
		RequestMessage requestMessage;
		// With no active session, only the flag is returned and nothing is serialised or
		// encrypted.
		if(needReloadKey()){
			requestMessage = new RequestMessage();
			requestMessage.setNeedReloadKey(true);
		}else{
			InterfaceRequest request = new InterfaceRequest();
			// The head is changed in place with the active session ID and current time before
			// serialising.
			head.setSessionId(Config.SESSION_ID);
			head.setTime(new Date());
			
			request.setHead(head);
			request.setBody(params);
			
			String json;
			try {
				json = Config.jsonParser.toJson(request);
			} catch (Exception e) {
				throw new InterfaceException("参数出错", e);
			}
			try {
				// UTF-8 JSON is AES-encrypted in ECB mode with PKCS5 padding and then
				// Base64-encoded, matching decodeMessage. Padding rounds up to 16-byte blocks, so
				// 20 JSON bytes become 32 cipher bytes.
				byte[] datas = json.getBytes("utf-8");
				datas = EncryptUtils.cipher(datas, Cipher.ENCRYPT_MODE, "AES/ECB/PKCS5Padding", Config.AES_KEY);
				json = EncryptUtils.base64Encode(datas);
			} catch (Exception e) {
				throw new InterfaceException("请求参数处理出错", e);
			}
			requestMessage = new RequestMessage();
			requestMessage.setNeedReloadKey(false);
			// Unlike the key exchange, only the session ID and content are set; aesKey,
			// providerName and transformation stay null.
			requestMessage.setSessionId(Config.SESSION_ID);
			requestMessage.setContent(json);
		}
		
		return requestMessage;
	}

	/**
	 * 解析相应数据
	 * 
	 * @param isSetKey
	 *            是否初始化请求
	 * @param httpHead
	 *            响应头
	 * @param data
	 *            原始数据
	 * @throws InterfaceException
	 */
	public static ResponseMessage decodeMessage(boolean isSetKey, Map<String, String> httpHead, String data) {
		// 默认需要对返回的数据进行解密
		boolean needDecrypt =true ;
		// Decryption is skipped only when a need_decrypt header equals "false", ignoring case; a
		// null header map or a missing header means decrypt.
		if(httpHead!=null && httpHead.containsKey("need_decrypt")){
			if("false".equalsIgnoreCase(httpHead.get("need_decrypt"))){
				needDecrypt=false;
			}
		}
        
		if(needDecrypt){
			try {
				byte[] datas = EncryptUtils.base64Decode(data);
				// The exchange reply uses the pending key, because setPublicKey cleared Config's
				// key; normal replies use the active key.
				datas = EncryptUtils.cipher(datas, Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding", (isSetKey ? TEMP_AES_KEY : Config.AES_KEY));
				data = new String(datas, "utf-8");
			} catch (Exception e) {
				throw new InterfaceException("响应参数解码出错");
			}
		}
		

		ResponseMessage message;
		try {
			// Parsing happens whether or not decryption ran, so unencrypted replies must already
			// be JSON text.
			message = Config.jsonParser.fromJson(data, ResponseMessage.class);
		} catch (Exception e) {
			throw new InterfaceException("响应解析出错", e);
		}

		if (message != null && message.getResult() != null) {
			// endsWith means any code whose last three characters are 914, e.g. "E914", sets the
			// reload flag.
			if (message.getResult().getCode().endsWith(Config.AUTHORIZE_KEY_NOTEXIST)) {
				message.setNeedReloadKey(true);
			}else if (isSetKey && message.getResult().getCode().equals(Config.SUCCESS)) {
				Config.AES_KEY = TEMP_AES_KEY;
				Config.SESSION_ID = TEMP_SESSION_ID;
			}
		}
		return message;
	}
}
