/*
 * A Robolectric test opens product 101 once the config is applied and taps its second image. It
 * checks that the zoom intent carries position 1, then launches the zoom screen from that intent.
 * The pager must hold both images, start at position 1 and page back to 0.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.apptuse.app73923643.R;
import com.qualaro.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: a tap on a product image opens the zoom pager at that image. */
@RunWith(RobolectricTestRunner.class)
public class ImageZoomActivityTest {

    @Test
    public void pagesThroughTheProductImagesFromTheTappedOne() throws Exception {
        KartRocketProductDetailsActivityTest.applyConfig();
        KartRocketProductDetailsActivity product = KartRocketProductDetailsActivityTest.open("101");
        product.imageViewPager.getChildAt(1).findViewById(R.id.product_image).performClick(); // the second image
        Intent zoom = AppRun.nextStarted();
        assertEquals(1, zoom.getIntExtra("position", -1));

        ImageZoomActivity screen = AppRun.launch(zoom);
        assertEquals(2, screen.pager.getAdapter().getCount());
        assertEquals(1, screen.pager.getCurrentItem());
        screen.pager.setCurrentItem(0);
        // Idling lets the page change finish before the pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.pager.getCurrentItem());
        // After paging back both pages are still attached as children.
        assertEquals(2, screen.pager.getChildCount());
    }
}
