/*
 * Shows a list of image rows in a RecyclerView, one row per ContactItem. setData stores the items
 * and reads padding values from a JSON settings object. Each row inflates template_images, sizes
 * its AspectRatioImageView to the item's aspect ratio, loads the item's image URL through Picasso
 * with a placeholder, and adds a bottom padding of twice the configured padding.
 */
package com.qualaro.widget.verticallist.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.apptuse.app73923643.R;
import com.squareup.picasso.Picasso;
import com.qualaro.core.ContactItem;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.widget.other.AspectRatioImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageListAdapter extends RecyclerView.Adapter{

    private List<ContactItem> items = new ArrayList<>();
    private int position;
    private int padding;
    private double aspectRatio;
    private boolean showTopBottomPadding;


    /**
     * The list is kept by reference and no change is signalled here, so the caller must call
     * notifyDataSetChanged afterwards, as VerticalList does.
     */
    public void setData(List<ContactItem> items,JSONObject settings,int position)
    {
        this.items = items;
        this.position = position;
        readSettings(settings);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.buildViewHolder(parent, viewType);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((ImageViewHolder)holder, position);
    }

    Context context;
    public ImageListAdapter(Context context) {
        this.context = context;
    }

    public ImageViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_images, parent, false);
        return new ImageViewHolder(v);
    }

    /**
     * Any exception, such as a position outside the list, is printed and the row keeps whatever
     * the recycled holder last showed.
     */
    public void bindItem(ImageViewHolder holder, int position) {


        try {
            ContactItem item = items.get(position);

            // The shared aspectRatio field is overwritten for every bound row, so it only ever
            // holds the last item's value.
            aspectRatio = item.getAspectRatio();
            holder.image.setAspectRatioEnabled(true);
            holder.image.setAspectRatio((float) aspectRatio);

            Picasso.with(context).load(item.getImageUrl()).placeholder(ActivityHelper.getPlaceholderImage()).into(holder.image);

            int p = dpToPx(padding);

            // Only the bottom edge is padded, with twice the padding; 8 dp at density 2.0 gives p
            // = 16 and 32 px of bottom padding.
            holder.image.setPadding(0, 0, 0, p*2);

        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }



    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 10 dp at density 2.625 gives
     * 26.75, stored as 26. Uses the system display metrics, not the adapter's context.
     */
    public static int dpToPx(int dp) {
        return (int) (Resources.getSystem().getDisplayMetrics().density * dp + 0.5F);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        AspectRatioImageView image;
        FrameLayout bannerLayout;


        public ImageViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.imgDisplay);
            this.bannerLayout = view.findViewById(R.id.bannerLayout);
        }


    }


    /**
     * getInt runs first, so a missing or non-integer "padding" also skips reading
     * "showTopBottomPadding", and both fields keep their earlier values.
     */
    private void readSettings(JSONObject settings) {

        try {
            this.padding = settings.getInt("padding");
            this.showTopBottomPadding = settings.getBoolean("showTopBottomPadding");

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }


}
