/*
 * Builds the JSON request parameters through chained setters, each putting one or more keys and
 * returning the same builder. build adds the version key set to VER and returns the accumulated
 * object itself, not a copy, so setter calls made after build still change it. Setting a key twice
 * keeps the last value, since JSONObject.put replaces an existing entry.
 */
package com.dalronia.openpass.interfacelib;

import android.util.Log;

import com.dalronia.openpass.sksystemcrypto.SKUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class SKParamBuilder {
	private JSONObject params;
	/**
	 * SKResult also writes this value when it is built from a code and a message, so requests and
	 * locally made results carry the same version.
	 */
	public static final int VER = SKConstant.API_V2;

	public SKParamBuilder() {
		params = new JSONObject();
	}

	public JSONObject build() {
		try {
			params.put(SKConstant.VERSION, VER);
			return params;
		} catch (Exception e) {
			Log.e("SKParamBuilder", e.toString());
		}
		return null;
	}

	public SKParamBuilder enableLocalSign(boolean isLocalSign) throws JSONException {
		params.put("useLocalSign", isLocalSign);
		return this;
	}

	/**
	 * p is stored as given; the PROCESS_ flags are separate bits, so they can be OR-ed, for
	 * example 0x01 | 0x04 = 5.
	 */
	public SKParamBuilder linkProcess(int p) throws JSONException {
		params.put(SKConstant.PROCESS_LINK, p);
		return this;
	}

	/**
	 * authSelect takes the AUTH_ bit flags, which can be OR-ed, for example AUTH_PW | AUTH_PIN =
	 * 3, while AUTH_ALL is 0.
	 */
	public SKParamBuilder setAuthMethodOptions(int authSelect, int authAllow) throws JSONException {
		params.put(SKConstant.AUTH_SELECT, authSelect)
				.put(SKConstant.AUTH_ALLOW, authAllow);
		return this;
	}

	public SKParamBuilder setCertIssueInfo(String referenceNumber, String authCode, int validity) throws JSONException {
		params.put(SKConstant.REFERENCE_NUMBER, referenceNumber)
				.put(SKConstant.AUTH_CODE, authCode)
				.put(SKConstant.VALIDITY, validity);
		return this;
	}

	/**
	 * The bytes are stored under the data key as the string that SKUtil.bin2b64 returns, not as a
	 * raw array.
	 */
	public SKParamBuilder setPlainText(byte[] bytes) throws JSONException {
		params.put(SKConstant.DATA, SKUtil.bin2b64(bytes));
		return this;
	}

	public SKParamBuilder setPolicy(int policyMode, String policyList) throws JSONException {
		params.put(SKConstant.POLICY_MODE, policyMode).put(SKConstant.POLICY_LIST, policyList);
		return this;
	}

	public SKParamBuilder setRequestCode(int requestCode) throws JSONException {
		params.put(SKConstant.REQUEST_CODE, requestCode);
		return this;
	}

	public SKParamBuilder setSubjectDn(String subjectDn) throws JSONException {
		params.put(SKConstant.SUBJECT_DN, subjectDn);
		return this;
	}

	public SKParamBuilder setUIType(int ui) throws JSONException {
		params.put(SKConstant.UI_TYPE, ui);
		return this;
	}
}
