// Stand-in for com.softforum.xecurekeypad.XKEditText (secure keypad field, no registry serves it): an EditText that masks what is typed and hands it over on request.
package com.softforum.xecurekeypad;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Typed text stays in the field and is shown as the mask character; the keypad type picks digits (0) or the full
 * keyboard (1). The IME "done" action (or Enter) calls the custom listener with this view; {@link #inputComplete()}
 * then closes the keyboard; {@link #getData()} gives the typed text.
 */
public class XKEditText extends EditText {
    /** Told when the user finishes typing (IME action or Enter). */
    public interface XKKeypadCustomListener {
        void onInputDone(View view);
    }

    private String mask;
    private int keypadType = 1;
    private XKKeypadCustomListener listener;

    public XKEditText(Context context) {
        super(context);
        init();
    }

    public XKEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XKEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setLongClickable(false);                     // no copy/paste out of a secret field
        applyInputType();
        setOnEditorActionListener((v, actionId, event) -> {
            if (listener != null) listener.onInputDone(this);
            return listener != null;
        });
    }

    /** How the keypad is shown; not needed (a single in-place field here). */
    public void setXKViewType(int viewType) {
    }

    /** Each typed character is shown as this string's first character. */
    public void setMaskString(String mask) {
        this.mask = mask;
        applyInputType();
    }

    /** 0: digits only; 1: full keyboard. */
    public void setXKKeypadType(int type) {
        this.keypadType = type;
        applyInputType();
    }

    /** The id of the layout that hosts the keypad; not needed (the system keyboard needs no host). */
    public void setLayoutIdentifier(int id) {
    }

    public void setXKKeypadCustomListener(XKKeypadCustomListener listener) {
        this.listener = listener;
    }

    /** Ends input: hides the keyboard and leaves the field. */
    public void inputComplete() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
        clearFocus();
    }

    /** The typed text. */
    public String getData() {
        return getText() == null ? "" : getText().toString();
    }

    private void applyInputType() {
        setInputType(keypadType == 0
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (mask != null && !mask.isEmpty()) setTransformationMethod(new MaskTransformation(mask.charAt(0)));
    }

    /** Shows every character as the mask's first character; a live view over the field's text, so it follows typing. */
    private static final class MaskTransformation implements TransformationMethod {
        private final char mask;

        MaskTransformation(char mask) {
            this.mask = mask;
        }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new Masked(source, mask);
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {}
    }

    private static final class Masked implements CharSequence {
        private final CharSequence source;
        private final char mask;

        Masked(CharSequence source, char mask) {
            this.source = source;
            this.mask = mask;
        }

        @Override public int length() { return source.length(); }
        @Override public char charAt(int index) { return mask; }
        @Override public CharSequence subSequence(int start, int end) {
            char[] c = new char[end - start];
            java.util.Arrays.fill(c, mask);
            return new String(c);
        }
        @Override public String toString() { return subSequence(0, length()).toString(); }
    }
}
