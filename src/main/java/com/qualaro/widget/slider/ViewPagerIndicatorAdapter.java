/*
 * Supplies dark circle page indicators as a RecyclerView adapter. The owner sets the count with
 * setItemCount and the current page with setSelectedPosition, then rebinds. Each position gets the
 * on drawable if it is the selected one and the off drawable otherwise. Unlike IndicatorAdapter,
 * it reads no config, and visibility depends only on how many items there are.
 */
package com.qualaro.widget.slider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.apptuse.app73923643.R;

public class ViewPagerIndicatorAdapter
        extends RecyclerView.Adapter {


    private Context context;
    /**
     * -1 matches no position, so every indicator shows the off drawable until a page is selected.
     */
    private int selectedPosition = -1;
    private int itemCount = 0;

    public ViewPagerIndicatorAdapter(Context context) {
        this.context = context;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIndicator((ViewPagerIndicatorHolder) holder, position);
    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createIndicator(parent, viewType);
    }

    public ViewPagerIndicatorHolder createIndicator(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_viewpager_indicator_circle, viewGroup, false);
        ViewPagerIndicatorHolder viewHolder = new ViewPagerIndicatorHolder(view);
        return viewHolder;
    }

    public void bindIndicator(ViewPagerIndicatorHolder viewHolder, int position) {

        // With more than 6 items every indicator is hidden; with fewer, a recycled one shows again.
        if (itemCount > 6) {
            viewHolder.indicatorImage.setVisibility(View.GONE);
        } else {
            viewHolder.indicatorImage.setVisibility(View.VISIBLE);
        }
        // Both drawables are set on every bind, so a recycled holder never keeps a stale state.
        if (position == selectedPosition) {

            viewHolder.indicatorImage.setImageDrawable(context.getResources().getDrawable(R.drawable.slider_indicator_dark_circle_on));
        } else {
            viewHolder.indicatorImage.setImageDrawable(context.getResources().getDrawable(R.drawable.slider_indicator_dark_circl_off));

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

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Only stores the count; the caller must notify the adapter for the list to change.
     */
    public void setItemCount(int count) {
        this.itemCount = count;
    }


    /**
     * Caches the ImageView with id viewpager_indicator from the inflated circle template.
     */
    public static class ViewPagerIndicatorHolder extends RecyclerView.ViewHolder {

        ImageView indicatorImage;


        public ViewPagerIndicatorHolder(View view) {
            super(view);

            indicatorImage = view.findViewById(R.id.viewpager_indicator);
        }
    }

}
