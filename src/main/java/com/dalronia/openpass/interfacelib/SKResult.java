/*
 * Wraps a result JSON object, either built from a request code, a result code and a message with
 * the API version added, or taken as given. Each getter reads one key and, if the key is missing,
 * has the wrong type or the object is null, it logs and returns a fallback: 0, an empty string,
 * null, REQUEST_CODE_UNDEFINED, RESULT_CODE_FAIL, RESULT_MESSAGE_FAIL or API_V1.
 */
package com.dalronia.openpass.interfacelib;

import android.util.Log;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class SKResult {

	private final String logTag = "[MyPass]SKResult";

	private JSONObject resultJson;

	public SKResult(int request, int resultCode, String resultMsg) {
		try {
			// Assigned before any put, so even if a put failed the object would not be null.
			resultJson = new JSONObject();
			resultJson
					.put(SKConstant.REQUEST_CODE, request)
					.put(SKConstant.RESULT_CODE, resultCode)
					.put(SKConstant.RESULT_MESSAGE, resultMsg)
					.put(SKConstant.VERSION, SKParamBuilder.VER);
		} catch (Exception e) {
			Log.e(logTag, "cannot create result");
		}
	}

	/**
	 * Keeps the caller's object, not a copy; with null, getResult and getResultJSON return null
	 * and every other getter falls back to its default.
	 */
	public SKResult(JSONObject resultJson) {
		this.resultJson = resultJson;
	}

	/**
	 * method is used directly as the key; a missing or non-numeric value gives 0, the same as a
	 * stored 0.
	 */
	public int getCertAuthMethod(String method) {
		try {
			return resultJson.getInt(method);
		} catch (Exception e) {
			Log.e(logTag, "cannot find authMethod(" + method + ")");
		}
		return 0;
	}

	public String getCertPeriodFrom() {
		try {
			return resultJson.getString(SKConstant.CERT_PERIOD_FROM);
		} catch (Exception e) {
			Log.e(logTag, "cannot find period(from)");
		}
		return "";
	}

	public String getCertPeriodTo() {
		try {
			return resultJson.getString(SKConstant.CERT_PERIOD_TO);
		} catch (Exception e) {
			Log.e(logTag, "cannot find period(to)");
		}
		return "";
	}

	public String getCertSubjectDn() {
		try {
			return resultJson.getString(SKConstant.SUBJECT_DN);
		} catch (Exception e) {
			Log.e(logTag, "cannot find SubjectDn");
		}
		return "";
	}

	public int getRequestCode() {
		try {
			return resultJson.getInt(SKConstant.REQUEST_CODE);
		} catch (Exception e) {
			Log.e(logTag, "cannot find request code");
		}
		// -1 marks that no request code could be read.
		return SKConstant.REQUEST_CODE_UNDEFINED;
	}

	public String getResult() {
		return resultJson != null ? resultJson.toString() : null;
	}

	public int getResultCode() {
		try {
			return resultJson.getInt(SKConstant.RESULT_CODE);
		} catch (Exception e) {
			Log.e(logTag, "cannot find result code");
		}
		// A missing code is indistinguishable from an explicit failure.
		return SKConstant.RESULT_CODE_FAIL;
	}

	public byte[] getResultData() {
		try {
			// Returns the stored string encoded with the platform default charset; the text itself
			// is not decoded.
			return resultJson.getString(SKConstant.RESULT_DATA).getBytes();
		} catch (Exception e) {
			Log.e(logTag, "cannot find result data");
		}
		return null;
	}

	public JSONObject getResultJSON() {
		return this.resultJson;
	}

	public String getResultMsg() {
		try {
			return resultJson.getString(SKConstant.RESULT_MESSAGE);
		} catch (Exception e) {
			Log.e(logTag, "cannot find result message");
		}
		return SKConstant.RESULT_MESSAGE_FAIL;
	}

	public int getVersion() {
		try {
			return resultJson.getInt(SKConstant.VERSION);
		} catch (Exception e) {
			Log.e(logTag, "cannot find version");
		}
		// A result without a version key is treated as version 1.
		return SKConstant.API_V1;
	}
}
