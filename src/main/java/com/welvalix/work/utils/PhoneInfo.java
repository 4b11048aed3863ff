/*
 * Holds per-device identifiers set by callers, resolves a device id lazily and keeps a session id
 * in the shared configuration preferences. The device id comes first from PhoneUtils.getDvid, then
 * from the URL-encoded IMEI. It is cached in the field once it is non-empty.
 */
package com.welvalix.work.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class PhoneInfo {
	private String telNum;
	private String imei;
	private String imsi;
	private String deviceid;
	private int simState;
	private int SMS_CellId;
	private int SMS_LAC;
	
	public int getSMS_CellId() {
		return SMS_CellId;
	}

	public void setSMS_CellId(int sMS_CellId) {
		SMS_CellId = sMS_CellId;
	}

	public int getSMS_LAC() {
		return SMS_LAC;
	}

	public void setSMS_LAC(int sMS_LAC) {
		SMS_LAC = sMS_LAC;
	}

	public String getDeviceid(Context context) {
		if(TextUtils.isEmpty(deviceid)){
			deviceid = PhoneUtils.getDvid(context);
		}
		// Both checks use isEmpty, so an empty result from both sources leaves deviceid empty and
		// the lookup is retried on the next call.
		if(TextUtils.isEmpty(deviceid)){
			deviceid = strUtf(getImei());
		}
		return deviceid;
	}

	/**
	 * URL-encodes as UTF-8, so "12 34" becomes "12+34". Null or empty input returns "".
	 */
	public String strUtf(String str){
		if(TextUtils.isEmpty(str))
			return "";
		else {
			try {
				str = URLEncoder.encode(str,"utf-8");
			} catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}
			return str;
		}
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getTelNum() {
		if(telNum == null){
			telNum = "";
		}
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public String getImei() {
		// Never returns null: a missing IMEI reads as an empty string.
		if(TextUtils.isEmpty(imei)){
			imei = "";
		}
		return imei;
	}

	public String getSession_id() {
		// The id is written back on every call. The first call therefore persists a new UUID, and
		// later calls return that same value until setSession_id replaces it.
		String session_id = PreferenceUtils.getConfiguration().getString("session_id","");
		if(TextUtils.isEmpty(session_id)) {
			session_id = UUID.randomUUID().toString();
		}
		PreferenceUtils.getConfiguration().putString("session_id",session_id);
		return session_id;
	}

	public void setSession_id() {
		PreferenceUtils.getConfiguration().putString("session_id",UUID.randomUUID().toString());
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public int getSimState() {
		return simState;
	}

	public void setSimState(int simState) {
		this.simState = simState;
	}

}
