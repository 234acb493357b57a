/*
 * Holds fixed build metadata for this library as compile-time constants: application id, build
 * type, debug flag and version values.
 */
package com.dalronia.openpass.interfacelib;

public final class BuildInfo {
    public static final String applicationId = "com.dalronia.openpass.interfacelib";
    public static final String buildType = "release";
    public static final boolean debuggable = false;
    public static final int versionCode = -1;
    public static final String versionName = "1.4.2";
}
