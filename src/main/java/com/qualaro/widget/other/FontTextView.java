/*
 * Each constructor only forwards to the matching TextView constructor, so XML attributes and
 * styles apply as for a plain TextView. The attribute-set constructors let layouts inflate it.
 */
package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view. It adds nothing to TextView; layouts and adapters use it by this name.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
