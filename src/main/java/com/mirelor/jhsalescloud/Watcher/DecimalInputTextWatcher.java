package com.mirelor.jhsalescloud.Watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText a decimal number with at most decimalDigits fraction digits, and passes each
 * change on to the listener.
 */
public class DecimalInputTextWatcher implements TextWatcher {

    private int decimalDigits;

    private OnTextChangedListener onTextChangedListener;

    public DecimalInputTextWatcher(EditText editText, Type type, int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public DecimalInputTextWatcher setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (onTextChangedListener != null) {
            onTextChangedListener.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int dot = text.indexOf('.');
        // Extra fraction digits are cut off; editing s again runs this watcher once more.
        if (dot >= 0 && text.length() - dot - 1 > decimalDigits) {
            s.delete(dot + decimalDigits + 1, text.length());
        }
    }

    public enum Type {
        decimal
    }

    public interface OnTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }
}
