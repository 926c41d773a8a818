/*
 * Loads a product list on creation and reloads it whenever the sort option changes or
 * FilterActivity returns a filter. Every load is a ProductsLoadTask that reads the keyword,
 * collectionId, sort and filter fields at the time it runs, and a keyword, when present, wins over
 * collectionId. FilterActivity.filterFacets is static state shared with FilterActivity: cleared on
 * creation, set while parsing, and read after each load to decide whether the filter button shows.
 * products is replaced after each load and is what grid taps index.
 */
package com.qualaro.robin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.apptuse.app73923643.R;
import com.qualaro.core.AppState;
import com.qualaro.core.Product;
import com.qualaro.robin.adapter.SortByAdapter;
import com.qualaro.robin.api.ProductApi;
import com.qualaro.robin.database.AddressDbHelper;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.widget.gridview.GridView;
import com.qualaro.widget.other.FontTextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Products of a search ("keyword") or of a collection ("collectionId"), titled by "toolbarTitle".
 * The list can be sorted, and filtered through FilterActivity when the search sent facets.
 */
public class SearchResultsActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to tell FilterActivity's answer apart.
     */
    static final int FILTER_REQUEST = 1;

    GridView productGrid;
    FontTextView toolbarTitle, noResultsView;
    View progressBar;
    LinearLayout sortFilterLayout;
    Button sortButton, filterButton;
    SortByAdapter sortByAdapter;
    /**
     * Parallel to the sort labels array: the index tapped in the dialog picks the label and the
     * value sent.
     */
    String[] sortValues;
    String keyword, collectionId;
    /**
     * Sent with every fetch: the chosen sort option's value and the filter FilterActivity returned
     * ("" for none).
     */
    String sort, filter = "";
    /**
     * Empty until the first load finishes; grid taps index into it.
     */
    List<Product> products = new ArrayList<>();
    AddressDbHelper database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        productGrid = findViewById(R.id.product_grid);
        noResultsView = findViewById(R.id.no_results_textview);
        progressBar = findViewById(R.id.progress_bar);
        sortFilterLayout = findViewById(R.id.sort_filter_layout);
        sortButton = findViewById(R.id.sort_button);
        filterButton = findViewById(R.id.filter_button);
        database = new AddressDbHelper(this);

        keyword = getIntent().getStringExtra("keyword");
        collectionId = getIntent().getStringExtra("collectionId");
        ActivityHelper.setupBackToolbar(this);
        toolbarTitle = findViewById(R.id.text_view_toolbar_title);
        toolbarTitle.setText(getIntent().getStringExtra("toolbarTitle"));

        // Facets of an earlier search must not offer filters for this one.
        FilterActivity.filterFacets = null;
        // The sort and filter bar shows only when the AppState flag allows it.
        sortFilterLayout.setVisibility(AppState.sortFilterEnabled ? View.VISIBLE : View.GONE);

        sortValues = getResources().getStringArray(R.array.screens_sort_values);
        // The first value is the default sort until the user picks another.
        sort = sortValues[0];
        sortByAdapter = new SortByAdapter(this);
        sortByAdapter.setItems(Arrays.asList(getResources().getStringArray(R.array.screens_sort_labels)));

        productGrid.setCurrency(AppState.getCurrencySymbol());
        productGrid.setOnItemClickedListener(new GridView.ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(SearchResultsActivity.this, KartRocketProductDetailsActivity.class);
                // position indexes the list from the latest load, which onPostExecute assigns
                // before it hands the list to the grid.
                intent.putExtra("productId", products.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onItemToggled(Product entity, boolean checked) {
            }

            @Override
            public void onItemViewed(int position) {
            }

            @Override
            public void onItemBuy(int position) {
            }

            @Override
            public void onItemRemoved(int position) {
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(SearchResultsActivity.this)
                        .setAdapter(sortByAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The tapped position is marked selected so the dialog shows it
                                // next time; the reload keeps the current filter.
                                sortByAdapter.setSelectedPosition(which);
                                sort = sortValues[which];
                                new ProductsLoadTask().execute();
                            }
                        })
                        .show();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter screen reads the facets from FilterActivity.filterFacets and answers
                // through onActivityResult.
                startActivityForResult(new Intent(SearchResultsActivity.this, FilterActivity.class), FILTER_REQUEST);
            }
        });

        new ProductsLoadTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen keeps the previous filter and does not reload.
        if (requestCode == FILTER_REQUEST && resultCode == RESULT_OK) {
            filter = data.getStringExtra("filter");
            new ProductsLoadTask().execute();
        }
    }

    /**
     * Fetches the first page off the main thread with the current sort and filter; parsing also
     * fills FilterActivity.filterFacets when the answer carries facets.
     */
    public class ProductsLoadTask extends AsyncTask<String, Void, Void> {
        /**
         * Set in the background and read only in onPostExecute, on the main thread.
         */
        List<Product> result;

        @Override
        protected void onPreExecute() {
            // The progress bar shows and the empty-state text hides for the duration of the load.
            progressBar.setVisibility(View.VISIBLE);
            noResultsView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONObject json;
            if (keyword != null) {
                // Only page 1 is fetched, with the current filter and sort.
                json = ProductApi.fetchProductsBySearch(keyword, 1, filter, sort);
            } else {
                json = ProductApi.fetchProductsByCollection(collectionId, 1, filter, sort);
            }
            // A failed fetch (null) parses to an empty list.
            result = ProductApi.parseProductList(json, database);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
            // Each load replaces the list rather than appending, e.g. a new sort shows only the
            // first page in the new order.
            products = result;
            productGrid.setItems(products, "Grid");
            // Either the grid or the no-results text is visible, never both.
            productGrid.setVisibility(products.isEmpty() ? View.GONE : View.VISIBLE);
            noResultsView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
            boolean hasFacets = FilterActivity.filterFacets != null && !FilterActivity.filterFacets.isEmpty();
            // The filter button shows only when the latest parse left facets; since onCreate
            // cleared them, an answer without facets keeps it hidden.
            filterButton.setVisibility(hasFacets ? View.VISIBLE : View.GONE);
        }
    }
}
