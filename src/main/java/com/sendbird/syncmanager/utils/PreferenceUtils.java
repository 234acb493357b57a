/*
 * Reads and writes a few app-wide values in one private SharedPreferences file, reached through
 * the application context that BaseApplication keeps. Getters fall back to built-in defaults when
 * nothing is stored, and setters write asynchronously with apply.
 */
package com.sendbird.syncmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.zenvotro.omp.BaseApplication;

/**
 * App-wide settings: the server URL, the chat connection flag and the login type.
 */
public class PreferenceUtils {
    private static final String PREFS_NAME = "sendbird.syncmanager";
    private static final String KEY_SERVER_URL = "server.url";
    private static final String KEY_CONNECTED = "connected";
    private static final String KEY_LOGIN_TYPE = "login.type";
    private static final String DEFAULT_SERVER_URL = "https://stockapp.example";
    private static final String DEFAULT_LOGIN_TYPE = "openpass";

    /**
     * Needs BaseApplication.onCreate to have run, since getAppContext reads its static instance.
     */
    private static SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getServerUrl() {
        return prefs().getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    /**
     * apply returns before the disk write, but a getServerUrl right afterwards already sees the
     * new value in memory.
     */
    public static void setServerUrl(String url) {
        prefs().edit().putString(KEY_SERVER_URL, url).apply();
    }


    public static void setConnected(boolean connected) {
        prefs().edit().putBoolean(KEY_CONNECTED, connected).apply();
    }

    public static String getLoginType() {
        return prefs().getString(KEY_LOGIN_TYPE, DEFAULT_LOGIN_TYPE);
    }
}
