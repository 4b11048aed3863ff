/*
 * Pluggable JSON conversion that InterfaceRequester uses to serialise requests and parse
 * responses.
 */
package com.cylalix.interfaces.parser;

/**
 * Json数据解析器
 * 
 */
public interface JsonParser {
	<T> T fromJson(String json, Class<T> clazz);

	String toJson(Object obj);
}
