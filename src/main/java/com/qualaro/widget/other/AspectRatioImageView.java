/*
 * Lets an ImageView take its width from the normal measure pass and then replace its height from a
 * fixed ratio, which can be switched on and off at run time.
 */
package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * While enabled, the height follows the measured width: height = width x aspectRatio (height over
 * width), e.g. 400 px wide at 0.5 gives 200 px.
 */
public class AspectRatioImageView extends ImageView {

    private float aspectRatio = 1.0f;
    private boolean aspectRatioEnabled = false;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so that getMeasuredWidth holds the width ImageView chose. The height
        // ImageView chose is then replaced, and heightMeasureSpec plays no part in it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatioEnabled) {
            int width = getMeasuredWidth();
            // The cast truncates: 333 px at 0.5 gives 166.5, stored as 166.
            setMeasuredDimension(width, (int) (width * aspectRatio));
        }
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Both setters request a layout, so a change shows on the next measure pass.
        requestLayout();
    }

    public void setAspectRatioEnabled(boolean enabled) {
        this.aspectRatioEnabled = enabled;
        requestLayout();
    }
}
