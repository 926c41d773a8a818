/*
 * Pager adapter for a product's images: one page per URL in getImageUrls(), or a single page from
 * getImageUrl() when that list is null. Each page is a zoomable PhotoView; tapping it stores the
 * product in AppState and opens ImageZoomActivity.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.apptuse.app73923643.R;
import com.squareup.picasso.Picasso;
import com.qualaro.core.AppState;
import com.qualaro.core.Product;
import com.qualaro.robin.activity.ImageZoomActivity;
import com.qualaro.utils.ActivityHelper;

import uk.co.senab.photoview.PhotoView;

public class ImageZoomPagerAdapter extends PagerAdapter {

    Context context;
    Product product;
    LayoutInflater inflater;

    public ImageZoomPagerAdapter(Context context, Product product) {
        this.context = context;
        this.product = product;
    }

    @Override
    public int getCount() {
        // A null list still gives one page, which instantiateItem fills from the single image URL.
        return product.getImageUrls() != null ? product.getImageUrls().size() : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast expects the template's root to be a RelativeLayout; destroyItem makes the same
        // cast.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The inflater is fetched again for every page.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.template_zoom_image, container, false);

        PhotoView photoView = view.findViewById(R.id.product_image);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ImageZoomActivity.class);
                // ImageZoomActivity gets the product through AppState, not through intent extras.
                AppState.setProduct(product);
                context.startActivity(intent);
            }
        });
        try {
            if (product.getImageUrls() != null) {
                // The element is cast to String, so getImageUrls() must hold strings; the
                // placeholder also stands in when loading fails.
                Picasso.with(context)
                        .load((String) product.getImageUrls().get(position))
                        .placeholder(ActivityHelper.getPlaceholderImage())
                        .error(ActivityHelper.getPlaceholderImage())
                        .into(photoView);
            } else {
                // Only the placeholder is set here, shown while loading; no error image is given.
                Picasso.with(context).load(product.getImageUrl())
                        .placeholder(ActivityHelper.getPlaceholderImage())
                        .into(photoView);
            }
        } catch (Exception e) {
            // Any load failure is printed, and the page is still added and returned below.
            e.printStackTrace();
        }
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
