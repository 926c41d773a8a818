/*
 * Both constructors only forward to ViewPager. The one taking an AttributeSet is the one layouts
 * use when they inflate it by this class name.
 */
package com.qualaro.widget.other;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the image slider and the product images. It adds nothing to ViewPager.
 */
public class SlowViewPager extends ViewPager {

    public SlowViewPager(Context context) {
        super(context);
    }

    public SlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
