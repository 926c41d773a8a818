/*
 * A LinearLayoutManager that adds nothing of its own; its single constructor passes context,
 * orientation and reverse layout straight through.
 */
package com.qualaro.widget.horizontalview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout manager of the app's horizontal rows (indicator dots, product cards).
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
