/*
 * Holds a parsed server reply: a result code object, an untyped data payload, and a flag.
 * decodeMessage sets the flag when the code ends with the missing-key code, telling the caller to
 * redo the key exchange.
 */
package com.cylalix.interfaces.entity;

/**
 * 封装后的响应对象
 * 
 */
public class ResponseMessage {
	private boolean needReloadKey;
	private ResponseMessageCode result;
	private Object data;

	public ResponseMessageCode getResult() {
		return result;
	}

	public void setResult(ResponseMessageCode result) {
		this.result = result;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isNeedReloadKey() {
		return needReloadKey;
	}

	public void setNeedReloadKey(boolean needReloadKey) {
		this.needReloadKey = needReloadKey;
	}

	@Override
	public String toString() {
		return "ResponseMessage [needReloadKey=" + needReloadKey + ", result=" + result + ", data=" + data + "]";
	}

}
