/*
 * Robolectric tests for the home screen as the served config builds it. start runs the splash as
 * the system would, with or without a link, asserts it hands off to HomeActivity, launches that
 * and keeps the addon container. Tests then reach each addon by its child index, in the order the
 * kinds assertion lists, tap slides, grids, lists and the category tree, and read the intent each
 * tap starts from home's shadow. Others wait for sections filled from the server, drive the
 * slider's timer through the main looper, and build a FeaturedProductsAdapter by hand to check
 * taps on a recycled row.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.qualaro.AppRun;
import com.qualaro.core.AddonConfig;
import com.qualaro.core.Product;
import com.qualaro.core.Section;
import com.qualaro.widget.gridview.GridView;
import com.qualaro.widget.verticallist.featured.FeaturedProductsAdapter;
import com.qualaro.widget.verticallist.grid.AspectGridView;
import com.qualaro.widget.verticallist.simplelist.SimpleListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    HomeActivity home;
    /**
     * The container holding one child view per addon; tests index into it by position, so a change
     * in the served addon list shifts those indexes.
     */
    LinearLayout addons;

    /** The splash, launched as the system does (with a link when given), applies the config and opens home. */
    void start(Intent launch) throws Exception {
        // The intent the splash starts next; it must be home even when the launch carries a link.
        Intent next = AppRun.launchApp(launch);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        home = AppRun.launch(next);
        addons = (LinearLayout) home.findViewById(R.id.home_addon_layout);
    }

    Intent opened() {
        // Pops the next intent started from home, or null if none.
        return shadowOf(home).getNextStartedActivity();
    }

    View page(ViewPager pager, int position) {
        // Instantiating builds a slide's view for that position without the pager showing it; the
        // click target is the slide's ripple view.
        return ((View) pager.getAdapter().instantiateItem(pager, position)).findViewById(R.id.topproducts_ripple);
    }

    boolean bold(TextView view) {
        // True only when a typeface is set and has the BOLD bit, so BOLD_ITALIC also counts.
        return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void homeShowsAddonsAndSliderItemsOpenWhatTheyName() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        StringBuilder kinds = new StringBuilder();
        // Each class name is followed by a space, hence the trailing space in the expected string.
        for (int i = 0; i < addons.getChildCount(); i++) kinds.append(addons.getChildAt(i).getClass().getSimpleName()).append(' ');
        assertEquals("SliderLayout HeaderView FontTextView AspectGridView FeaturedProductsView FeaturedProductsView "
                + "FontTextView SimpleListView FontTextView BlogRecyclerView FontTextView ScrollView ", kinds.toString());
        List<String> texts = AppRun.texts(home.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("Home", "Welcome to Demo Store",
                "Shipping and returns", "Notebooks", "Caring for canvas", "Bags", "Living", "Apparel")));
        // Titles with showTitle true, in the page's order; "Offers" and "Welcome" have it false.
        assertTrue(texts.indexOf("Shop by category") < texts.indexOf("Help") && texts.indexOf("Help") < texts.indexOf("From the blog"));
        // indexOf gives -1 for a missing title, so the order check above would still pass with
        // "Shop by category" absent; this line rules that out.
        assertTrue(texts.indexOf("Shop by category") >= 0 && !texts.contains("Offers") && !texts.contains("Welcome"));
        // The slider is always child 0, as the kinds string shows.
        ViewPager pages = (ViewPager) addons.getChildAt(0).findViewById(R.id.viewpager_image_slider);

        // Slide 0 names a collection, slide 1 a product and slide 2 a page, and each opens a
        // different screen with its own extras.
        page(pages, 0).performClick();
        Intent i = opened();
        assertEquals(SearchResultsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("sale", i.getStringExtra("collectionId"));
        assertEquals("Summer sale", i.getStringExtra("toolbarTitle"));
        page(pages, 1).performClick();
        i = opened();
        assertEquals(KartRocketProductDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("101", i.getStringExtra("productId"));
        page(pages, 2).performClick();
        i = opened();
        assertEquals(BrowserActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getStringExtra("url").endsWith("/pages/about"));
        assertEquals("Our story", i.getStringExtra("screenName"));
    }

    @Test
    public void featuredSectionsFillFromTheServerAndOpenTheProduct() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // Children 4 and 5 are the two FeaturedProductsView addons; both stay empty until the
        // server answers, hence the wait.
        final ViewGroup featured = (ViewGroup) addons.getChildAt(4);
        final ViewGroup row = (ViewGroup) addons.getChildAt(5);
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() { return featured.getChildCount() > 0 && row.getChildCount() > 0; }
        });
        assertTrue(AppRun.texts(featured).contains("Best sellers"));
        GridView grid = (GridView) featured.findViewById(R.id.featured_gridview);
        // collection "featured": 101, 102, 104, 107, 108, 111
        assertEquals(6, grid.getAdapter().getCount());
        // Item 2 starts on a lower row than item 0, so the grid lays out at most two columns.
        assertTrue(grid.getChildAt(0).getBottom() <= grid.getChildAt(2).getTop());
        // A cell built with no convertView must still open the product at its position, 104 being
        // the third id.
        grid.getAdapter().getView(2, null, grid).performClick();
        assertEquals("104", opened().getStringExtra("productId"));
    }

    @Test
    public void categoryGridAndSimpleListOpenTheTappedItem() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // Child 3 is the category grid; the tap goes to the second cell's image.
        AspectGridView grid = (AspectGridView) addons.getChildAt(3);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.grid_imageview).performClick();
        Intent i = opened();
        assertEquals("kitchen", i.getStringExtra("collectionId"));
        assertEquals("Kitchen", i.getStringExtra("toolbarTitle"));
        SimpleListView list = (SimpleListView) addons.getChildAt(7);
        // A null view with position 1 and id 1 acts as a tap on the second row.
        list.performItemClick(null, 1, 1);
        i = opened();
        assertEquals(SearchResultsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("stationery", i.getStringExtra("collectionId"));
    }

    @Test
    public void categoryTreeTogglesParentsAndOpensLeaves() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // Child 11 is the ScrollView; its first child holds one entry per top-level category.
        ViewGroup tree = (ViewGroup) ((ViewGroup) addons.getChildAt(11)).getChildAt(0);
        // Each entry has its header at index 0 and its child list at index 1, which starts hidden.
        ViewGroup living = (ViewGroup) tree.getChildAt(1);
        View children = living.getChildAt(1);
        TextView title = (TextView) living.getChildAt(0).findViewById(R.id.text_title);
        assertEquals(View.GONE, children.getVisibility());

        // Tapping a parent only shows its children and bolds its title; it starts nothing, as the
        // null intent shows.
        living.performClick();
        assertEquals(View.VISIBLE, children.getVisibility());
        assertTrue(bold(title));
        assertNull(opened());
        ((ViewGroup) children).getChildAt(1).performClick();
        Intent i = opened();
        assertEquals("stationery", i.getStringExtra("collectionId"));
        assertEquals("Stationery", i.getStringExtra("toolbarTitle"));

        // A second tap hides the children and clears the bold.
        living.performClick();
        assertEquals(View.GONE, children.getVisibility());
        assertFalse(bold(title));
        // Entry 0 is a leaf, so a tap opens its collection at once.
        tree.getChildAt(0).performClick();
        assertEquals("bags", opened().getStringExtra("collectionId"));
    }

    @Test
    public void collectionLinkOpensItsResultsOverHome() throws Exception {
        // A collection link makes home open that collection's results straight away, while all
        // twelve addons are still built.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://demo-store.example/collections/sale")));
        Intent i = opened();
        assertEquals(SearchResultsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("sale", i.getStringExtra("collectionId"));
        assertEquals(12, addons.getChildCount());
    }

    @Test
    public void sliderTurnsThroughItsPagesWhileShown() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        View slider = addons.getChildAt(0);
        ViewPager pages = (ViewPager) slider.findViewById(R.id.viewpager_image_slider);
        List<Integer> shown = new ArrayList<>();
        // Sampled every 3 s of main-looper time, the current page reads 0, 1, 2 and then 0 again.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            shown.add(pages.getCurrentItem());
        }
        assertEquals("[0, 1, 2, 0]", shown.toString()); // three slides, then round again
        // Once detached the slider stops turning: six seconds pass and the page stays at 0.
        addons.removeView(slider);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, pages.getCurrentItem());
        // Reattached, it turns again, reaching page 1 after 3 s.
        addons.addView(slider, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void recycledProductRowReportsOneTapForItsSection() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // An addon config made by hand: type 11, an empty style and a centred bold header of size
        // 16.
        AddonConfig rowAddon = new AddonConfig();
        rowAddon.setType(11);
        rowAddon.setConfig(new JSONObject("{style:{}, header:{headerType:'centre', fontSize:'16', fontType:'bold'}}"));
        List<Section> sections = new ArrayList<>();
        // Two sections of one product each, so section 1 is "Kitchen".
        for (String title : new String[]{"Bags", "Kitchen"}) {
            Product product = new Product();
            product.setName(title + " pick");
            product.setPrice(100f);
            Section section = new Section();
            section.setTitle(title);
            section.setProducts(Arrays.asList(product));
            sections.add(section);
        }
        FeaturedProductsAdapter adapter = new FeaturedProductsAdapter(home);
        adapter.setData(sections, rowAddon, 2);
        final List<String> taps = new ArrayList<>();
        adapter.setListener(new FeaturedProductsAdapter.FeaturedItemListener() {
            public void onItemClicked(int section, int child) { taps.add(section + "/" + child); }
            public void onProductClicked(int section, Product product) {}
            public void onItemLongClicked(int section, int child) {}
            public void onItemSelected(int section, int child) {}
        });
        // A row view made for the first section, shown again for the second as a list recycles it.
        View row = adapter.getView(1, adapter.getView(0, null, addons), addons);
        // Measuring at 400 px wide and laying out gives the card list real child bounds, so the
        // touch at (10, 10) lands on its first card.
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        row.layout(0, 0, 400, row.getMeasuredHeight());
        RecyclerView cards = (RecyclerView) row.findViewById(R.id.featured_twowayview);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap.
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The tap is reported once, for section 1, the section the row was last bound to, and not
        // for section 0.
        assertEquals("[1/0]", taps.toString());
    }
}
