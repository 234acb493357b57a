/*
 * Declares an Activity subclass with no members of its own.
 */
package com.dalronia.openpass.interfacelib.fido;

import android.app.Activity;

public class FidoBaseActivity extends Activity {
}
