/*
 * Masks a field by handing the view a wrapper whose every character reads '*' while its length
 * follows the real text. The typed text itself is never changed, and the masked text keeps the
 * same length for the cursor and edits.
 */
package com.Jaldalix.GarraRix.Utility;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows each character of the secret code as '*'.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new AsteriskSequence(source);
    }

    private static class AsteriskSequence implements CharSequence {
        private final CharSequence mSource;

        AsteriskSequence(CharSequence source) {
            mSource = source;
        }

        public char charAt(int index) {
            return '*';
        }

        public int length() {
            return mSource.length();
        }

        /**
         * A sub-range stays masked, since it wraps the source's matching sub-range.
         */
        public CharSequence subSequence(int start, int end) {
            return new AsteriskSequence(mSource.subSequence(start, end));
        }
    }
}
