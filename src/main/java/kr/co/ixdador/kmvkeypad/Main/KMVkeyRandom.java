/*
 * KMVCreateRandomNum fills an array with distinct values from SecureRandom (flag 1) or from
 * KMVkeyCipher (flag 2), then sorts it ascending. KMVkeyGetSalt returns 0 to 9999 and reuses the
 * same SecureRandom when one exists.
 */
package kr.co.ixdador.kmvkeypad.Main;

import java.security.SecureRandom;
import java.util.Random;

public class KMVkeyRandom {
    private KMVkeyCipher mkmvCipher;
    static final int mOrg = 1;
    static final int mKca = 2;
    private Random mrandom;

    public int[] KMVCreateRandomNum(int ALength, int ANum, int Aflag) {
        int[] AarryNum = new int[ALength];
        // A new source is created on every call. mrandom stays set afterwards for KMVkeyGetSalt.
        if(Aflag == mOrg )
            mrandom = new SecureRandom();
        if(Aflag == mKca)
            mkmvCipher = new KMVkeyCipher();

        int index = 0;
        for (int idx = 0; idx < ALength; idx++) {
            if(Aflag == mOrg ){
                if(mrandom != null)
                    AarryNum[idx] = mrandom.nextInt(ANum);
            }
            if(Aflag == mKca ){
                if(mkmvCipher != null)
                    AarryNum[idx] = mkmvCipher.KMVkeyKcaRandom(ANum);
            }
            // Each new value is compared with the earlier ones. On a repeat, idx-- makes the for
            // loop redraw the same slot, so draws 3, 5, 3 keep 3 and 5 and draw again. The loop
            // ends only once ALength distinct values exist.
            int i = 0;
            while (true) {
                if (i >= idx) {
                    break;
                } else if (AarryNum[idx] == AarryNum[i]) {
                    idx--;
                    break;
                } else {
                    i++;
                }
            }
        }
        // An exchange sort, ascending. {7,2,5} becomes {2,7,5} and then {2,5,7}.
        while (index < ALength) {
            int i = index + 1;
            while (i < ALength) {
                if (AarryNum[index] > AarryNum[i]) {
                    int temp = AarryNum[index];
                    AarryNum[index] = AarryNum[i];
                    AarryNum[i] = temp;
                }
                i++;
            }
            index++;
        }
        return AarryNum;
    }

    public int KMVkeyGetSalt() {
        // Created lazily when no prior KMVCreateRandomNum call with flag 1 has set it.
        if(mrandom == null)
            mrandom = new SecureRandom();
        return mrandom.nextInt(10000);
    }
}
