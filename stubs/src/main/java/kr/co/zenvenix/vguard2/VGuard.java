// Stand-in for the V-Guard SDK's engine class (vendor anti-tamper SDK, no registry serves it): only the
// settings and members VersionChecker reads. The update server is a setting pointing at this machine
// (system properties vguard.host, vguard.port); the vendor's host is never called.
package kr.co.zenvenix.vguard2;

import java.util.UUID;

public class VGuard {
    public static String hostIP = System.getProperty("vguard.host", "127.0.0.1");
    public static int hostPort = Integer.getInteger("vguard.port", 8080);
    public static int hostClosureSSLPort = Integer.getInteger("vguard.sslport", 8443);
    public static String AuthKey = System.getProperty("vguard.authkey", "");
    private static final VGuard instance = new VGuard();
    private final String deviceId = UUID.randomUUID().toString();

    public static VGuard getInstance() {
        return instance;
    }

    /** The id the engine gives this device; here one made for the process. */
    public String DeviceId() {
        return deviceId;
    }
}
