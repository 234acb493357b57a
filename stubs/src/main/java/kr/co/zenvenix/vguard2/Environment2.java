// Stand-in for the V-Guard SDK's Environment2: the SSL address is one of the SDK's hidden strings
// (StringUtil.decode), so the version check goes over the plain address.
package kr.co.zenvenix.vguard2;

public class Environment2 {
    public static boolean isSslEnabled() {
        return false;
    }
}
