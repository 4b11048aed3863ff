package com.cylalix.interfaces.util;

import com.cylalix.interfaces.exception.InterfaceException;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具: base64, 对称加解密, RSA公钥加密
 * 
 */
public class EncryptUtils {

	/** RSA transformation used for the key request; the server reads it from the header. */
	public static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/** base64 without line breaks */
	public static String base64Encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** base64 decoding that tolerates line breaks */
	public static byte[] base64Decode(String data) {
		return Base64.getMimeDecoder().decode(data);
	}

	public static byte[] cipher(byte[] data, int mode, String transformation, Key key) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new InterfaceException("加解密出错 - " + e.getMessage(), e);
		}
	}

	public static Key getKey(byte[] key, String algorithm) {
		return new SecretKeySpec(key, algorithm);
	}

	/**
	 * RSA-encrypts the UTF-8 text in blocks of (key bytes - 11).
	 * 
	 * @return "message" (base64 of the joined cipher blocks), "providerName", "transformation"
	 */
	public static Map<String, String> encodeByPublicKey(RSAPublicKey publicKey, String json) {
		try {
			Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			int block = (publicKey.getModulus().bitLength() + 7) / 8 - 11;
			byte[] data = json.getBytes("utf-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < data.length; i += block) {
				out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("message", base64Encode(out.toByteArray()));
			map.put("providerName", cipher.getProvider().getName());
			map.put("transformation", RSA_TRANSFORMATION);
			return map;
		} catch (Exception e) {
			throw new InterfaceException("公钥加密出错 - " + e.getMessage(), e);
		}
	}
}
