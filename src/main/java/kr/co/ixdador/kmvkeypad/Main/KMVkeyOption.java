/*
 * A Serializable holder for keypad settings: the keypad type, a maximum length and three title
 * strings. It also offers a dp-to-pixel helper.
 */
package kr.co.ixdador.kmvkeypad.Main;

import android.content.Context;

import java.io.Serializable;

public class KMVkeyOption implements Serializable {
    /**
     * KMVkeypadView treats 1 as qwerty and 2 as number pad, so the default of 0 adds no keypad.
     */
    private int kmvKeypadType = 0;
    private int kmvkeyMexLength = 0;
    private String kmvnumTop = null;
    private String kmvqwertyTop = null;
    private String kmvqwertyMid = null;
    /**
     * Multiplies by the display density and rounds. For example, 48 at density 2.75 gives 132
     * pixels.
     */
    public int KMVmakeDPSize(Context Context, int size)
    {
        final float scale = Context.getResources().getDisplayMetrics().density;
        return Math.round(size * scale);
    }

    public int getKMVKeypadType() {
        return kmvKeypadType;
    }

    public String getKMVKeypadnumTop() {
        return kmvnumTop;
    }

    public String getKMVKeypadqwertyMid() {
        return kmvqwertyMid;
    }

    public String getKMVKeypadqwertyTop() {
        return kmvqwertyTop;
    }

    public int getKMVkeyMexLength() { return kmvkeyMexLength; }

    public void setKMVKeypadType(int type) {
        kmvKeypadType = type;
    }

    /**
     * All three titles are replaced together.
     */
    public void setKMVKeypadTitle(String num, String qwertyT, String qwertyM) {
        kmvnumTop = num;
        kmvqwertyTop = qwertyT;
        kmvqwertyMid = qwertyM;
    }

    public void setKMVkeyMexLength(int length) { kmvkeyMexLength = length; }
}
