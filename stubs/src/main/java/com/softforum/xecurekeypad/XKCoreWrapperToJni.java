// Stand-in for com.softforum.xecurekeypad.XKCoreWrapperToJni (secure keypad core, native; no registry serves it): pure Java, nothing to load.
package com.softforum.xecurekeypad;

import android.content.Context;

public final class XKCoreWrapperToJni {
    private XKCoreWrapperToJni() {}

    /** The keypad core has no native part here: input goes through XKEditText's own buffer, so there is nothing to load. */
    public static void initializeLibrary(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null");
    }
}
