/*
 * Lays out featured sections as a plain vertical LinearLayout instead of an AdapterView. populate
 * creates a FeaturedProductsAdapter, binds every section to a freshly inflated row and appends
 * each row as a child. Clicks from any row reach the adapter's listener, which relays them
 * unchanged to the FeaturedContainerListener set through setOnItemClickedListener.
 */
package com.qualaro.widget.verticallist.featured;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualaro.core.AddonConfig;
import com.qualaro.core.Product;
import com.qualaro.core.Section;

import java.util.List;

public class FeaturedProductsView extends LinearLayout {

    Context context;
    /**
     * Replaced on every populate call; it only builds the child rows and is never attached as a
     * list adapter.
     */
    FeaturedProductsAdapter adapter;
    private FeaturedContainerListener listener;

    public FeaturedProductsView(Context context) {
        super(context);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setFocusable(false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
    }

    public void populate(List<Section> sections, AddonConfig settings, int spanCount) {
        adapter = new FeaturedProductsAdapter(context);
        adapter.setData(sections, settings, spanCount);
        // The adapter is not attached to any AdapterView, so this notification has no observers;
        // the children below are built directly.
        adapter.notifyDataSetChanged();
        adapter.setListener(new FeaturedProductsAdapter.FeaturedItemListener() {
            @Override
            public void onItemClicked(int featuredGroupPosition, int childPosition) {
                // The container listener is read at click time, so setOnItemClickedListener may be
                // called after populate as long as it runs before the first click.
                listener.onItemClicked(featuredGroupPosition, childPosition);
            }

            @Override
            public void onProductClicked(int featuredGroupPosition, Product product) {
                listener.onProductClicked(featuredGroupPosition, product);
            }

            @Override
            public void onItemLongClicked(int featuredGroupPosition, int childPosition) {
                listener.onItemLongClicked(featuredGroupPosition, childPosition);
            }

            @Override
            public void onItemSelected(int featuredGroupPosition, int childPosition) {
                listener.onItemSelected(featuredGroupPosition, childPosition);
            }

        });
        for (int i = 0; i < sections.size(); i++) {
            // Passing a null convert view inflates a new row for every section, so rows are never
            // recycled here.
            this.addView(adapter.getView(i, null, this));
        }

    }

    public void setOnItemClickedListener(FeaturedContainerListener listener) {
        this.listener = listener;
    }

    /**
     * Listener gets invoked when user clicks on any item in the views present in the container.
     */
    public interface FeaturedContainerListener {
        public void onItemClicked(int featuredGroupPosition, int childPosition);

        public void onProductClicked(int featuredGroupPosition, Product product);

        public void onItemLongClicked(int featuredGroupPosition, int childPosition);

        public void onItemSelected(int featuredGroupPosition, int childPosition);

    }

}
