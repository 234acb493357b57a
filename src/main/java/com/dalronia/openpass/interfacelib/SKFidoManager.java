/*
 * Gives a static facade over the shared SKCore singleton: most methods forward their arguments and
 * callbacks to one SKCore call and return its result unchanged. Setup goes through initOpenPass or
 * restoreInstanceState, isInitialized asks SKCore whether it holds a FIDO manager, and clear
 * releases that manager. The server URL and app id live in static fields shared by the whole
 * process; this class only stores and returns them and never hands them to SKCore. showErrorPopup
 * turns three result codes into SKCore install prompts.
 */
package com.dalronia.openpass.interfacelib;

import android.content.Context;

import com.dalronia.openpass.interfacelib.fido.SKCore;

@SuppressWarnings("WeakerAccess")
public class SKFidoManager {

	/**
	 * 실제 앱
	 */
	public static final int LAUNCH_MODE_REAL = 1;

	/**
	 * 데모 앱
	 */
	public static final int LAUNCH_MODE_TEST = 2;

	/**
	 * Static, so one value is shared by every caller in the process; it stays null until setUrl
	 * runs.
	 */
	private static String serverUrl;
	/**
	 * Separate from the appId argument of initOpenPass and restoreInstanceState, which never write
	 * this field.
	 */
	private static String appId;

	public static void authenticate(Context context, String userId, boolean shouldReturnFidoResponse, SKCallback.MessageCallback callback) {
		SKCore.getInstance().fidoAuthenticate(context, userId, shouldReturnFidoResponse, callback);
	}

	public static void callMyPassPage(int requestCode, SKCallback.MessageCallback messageCallback) {
		// Fixes the two middle arguments of requestCertAction at 0 and null, so only the request
		// code and callback come from the caller.
		SKCore.getInstance().requestCertAction(requestCode, 0, null, messageCallback);
	}

	public static void clear() {
		SKCore.getInstance().releaseManager(SKCore.ServiceType.FIDO);
	}

	public static byte[] compactSign(byte[] plainText) {
		return SKCore.getInstance().fidoSign(plainText);
	}

	public static void deregister(Context context, String userId, SKCallback.MessageCallback callback) {
		SKCore.getInstance().fidoDeregister(context, userId, callback);
	}

	public static String getAppID() {
		return appId;
	}

	public static String getCompactSignPubKey() {
		return SKCore.getInstance().getFidoPublicKey();
	}

	public static void getOpenPassVersion(Context context, SKCallback.MessageCallback messageCallback) {
		SKCore.getInstance().fetchMyPassVersion(context, true, messageCallback);
	}

	public static String getUrl() {
		return serverUrl;
	}

	/**
	 * Returns SKCore's int result as is; after this, isInitialized reports whether SKCore now has
	 * a FIDO manager.
	 */
	public static int initOpenPass(Context context, String appId, int launchMode, SKCallback.MessageCallback messageCallback) {
		return SKCore.getInstance().initialize(context, appId, launchMode, messageCallback);
	}

	public static void installOpenPass() {
		SKCore.getInstance().openPlayStore();
	}

	public static boolean isInitialized() {
		return SKCore.getInstance().hasManager(SKCore.ServiceType.FIDO);
	}

	public static void register(Context context, String userId, SKCallback.MessageCallback callback) {
		SKCore.getInstance().fidoRegister(context, userId, callback);
	}

	/**
	 * Goes through SKCore.prepare instead of initialize, takes no callback and returns prepare's
	 * int result.
	 */
	public static int restoreInstanceState(Context context, String appId, int launchMode) {
		return SKCore.getInstance().prepare(context, appId, launchMode);
	}

	public static void setAppID(String appId) {
		SKFidoManager.appId = appId;
	}

	/**
	 * Overload that binds using a Context; the Class overload below only registers which activity
	 * class SKCore should use.
	 */
	public static void setFidoViewActivity(Context context) {
		SKCore.getInstance().bindFido(context);
	}

	public static void setFidoViewActivity(Class<?> fidoViewClass) {
		SKCore.getInstance().setFidoActivityClass(fidoViewClass);
	}

	/**
	 * Without a zip path this only asks SKCore for the UI resource version of the given type; the
	 * overload below supplies a file path.
	 */
	public static void setUIResourceFile(int uiType, SKCallback.MessageCallback messageCallback) {
		SKCore.getInstance().requestUiResourceVersion(uiType, messageCallback);
	}

	public static void setUIResourceFile(String zipFilePath, int uiType, SKCallback.MessageCallback messageCallback) {
		SKCore.getInstance().setUiResourceFile(zipFilePath, uiType, messageCallback);
	}

	public static void setUrl(String url) {
		SKFidoManager.serverUrl = url;
	}

	/**
	 * Only 1103 (not installed), 1111 (disabled) and 1110 (needs update) show a prompt; any other
	 * code, for example 1105, reaches the empty default and nothing happens.
	 */
	public static void showErrorPopup(int errorCode) {
		switch (errorCode) {
			case SKConstant.RESULT_CODE_ERROR_NOT_INSTALL:
				SKCore.getInstance().showInstallPrompt(SKCore.InstallPrompt.INSTALL);
				break;
			case SKConstant.RESULT_CODE_ERROR_APP_DISABLED:
				SKCore.getInstance().showInstallPrompt(SKCore.InstallPrompt.ENABLING);
				break;
			case SKConstant.RESULT_CODE_ERROR_NEED_UPDATE:
				SKCore.getInstance().showInstallPrompt(SKCore.InstallPrompt.UPDATE);
				break;
			default:
		}
	}

	public static void transactionConfirm(Context context, String userId, String transData, SKCallback.MessageCallback callback) {
		SKCore.getInstance().fidoConfirmTransaction(context, userId, transData, callback);
	}
}
