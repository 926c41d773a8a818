/*
 * Builds adapters and list widgets on a bare AppCompatActivity and checks what they render. rows()
 * creates every position of a BaseAdapter and collects its texts in order. layOut() measures a
 * view at a fixed 400-pixel width so that heights derived from that width can be asserted. dots()
 * reads each indicator dot as hidden, on or off. setUp runs before every test, so each test gets
 * its own activity, which all helpers use as their context.
 */
package com.qualaro.robin.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apptuse.app73923643.R;
import com.qualaro.AppRun;
import com.qualaro.core.ContactItem;
import com.qualaro.core.Product;
import com.qualaro.widget.slider.ViewPagerIndicatorAdapter;
import com.qualaro.widget.verticallist.adapter.VerticalList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 20: the adapters and widgets that no screen uses yet each show their items. */
@RunWith(RobolectricTestRunner.class)
public class UnusedAdaptersTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views built on it have a
        // fully started context.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    List<String> rows(BaseAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each position is built with no recycled view and a throwaway FrameLayout parent. All
            // texts of a row are appended, so a row showing two texts adds two entries.
            rows.addAll(AppRun.texts(adapter.getView(i, null, new FrameLayout(activity))));
        }
        return rows;
    }

    static void layOut(View view) {
        // The width is forced to exactly 400 and the height may grow up to 2000. The view is then
        // laid out at whatever height it measured to.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 400, view.getMeasuredHeight());
    }

    @Test
    public void productGridShowsEachProduct() {
        List<Product> products = new ArrayList<>();
        for (String name : new String[]{"Enamel Mug", "Fountain Pen"}) {
            Product p = new Product();
            p.setName(name);
            p.setImageUrl("http://127.0.0.1:1/img/x.png");
            products.add(p);
        }
        ProductGridAdapter adapter = new ProductGridAdapter(activity, activity);
        adapter.setProducts(products);
        assertEquals("[Enamel Mug, Fountain Pen]", rows(adapter).toString());
    }

    @Test
    public void searchListShowsEachString() {
        SearchListAdapter adapter = new SearchListAdapter(activity);
        adapter.setItems(Arrays.asList("bag", "tea pot"));
        assertEquals("[bag, tea pot]", rows(adapter).toString());
    }

    @Test
    public void verticalListShowsEachImage() throws Exception {
        List<ContactItem> items = new ArrayList<>();
        for (double ratio : new double[]{0.5, 1}) {
            ContactItem item = new ContactItem();
            item.setImageUrl("http://127.0.0.1:1/img/x.png");
            item.setAspectRatio(ratio);
            items.add(item);
        }
        LinearLayout parent = new LinearLayout(activity);
        VerticalList list = new VerticalList(activity);
        parent.addView(list);
        list.setData(items, new JSONObject("{\"padding\":0,\"showTopBottomPadding\":false}"), 0);
        layOut(parent);
        assertEquals(2, list.getChildCount());
        // The expected heights follow from the 400-pixel width times each item's aspect ratio: 400
        // × 0.5 = 200 and 400 × 1 = 400. This holds because padding is 0 and top/bottom padding is
        // off.
        assertEquals(200, list.getChildAt(0).getHeight());
        assertEquals(400, list.getChildAt(1).getHeight());
    }

    @Test
    public void indicatorShowsOneDotPerPage() {
        RecyclerView dots = new RecyclerView(activity);
        dots.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ViewPagerIndicatorAdapter adapter = new ViewPagerIndicatorAdapter(activity);
        dots.setAdapter(adapter);
        adapter.setItemCount(7);
        adapter.notifyDataSetChanged();
        layOut(dots);
        // More than six pages show no dots.
        assertEquals("[GONE, GONE, GONE, GONE, GONE, GONE, GONE]", dots(dots));
        // The same adapter is reused with 3 pages and page 1 selected. This checks that the dots
        // become visible again and that only the selected dot uses the on drawable.
        adapter.setItemCount(3);
        adapter.setSelectedPosition(1);
        adapter.notifyDataSetChanged();
        layOut(dots);
        assertEquals("[off, on, off]", dots(dots));
    }

    String dots(RecyclerView dots) {
        List<String> shown = new ArrayList<>();
        // Each getDrawable call returns a new Drawable, so comparing constant states instead of
        // Drawable objects is what recognizes the on resource.
        Object on = activity.getResources().getDrawable(R.drawable.slider_indicator_dark_circle_on).getConstantState();
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView dot = dots.getChildAt(i).findViewById(R.id.viewpager_indicator);
            // Any visibility other than VISIBLE is reported as GONE, including INVISIBLE.
            shown.add(dot.getVisibility() != View.VISIBLE ? "GONE" : dot.getDrawable().getConstantState() == on ? "on" : "off");
        }
        return shown.toString();
    }
}
