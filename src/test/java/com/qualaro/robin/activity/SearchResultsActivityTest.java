/*
 * Exercises the product grid opened from a search link, a collection or a keyword. Each test opens
 * the screen through open, which also waits for loading to finish, and then reads the products
 * shown and the sort and filter screens. A sort choice or an applied filter causes a refetch, so
 * loaded must run again before shown is read. Flags, currency and filter labels are static
 * AppState, so they are set afresh before each test, and the tests that change them rely on that
 * reset.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.qualaro.AppRun;
import com.qualaro.core.AppState;
import com.qualaro.core.FilterFacet;
import com.qualaro.core.Product;
import com.qualaro.widget.gridview.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {
    SearchResultsActivity results;
    GridView grid;

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        AppState.sortFilterEnabled = true;
        AppState.smartSearchEnabled = true; // asks for facets
        AppState.setCurrencySymbol("Rs");
        // Maps facet keys to the group titles the filter screen shows, which gives "Price Maker
        // Type" below; the Rs symbol set above prefixes each price range.
        AppState.labels = new JSONObject("{filter:{mapping:{price:'Price',vendor:'Maker',product_type:'Type'}}}");
    }

    /** As HomeActivity opens a collection. */
    void openCollection(String id, String title) throws Exception {
        // The collection id and title go in as extras.
        open(new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
                .putExtra("collectionId", id).putExtra("toolbarTitle", title));
    }

    /**
     * The grid is looked up after launch, and loaded waits for the first fetch, so callers always
     * see a filled or empty grid.
     */
    void open(Intent intent) throws Exception {
        results = AppRun.launch(intent);
        grid = (GridView) results.findViewById(R.id.product_grid);
        loaded();
    }

    /**
     * Polls until the progress bar is no longer visible, which marks the end of a fetch; the view
     * is looked up from the current results screen, so open must have run first.
     */
    void loaded() throws Exception {
        final View progress = results.findViewById(R.id.progress_bar);
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() { return progress.getVisibility() != View.VISIBLE; }
        });
    }

    /**
     * Lists each product as its name and rounded price, e.g. 249f gives "Enamel Mug 249"; it reads
     * the adapter, so off-screen items count too.
     */
    List<String> shown() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Product p = (Product) grid.getAdapter().getItem(i);
            out.add(p.getName() + " " + Math.round(p.getPrice()));
        }
        return out;
    }

    /**
     * Builds a fresh row view for the position and reads one TextView from it, so no scrolling or
     * layout is needed.
     */
    String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    public void searchLinkShowsResultsAndTapOpensProduct() throws Exception {
        // The link goes through the splash, which opens the results with the keyword Ba; the
        // toolbar title shows that keyword.
        open(AppRun.launchApp(new Intent(Intent.ACTION_VIEW, Uri.parse("http://demo-store.example/search?q=Ba"))));
        assertEquals("Ba", ((TextView) results.findViewById(R.id.text_view_toolbar_title)).getText().toString());
        assertEquals(Arrays.asList("Canvas Tote Bag 499", "Travel Backpack 2499", "Bamboo Cutting Board 599"), shown());
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Laid out at a phone's size, every card has a height and starts inside the grid.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) assertTrue(grid.getChildAt(i).getHeight() > 0 && grid.getChildAt(i).getTop() < grid.getHeight());
        // Tapping the first card, the tote with id 101, starts the product details screen with
        // that id.
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent next = shadowOf(results).getNextStartedActivity();
        assertEquals(KartRocketProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("productId"));
    }

    @Test
    public void sortChoiceRefetchesInItsOrderAndIsMarked() throws Exception {
        openCollection("living", "Living");
        assertEquals(Arrays.asList("Enamel Mug 249", "Bamboo Cutting Board 599", "Ceramic Teapot 1299",
                "Dotted Notebook 199", "Fountain Pen 1499", "Desk Organiser 649"), shown());
        // The sort dialog is the latest one shown, and its list is read row by row.
        results.findViewById(R.id.sort_button).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Price: High to Low", row(options, 2, R.id.sort_params_textview));
        // Choosing "Price: High to Low" refetches, so loaded must run before shown.
        options.performItemClick(null, 2, 2);
        loaded();
        // The same six products come back, ordered by price from 1499 down to 199.
        assertEquals(Arrays.asList("Fountain Pen 1499", "Ceramic Teapot 1299", "Desk Organiser 649",
                "Bamboo Cutting Board 599", "Enamel Mug 249", "Dotted Notebook 199"), shown());

        results.findViewById(R.id.sort_button).performClick();
        options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        TextView chosen = (TextView) options.getAdapter().getView(2, null, options).findViewById(R.id.sort_params_textview);
        TextView other = (TextView) options.getAdapter().getView(0, null, options).findViewById(R.id.sort_params_textview);
        // The choice in force is drawn bold and the others normal, so reopening the dialog shows
        // which sort applies.
        assertEquals(Typeface.BOLD, chosen.getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, other.getTypeface().getStyle());
    }

    @Test
    public void filtersFromFacetsReachTheRequestAndClearRemovesThem() throws Exception {
        openCollection("living", "Living");
        results.findViewById(R.id.filter_button).performClick();
        // The request intent is kept so that the filter's result can be handed back to this screen
        // below.
        Intent request = shadowOf(results).getNextStartedActivityForResult().intent;
        FilterActivity filter = AppRun.launch(request);
        ListView groups = (ListView) filter.findViewById(R.id.filter_title_listview);
        ListView values = (ListView) filter.findViewById(R.id.filter_value_listview);
        assertEquals("Price Maker Type", row(groups, 0, R.id.filter_title) + " " + row(groups, 1, R.id.filter_title)
                + " " + row(groups, 2, R.id.filter_title));
        // living: 249, 599, 799 (out of stock), 1299, 199, 1499, 649
        assertEquals("Below Rs500 (2)", row(values, 0, R.id.tv_filter_value));
        // Below Rs500 counts 249 and 199; this range counts 599, 799 and 649, including the 799
        // item even though it is out of stock and not in the grid.
        assertEquals("Rs500 - Rs1000 (3)", row(values, 1, R.id.tv_filter_value));
        // Row 3 is the top range, and no price in living reaches 2000.
        assertEquals("Above Rs2000 (0)", row(values, 3, R.id.tv_filter_value));
        values.getAdapter().getView(0, null, values).findViewById(R.id.filter_value_checkbox).performClick();
        // Choosing group 1 switches the value list to the Maker facet.
        groups.performItemClick(null, 1, 1);
        assertEquals("Maker Three (3)", row(values, 0, R.id.tv_filter_value));
        values.getAdapter().getView(0, null, values).findViewById(R.id.filter_value_checkbox).performClick();
        filter.findViewById(R.id.apply_button).performClick();
        assertTrue(filter.isFinishing());
        Intent result = shadowOf(filter).getResultIntent();
        JSONObject chosen = new JSONObject(result.getStringExtra("filter"));
        // The checked price range is sent as its bounds, 0 to 500.
        assertEquals("[{\"start\":0,\"end\":500}]", chosen.getJSONArray("price").toString());
        assertEquals("[\"Maker Three\"]", chosen.getJSONArray("vendor").toString());
        // Hands the result back as the system would, which triggers the refetch.
        shadowOf(results).receiveResult(request, Activity.RESULT_OK, result);
        loaded();
        // Of the two items under 500, only the 249 mug is by Maker Three, so a single product
        // remains.
        assertEquals(Arrays.asList("Enamel Mug 249"), shown());

        // The facets and their checks stay for the filtered list; Clear then Apply sends no filter.
        results.findViewById(R.id.filter_button).performClick();
        request = shadowOf(results).getNextStartedActivityForResult().intent;
        filter = AppRun.launch(request);
        values = (ListView) filter.findViewById(R.id.filter_value_listview);
        AppState.labels = null; // labels not loaded: a group shows its facet's own name
        assertEquals("vendor", row((ListView) filter.findViewById(R.id.filter_title_listview), 1, R.id.filter_title));
        // The earlier check survives reopening, so the facets are kept and not rebuilt.
        assertTrue(((CheckBox) values.getAdapter().getView(0, null, values).findViewById(R.id.filter_value_checkbox)).isChecked());
        filter.findViewById(R.id.clear_button).performClick();
        assertFalse(((CheckBox) values.getAdapter().getView(0, null, values).findViewById(R.id.filter_value_checkbox)).isChecked());
        filter.findViewById(R.id.apply_button).performClick();
        result = shadowOf(filter).getResultIntent();
        // With nothing checked, Apply returns no filter.
        assertEquals("", result.getStringExtra("filter"));
        shadowOf(results).receiveResult(request, Activity.RESULT_OK, result);
        loaded();
        // All six products in the grid return, the same list as before filtering.
        assertEquals(6, shown().size());
    }

    @Test
    public void flagsOffHideSortFilterAndEarlierFacets() throws Exception {
        AppState.smartSearchEnabled = false;
        // A leftover facet list, which opening with smart search off must clear.
        FilterActivity.filterFacets = new ArrayList<>(Arrays.asList(new FilterFacet()));
        openCollection("bags", "Bags");
        // bags holds three products.
        assertEquals(3, shown().size());
        assertEquals(View.VISIBLE, results.findViewById(R.id.sort_filter_layout).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.filter_button).getVisibility());
        assertNull(FilterActivity.filterFacets);

        AppState.sortFilterEnabled = false;
        openCollection("bags", "Bags");
        // With sort and filter off, the whole bar is hidden, not just the filter button.
        assertEquals(View.GONE, results.findViewById(R.id.sort_filter_layout).getVisibility());
    }

    @Test
    public void noMatchShowsTheMessageInsteadOfTheGrid() throws Exception {
        // No product matches zzzz.
        open(new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
                .putExtra("keyword", "zzzz").putExtra("toolbarTitle", "zzzz"));
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, results.findViewById(R.id.no_results_textview).getVisibility());
    }
}
