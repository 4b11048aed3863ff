/*
 * Checked IOException subtype signalling input that is not valid Base64, carrying only a message.
 */
package http;

import java.io.IOException;

/**
 * 不合法的base64数据异常
 * 
 */ 
public class Base64DataException extends IOException {

	public Base64DataException(String detailMessage) {
		super(detailMessage);
	}
}
