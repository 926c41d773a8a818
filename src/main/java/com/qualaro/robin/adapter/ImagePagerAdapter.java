/*
 * Builds one ViewPager page per entry of the product's image list, each filled by Picasso from a
 * layout whose root view is cast to RelativeLayout. instantiateItem adds the page to the container
 * and returns that same view as the page key, which isViewFromObject compares by identity and
 * destroyItem removes. Tapping an image stores the product in AppState and opens the zoom screen
 * with only the page position in the intent, so the zoom screen has to get the product from that
 * shared state.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.apptuse.app73923643.R;
import com.squareup.picasso.Picasso;
import com.qualaro.core.AppState;
import com.qualaro.core.Product;
import com.qualaro.robin.activity.ImageZoomActivity;
import com.qualaro.utils.ActivityHelper;

/**
 * Pager with one image page per image URL of the product.
 */
public class ImagePagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * The product supplies the page count and the URLs, and is also what the click handler puts
     * into AppState.
     */
    Product product;

    public ImagePagerAdapter(Context context, Product product) {
        this.context = context;
        this.product = product;
    }

    /**
     * A non-null but empty image list gives zero pages, so the single-URL branch in
     * instantiateItem is reached only when the list is null.
     */
    @Override
    public int getCount() {
        // With no image list there is still one page, which shows product.getImageUrl().
        return product.getImageUrls() != null ? product.getImageUrls().size() : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast matches the root view that instantiateItem returns; giving the layout a root of
        // another type breaks both this check and destroyItem.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.template_multipleimages, container, false);
        ImageView productImageView = view.findViewById(R.id.product_image);
        productImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent zoomImageIntent = new Intent(context, ImageZoomActivity.class);
                AppState.setProduct(product);
                // position is final, so this listener, created for each page, reports the index of
                // its own page.
                zoomImageIntent.putExtra("position", position);
                context.startActivity(zoomImageIntent);
            }
        });
        try {
            // Without an image list the image URL is loaded instead, and no error image is
            // set for it. Load errors are printed and the page is still added.
            if ((product.getImageUrls() != null) && (product.getImageUrls().size() > 0)) {
                Picasso.with(context).load((String) product.getImageUrls().get(position))
                        .placeholder(ActivityHelper.getPlaceholder())
                        .error(ActivityHelper.getPlaceholder())
                        .into(productImageView);
            } else {
                Picasso.with(context).load(product.getImageUrl())
                        .placeholder(ActivityHelper.getPlaceholder())
                        .into(productImageView);
            }
        } catch (Exception e) {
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
