/*
 * True only for a non-null string with at least one character.
 */
package com.cylalix.interfaces.util;

/**
 * 字符串工具
 * 
 */
public class StringUtils {

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}
}
