// Stand-in for the V-Guard SDK's EdexJNI (libedex): the wait between two version checks, in ms, from
// the setting vguard.breaktime (system property); 0 checks every time.
package kr.co.zenvenix.vguard2;

public class EdexJNI {
    public int GetBreakTime() {
        return Integer.getInteger("vguard.breaktime", 0);
    }
}
