/*
 * Supplies the row of page indicators for an image slider as a RecyclerView adapter. The owner
 * calls setConfig with the item count and the slider JSON, then setSelectedPosition with the
 * current page, then asks for a rebind. bindIndicator picks an on or off drawable for each
 * position from the indicatorShape and indicatorTheme settings. The list is empty until setConfig
 * gives it a count, and each bind reads the stored config.
 */
package com.qualaro.widget.slider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.apptuse.app73923643.R;
import com.qualaro.utils.ActivityHelper;

import org.json.JSONObject;

public class IndicatorAdapter
        extends RecyclerView.Adapter {


    private Context context;
    /**
     * -1 matches no position. SliderLayout sets it to 0 right after construction.
     */
    private int selectedPosition = -1;
    /**
     * Kept across binds. A theme other than "light" or "dark" leaves it unchanged, so that
     * indicator shows whatever drawable the previous bind chose, or null on the first.
     */
    private Drawable drawable;
    /**
     * 0 until setConfig runs, so no indicators are created before then.
     */
    private int itemCount = 0;
    private JSONObject config;

    public IndicatorAdapter(Context context) {
        this.context = context;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIndicator((IndicatorViewHolder) holder, position);
    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createIndicator(parent, viewType);
    }

    public IndicatorViewHolder createIndicator(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_slider_indicator_circle, viewGroup, false);
        IndicatorViewHolder viewHolder = new IndicatorViewHolder(view);
        return viewHolder;
    }

    /**
     * Both settings must be present; a missing one throws JSONException, which is caught and
     * printed, leaving the holder as it was. A shape other than "rectangle" or "circle" changes
     * nothing. The selected and unselected branches differ only in the on or off drawable.
     */
    public void bindIndicator(IndicatorViewHolder viewHolder, int position) {
        try {
            String shape = config.getString("indicatorShape");
            String color = config.getString("indicatorTheme");


            if (position == selectedPosition) {

                if (shape.equals("rectangle")) {
                    if (color.equals("light")) {
                        drawable = context.getResources().getDrawable(R.drawable.slider_indicator_rect_on);
                    } else if (color.equals("dark")) {
                        drawable = context.getResources().getDrawable(R.drawable.slider_indicator_dark_rect_on);
                    }

                    // A rectangle becomes a 23 by 3 dp bar. The size is written into the current
                    // params, which are copied into MarginLayoutParams to add a 5 dp left margin
                    // and then into RelativeLayout params, which are set on the view.
                    viewHolder.indicatorImage.getLayoutParams().width = ActivityHelper.dpToPx(23);
                    viewHolder.indicatorImage.getLayoutParams().height = ActivityHelper.dpToPx(3);

                    ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(viewHolder.indicatorImage.getLayoutParams());
                    marginLayoutParams.setMargins(ActivityHelper.dpToPx(5), 0, 0, 0);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginLayoutParams);
                    viewHolder.indicatorImage.setLayoutParams(layoutParams);
                    viewHolder.indicatorImage.setImageDrawable(drawable);
                } else if (shape.equals("circle")) {
                    if (color.equals("light")) {
                        drawable = context.getResources().getDrawable(R.drawable.slider_indicator_circle_on);
                    } else if (color.equals("dark")) {
                        drawable = context.getResources().getDrawable(R.drawable.slider_indicator_dark_circle_on);
                    }
                    // A circle keeps its size from the layout; only the drawable changes.
                    viewHolder.indicatorImage.setImageDrawable(drawable);
                }

            } else {

                // The mirror of the selected branch, with the off drawables and the same bar
                // geometry.
                if (shape.equals("rectangle")) {
                    if (color.equals("light")) {
                        drawable = context.getResources().getDrawable(R.drawable.slider_indicator_rect_off);
                    } else if (color.equals("dark")) {
                        drawable = context.getResources().getDrawable(R.drawable.slider_indicator_dark_rect_off);
                    }

                    viewHolder.indicatorImage.getLayoutParams().width = ActivityHelper.dpToPx(23);
                    viewHolder.indicatorImage.getLayoutParams().height = ActivityHelper.dpToPx(3);

                    ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(viewHolder.indicatorImage.getLayoutParams());
                    marginLayoutParams.setMargins(ActivityHelper.dpToPx(5), 0, 0, 0);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginLayoutParams);
                    viewHolder.indicatorImage.setLayoutParams(layoutParams);
                    viewHolder.indicatorImage.setImageDrawable(drawable);
                } else if (shape.equals("circle")) {
                    if (color.equals("light")) {
                        drawable = context.getResources().getDrawable(R.drawable.slider_indicator_circl_off);
                    } else if (color.equals("dark")) {
                        drawable = context.getResources().getDrawable(R.drawable.slider_indicator_dark_circl_off);
                    }
                    viewHolder.indicatorImage.setImageDrawable(drawable);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Only stores the index. The caller must notify the adapter for the indicators to redraw, as
     * SliderLayout does on each page change.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Sets the count and config together. SliderLayout passes the slider's list size, so there is
     * one indicator per page.
     */
    public void setConfig(int count, JSONObject config) {
        this.itemCount = count;
        this.config = config;
    }

    /**
     * Caches the ImageView with id viewpager_indicator from the inflated circle template.
     */
    public static class IndicatorViewHolder extends RecyclerView.ViewHolder {

        ImageView indicatorImage;


        public IndicatorViewHolder(View view) {
            super(view);

            indicatorImage = view.findViewById(R.id.viewpager_indicator);
        }
    }

}
