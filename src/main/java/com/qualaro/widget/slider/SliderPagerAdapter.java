/*
 * Supplies one page per ContactItem to a ViewPager. Each page inflates the slider template, loads
 * the item's image with Picasso behind a placeholder, and pads the clickable frame from the
 * config. A tap runs the item's handleClick and then reports the item to the ItemClickListener.
 * setItems replaces the list and reads the padding settings; the owner must then call
 * notifyDataSetChanged, as SliderLayout does.
 */
package com.qualaro.widget.slider;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.apptuse.app73923643.R;
import com.squareup.picasso.Picasso;
import com.qualaro.core.ContactItem;
import com.qualaro.utils.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderPagerAdapter extends PagerAdapter {
    /**
     * Starts empty, so getCount is 0 before setItems. setItems stores the caller's list itself.
     */
    public List<ContactItem> items;
    Context context;
    private LayoutInflater inflater;
    private JSONObject config;
    private int padding;
    private boolean showTopBottomPadding;
    private PageClickListener pageClickListener;
    private ItemClickListener itemClickListener;

    public SliderPagerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<ContactItem>();

    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page object is the inflated root view, so an identity check is enough. The cast here
        // and in destroyItem requires that root to be a RelativeLayout.
        return view == ((RelativeLayout) o);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.template_slider, container,
                false);
        ImageView imgDisplay = viewLayout.findViewById(R.id.imgDisplay);
        FrameLayout ripple = viewLayout.findViewById(R.id.topproducts_ripple);
        // An error while starting the image load is printed, and the page is still added.
        try {
            Picasso.with(context)
                    .load(items.get(position).getImageUrl())
                    .placeholder(ActivityHelper.getPlaceholder())
                    .into(imgDisplay);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When showTopBottomPadding is true, all four sides are padded; when it is false, only
        // left and right are.
        if (showTopBottomPadding) {
            ripple.setPadding(padding, padding, padding, padding);
        } else {
            ripple.setPadding(padding, 0, padding, 0);
        }

        ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the item up at click time by the position captured when the page was
                // built.
                ContactItem item = items.get(position);
                item.handleClick();
                itemClickListener.onItemClicked(item);
            }
        });

        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
    }

    /**
     * padding is a dp value stored in pixels. A missing padding key throws before
     * showTopBottomPadding is read, so both fields keep their previous values.
     */
    public void setItems(List<ContactItem> items, JSONObject config) {
        this.items = items;
        this.config = config;
        try {
            padding = dpToPx(config.getInt("padding"));
            showTopBottomPadding = config.getBoolean("showTopBottomPadding");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        ((ViewPager) container).removeView((RelativeLayout) o);

    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setPageClickListener(PageClickListener listener) {
        this.pageClickListener = listener;
    }

    /**
     * Rounds half up using the system density. For example, 5 dp at density 2.625 gives 13.125 +
     * 0.5 = 13.625, which truncates to 13 px.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    public interface PageClickListener {
    }

    public interface ItemClickListener {
        public void onItemClicked(ContactItem contactItem);
    }
}
