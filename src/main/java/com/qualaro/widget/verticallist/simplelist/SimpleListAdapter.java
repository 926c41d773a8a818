/*
 * Binds contact items to rows with a name, an optional icon loaded from a URL with Picasso, an
 * optional arrow, and a divider and padding, all sized and toggled from the style config. setData
 * must be called before the list asks for rows, because getView reads the stored settings on every
 * bind.
 */
package com.qualaro.widget.verticallist.simplelist;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apptuse.app73923643.R;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.qualaro.core.AddonConfig;
import com.qualaro.core.ContactItem;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * This is simple adapter class for rendering list items.
 */
public class SimpleListAdapter extends BaseAdapter {
    private List<ContactItem> items;
    private Context context;
    private LayoutInflater inflater;
    private AddonConfig settings;

    public SimpleListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SimpleViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.template_simple_list, null);
            holder = new SimpleViewHolder();
            holder.image = view.findViewById(R.id.quickLink_imageview);
            holder.title = view.findViewById(R.id.tv_name);
            holder.arrow = view.findViewById(R.id.arrow_img);
            holder.layout = view.findViewById(R.id.simple_list_layout);
            holder.divider = view.findViewById(R.id.divider_layout);
            view.setTag(holder);
        } else {
            holder = (SimpleViewHolder) view.getTag();
        }
        ContactItem item = items.get(position);
        try {
            holder.title.setText(item.getName());

            // fontSize is applied in sp and reused for the icon, whose side is fontSize + 5 dp;
            // fontSize 16 gives 21 dp, which at density 2.0 becomes 42 px.
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getStyleConfig().getInt("fontSize"));
            int dp = settings.getStyleConfig().getInt("fontSize") + 5;
            holder.image.getLayoutParams().height = dpToPx(dp);
            holder.image.getLayoutParams().width = dpToPx(dp);

            // A null or empty URL hides the icon; only a non-empty URL shows it and starts a
            // Picasso load into it.
            if (item.getImageUrl() != null) {
                if (item.getImageUrl().length() > 0) {
                    holder.image.setVisibility(View.VISIBLE);
                    Picasso.with(context)
                            .load(item.getImageUrl())
                            .into(holder.image);
                } else {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setVisibility(View.GONE);
            }

            // showArrow is read without a has check, so when it is missing the JSONException skips
            // the divider and padding steps for this row.
            if (settings.getStyleConfig().getBoolean("showArrow")) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }

            if (settings.getStyleConfig().has("showDivider")) {
                // The first row never gets a divider, so dividers appear only between rows. If
                // showDivider is absent, the divider keeps its inflated or recycled visibility.
                if (settings.getStyleConfig().getBoolean("showDivider") && position != 0)
                    holder.divider.setVisibility(View.VISIBLE);
                else
                    holder.divider.setVisibility(View.GONE);
            }

            if (settings.getStyleConfig().has("textPadding")) {
                // The same padding, converted from dp, is applied to all four sides.
                int textPadding = dpToPx(settings.getStyleConfig().getInt("textPadding"));
                holder.layout.setPadding(textPadding, textPadding, textPadding, textPadding);
            }

        } catch (JSONException je) {
            je.printStackTrace();
            Crashlytics.logException(je);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void setData(List<ContactItem> items, AddonConfig settings) {
        this.items = items;
        this.settings = settings;
    }

    /**
     * Uses the system display density and rounds by adding 0.5 before truncating; 10 dp at density
     * 1.5 gives 15.5, truncated to 15 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density) + 0.5F);
        return px;
    }

    static class SimpleViewHolder {
        ImageView image;
        FontTextView title;
        ImageView arrow;
        LinearLayout divider;
        LinearLayout layout;
    }

}
