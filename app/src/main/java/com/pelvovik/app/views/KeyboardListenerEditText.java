/*
 * Text field that hides the soft keyboard on the Back key or the Done action and reports Back
 * presses to an optional listener. onKeyPreIme sees Back before the input method does, which is
 * what lets this field act on it first.
 */
package com.pelvovik.app.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class KeyboardListenerEditText extends AppCompatEditText implements TextView.OnEditorActionListener {
    private InputMethodManager inputMethodManager;
    private OnKeyboardBackPressedListener backPressedListener;

    public KeyboardListenerEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOnEditorActionListener(this);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setOnKeyboardBackPressedListener(final OnKeyboardBackPressedListener listener) {
        this.backPressedListener = listener;
    }

    /**
     * Both the down and up of Back are consumed, so neither reaches the input method or the
     * activity; only the up event hides the keyboard and calls the listener.
     */
    @Override public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                hideKeyboard();

                if (backPressedListener != null) backPressedListener.onBackPressed();
            }
            return true;
        }

        return super.onKeyPreIme(keyCode, event);
    }

    /*
        Methods
     */

    public final void showKeyboard() {
        super.requestFocus();
        // toggleSoftInput flips the keyboard's state, so calling this while it is already shown
        // may hide it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public final void hideKeyboard() {
        super.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) hideKeyboard();
        // Returning false lets the default Done handling still run.
        return false;
    }

    /*
        Inner Classes
     */

    public interface OnKeyboardBackPressedListener {
        void onBackPressed();
    }
}
