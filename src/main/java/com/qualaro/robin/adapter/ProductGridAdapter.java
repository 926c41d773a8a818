/*
 * Fills one grid cell per product with its name and a Picasso-loaded image, using the same
 * placeholder while loading and on failure. Cells are recycled through a view holder stored in the
 * view tag, so each call only rebinds the text and the image. The product list comes from
 * setProducts, which must run before the grid asks for its count.
 */
package com.qualaro.robin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.apptuse.app73923643.R;
import com.squareup.picasso.Picasso;
import com.qualaro.core.Product;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.widget.other.FontTextView;

import java.util.HashMap;
import java.util.List;

/**
 * Grid showing each product's name as text and its image.
 */
public class ProductGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Product> products;
    HashMap<String, Integer> indexByName;

    public ProductGridAdapter(Context context, Activity activity) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        indexByName = new HashMap<>();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductViewHolder productViewHolder;

        // Only a new cell inflates the layout and finds its views; the holder keeps them for every
        // later reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_favorite1, null);
            productViewHolder = new ProductViewHolder();
            productViewHolder.textView = convertView.findViewById(R.id.product_text);
            productViewHolder.imageView = convertView.findViewById(R.id.product_image);
            productViewHolder.parentLayout = convertView.findViewById(R.id.parent);
            convertView.setTag(productViewHolder);
        } else {
            productViewHolder = (ProductViewHolder) convertView.getTag();
        }

        final Product product = products.get(position);
        productViewHolder.textView.setText(product.getName());
        // Loading into the holder's ImageView replaces any request still pending for that view, so
        // a recycled cell ends up with the image of the product it now shows.
        Picasso.with(context).load(product.getImageUrl())
                .placeholder(ActivityHelper.getPlaceholder())
                .error(ActivityHelper.getPlaceholder())
                .into(productViewHolder.imageView);

        return convertView;
    }

    /**
     * Keeps the list by reference and does not notify the grid, so the caller has to trigger the
     * redraw.
     */
    public void setProducts(List<Product> products) {
        this.products = products;

    }

    static class ProductViewHolder {
        FontTextView textView;
        ImageView imageView;
        FrameLayout parentLayout;
    }
}
