/*
 * Shows the current product's images full-screen in a swipeable pager, starting at the index given
 * by the "position" extra. The product comes from the shared AppState, not from the intent, so it
 * must be set before this screen opens. Pages shrink as they move away from the centre. The
 * pager's locked flag is saved in the instance bundle and restored on recreation. A horizontal
 * layout manager is set on the indicator list only when the product has more than one image.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.apptuse.app73923643.R;
import com.qualaro.core.AppState;
import com.qualaro.core.Product;
import com.qualaro.robin.adapter.ImageZoomPagerAdapter;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.widget.horizontalview.CustomLinearLayoutManager;
import com.qualaro.widget.other.HackyViewPager;

public class ImageZoomActivity extends AppCompatActivity {

    HackyViewPager pager;
    PagerAdapter adapter;
    Product product;
    Intent intent;
    int position;
    RecyclerView indicatorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);

        intent = getIntent();
        product = AppState.getProduct();
        ActivityHelper.applyTheme(this);
        // Starts at the first image when the extra is absent.
        position = 0;
        if (getIntent() != null)
            position = getIntent().getIntExtra("position", 0);

        pager = findViewById(R.id.viewpager);
        indicatorList = findViewById(R.id.viewpager_indicator_list);
        // scale is 1 minus the page's distance from centre, folded to stay non-negative, which
        // maps to a size between 0.75 and 1: offset 0 gives 1.0, offset 0.5 gives 0.875, offset 1
        // gives 0.75.
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                float scale = Math.abs(Math.abs(position) - 1);
                view.setScaleX((0.75f + scale / 4));
                view.setScaleY((0.75f + scale / 4));
            }
        });
        // Restores the lock state written by onSaveInstanceState; a fresh start leaves the pager's
        // own default.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            pager.setLocked(isLocked);
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupPager();
    }

    /**
     * The adapter must be set before setCurrentItem, because the pager can only move to an index
     * that its adapter holds. Any exception while building is printed and the remaining setup
     * steps in the try are skipped.
     */
    public void setupPager() {
        try {
            adapter = new ImageZoomPagerAdapter(this, product);
            pager.setAdapter(adapter);
            pager.setCurrentItem(position);
            if (this.product.getImageUrls().size() > 1) {
                indicatorList.setVisibility(View.VISIBLE);
                CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this, CustomLinearLayoutManager.HORIZONTAL, false);
                // Auto-measure lets the horizontal list size itself to its items.
                layoutManager.setAutoMeasureEnabled(true);

                indicatorList.setLayoutManager(layoutManager);
            } else
                indicatorList.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        indicatorList.setVisibility(View.VISIBLE);
    }

    /**
     * Guards onSaveInstanceState for the case where the pager has not been looked up yet.
     */
    private boolean hasPager() {
        return pager != null && pager instanceof HackyViewPager;
    }

    protected void onSaveInstanceState(Bundle outState) {
        if (hasPager()) {
            // Written under the same "isLocked" key that onCreate reads back.
            outState.putBoolean("isLocked", pager.isLocked());
        }
        super.onSaveInstanceState(outState);
    }
}
