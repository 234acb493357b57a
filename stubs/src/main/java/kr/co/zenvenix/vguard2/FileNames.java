// Stand-in for the V-Guard SDK's FileNames: files the SDK keeps in the app's data directory.
package kr.co.zenvenix.vguard2;

public class FileNames {
    /** "version,..." on the first line, the time of the last check (epoch ms) on the third. */
    public static final String VERSION_INFO = "vguard_version.info";
    /** The path of the client certificate (PKCS#12, empty password) for the SSL check. */
    public static final String CERT_FILE = "vguard_cert.id";
}
