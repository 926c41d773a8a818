/*
 * Tests small widget rules on a fresh activity per test. It covers AlertDialogHelper routing
 * button taps to a ConfirmListener, HackyViewPager's lock against swipes, CustomTimePickerDialog's
 * minimum-time check, and GridView's discount label and strike-through. tap() shows a dialog,
 * attaches the listener only after showing it, clicks one button and runs the main looper; calls
 * records listener methods in the order they fire. swipe() sends a synthetic drag and returns the
 * page the pager settles on.
 */
package com.qualaro.widget.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.qualaro.AppRun;
import com.qualaro.core.Product;
import com.qualaro.widget.gridview.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The rules of issue 5's widgets: dialog listener pairs, the pager lock, the time check, the grid's discount. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    private AppCompatActivity activity;
    /**
     * JUnit creates a new instance per test, so this list starts empty in each test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Shows a dialog, sets the listener after the show (as the callers do) and taps one button. */
    void tap(boolean confirmDialog, AlertDialogHelper.ConfirmListener listener, int button) {
        AlertDialogHelper helper = new AlertDialogHelper();
        if (confirmDialog) helper.showConfirmDialog(activity, "Delete", "Sure?");
        else helper.showMessage(activity, "Note", "Go on?");
        // The listener is attached after the dialog is already showing, so the test passes only if
        // the click reads the listener at that point.
        helper.setConfirmListener(listener);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs anything the click posted to the main looper, so the callback is recorded before
        // the next dialog appears.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachListenerPairGetsItsButtons() {
        AlertDialogHelper.ConfirmListener confirmPair = new AlertDialogHelper.ConfirmListener() {
            public void onConfirm() { calls.add("confirm"); }
            public void onCancel() { calls.add("cancel"); }
        };
        AlertDialogHelper.ConfirmListener clickPair = new AlertDialogHelper.ConfirmListener() {
            public void onPositiveClick() { calls.add("positive"); }
            public void onNegativeClick() { calls.add("negative"); }
        };
        // The expected list shows that a message dialog's buttons reach onConfirm and onCancel,
        // while a confirm dialog's buttons reach onPositiveClick and onNegativeClick.
        tap(false, confirmPair, DialogInterface.BUTTON_POSITIVE);
        tap(false, confirmPair, DialogInterface.BUTTON_NEGATIVE);
        tap(true, clickPair, DialogInterface.BUTTON_POSITIVE);
        tap(true, clickPair, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[confirm, cancel, positive, negative]", calls.toString());
    }

    /** Drags right to left across the pager and returns the page it settles on. */
    static int swipe(HackyViewPager pager) {
        // All events share the down time t, and each move is 10 ms after the previous one.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350, 100, 0));
        for (int i = 1; i <= 10; i++) {
            // The ten moves take x from 350 to 50 in 30-pixel steps, a 300-pixel drag across the
            // 400-pixel-wide pager.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 350 - i * 30, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 100, 0));
        return pager.getCurrentItem();
    }

    @Test
    public void lockedPagerDoesNotSwipe() {
        HackyViewPager pager = new HackyViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new TextView(activity);
                container.addView(page);
                return page;
            }
        });
        // The pager gets a 400 by 200 size, and idling the looper lets it lay out and create its
        // pages before any swipe.
        activity.setContentView(pager, new ViewGroup.LayoutParams(400, 200));
        ShadowLooper.idleMainLooper();
        pager.setLocked(true);
        assertEquals(0, swipe(pager));
        pager.setLocked(false);
        // The same drag that leaves a locked pager on page 0 moves an unlocked pager to page 1.
        assertEquals(1, swipe(pager));
    }

    @Test
    public void timeIsValidFromTheMinimumOn() {
        // The listener is null, the start time is 12:00, and the last argument selects 24-hour
        // mode.
        CustomTimePickerDialog dialog = new CustomTimePickerDialog(activity, null, 12, 0, true);
        dialog.setMinTime(15, 30);
        // The minimum itself is valid, and the hour is compared first. So 16:10 passes despite its
        // smaller minute, 14:45 fails despite its larger minute, and 15:29 fails by one minute.
        assertTrue(dialog.isValidTime(15, 30));
        assertTrue(dialog.isValidTime(16, 10));
        assertFalse(dialog.isValidTime(15, 29));
        assertFalse(dialog.isValidTime(14, 45));
    }

    static Product product(float price, float original) {
        Product p = new Product();
        p.setName("Item");
        p.setImageUrl("http://127.0.0.1:1/img/x.png");
        p.setPrice(price);
        p.setOriginalPrice(original);
        return p;
    }

    @Test
    public void gridShowsTheDiscountOfReducedPrices() {
        FrameLayout parent = new FrameLayout(activity);
        // An empty attribute set is enough to build the grid outside a layout file.
        GridView grid = new GridView(activity, Robolectric.buildAttributeSet().build());
        parent.addView(grid);
        List<Product> products = new ArrayList<>();
        products.add(product(80f, 120f));
        products.add(product(70f, 100f));
        products.add(product(50f, 50f));
        // An original price equal to the price, or of 0, shows no discount and no strike-through.
        products.add(product(50f, 0f));
        grid.setCurrency("$");
        grid.setItems(products, "Grid");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            // Cards are built straight from the grid's adapter with the grid as parent, without
            // laying the grid out.
            View card = grid.getAdapter().getView(i, null, grid);
            TextView original = card.findViewById(R.id.widget_card_original_price);
            shown.add(AppRun.texts(card) + " struck " + ((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0));
        }
        // For 80 against 120 the exact saving is 33.3%, yet 34% is expected; 70 against 100 gives
        // exactly 30%.
        assertEquals("[[Item, $80, $120, 34% Off] struck true, [Item, $70, $100, 30% Off] struck true,"
                + " [Item, $50] struck false, [Item, $50] struck false]", shown.toString());
    }
}
