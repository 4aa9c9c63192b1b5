/*
 * A TextView that shows text in upper case whenever it is set through the two-argument setText.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class UpperCaseTextView extends TextView {

    public UpperCaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UpperCaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpperCaseTextView(Context context) {
        super(context);
    }

    public void setText(CharSequence text, BufferType type) {
        // Null is handed to TextView unchanged rather than converted.
        if (text == null) {
            super.setText(text, type);
            return;
        }
        // toString drops any spans, and toUpperCase uses the default locale, turning "hello" into
        // "HELLO".
        String content = text.toString().toUpperCase();
        super.setText(content, type);
    }
}
