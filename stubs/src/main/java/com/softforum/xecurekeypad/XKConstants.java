// Stand-in for com.softforum.xecurekeypad.XKConstants (secure keypad, no registry serves it): the keypad's constants the app reads.
package com.softforum.xecurekeypad;

public final class XKConstants {
    private XKConstants() {}

    /** Request code of the keypad's activity result (LoginNewActivity.onActivityResult checks it). */
    public static final int XKKeypadRequestCode = 0x584B;
}
