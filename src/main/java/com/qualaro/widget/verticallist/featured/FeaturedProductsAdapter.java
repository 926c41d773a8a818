/*
 * Builds one row per product section for a vertical list: each row shows an optional header styled
 * from the header config, then the section's products either in a fixed-column grid (display type
 * 2) or in a horizontal recycler (display type 11). setData must run before getView, because
 * getView reads the sections, cached display type, span count and settings that setData stores.
 * Clicks from the grid or recycler go to the FeaturedItemListener with the row's section index
 * added as the first argument. Rows are recycled through a holder kept in each view's tag.
 */
package com.qualaro.widget.verticallist.featured;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.apptuse.app73923643.R;
import com.qualaro.core.AddonConfig;
import com.qualaro.core.ContactItem;
import com.qualaro.core.Product;
import com.qualaro.core.Section;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.widget.gridview.GridView;
import com.qualaro.widget.horizontalview.HorizontalRecyclerView;
import com.qualaro.widget.horizontalview.RecyclerItemTouchListener;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * This class inflates the respective views from the resource files.
 */
public class FeaturedProductsAdapter extends BaseAdapter {
    private List<Section> sections;
    private Context context;
    private List<ContactItem> entries;
    private LayoutInflater inflater;
    /**
     * Holder for the row most recently bound; getView reassigns it on every call, so it only has
     * meaning inside one getView pass.
     */
    private FeaturedViewHolder holder;
    /**
     * Copied from the settings in setData; it selects the grid or the recycler layout in getView,
     * and any other value leaves both untouched.
     */
    private Integer displayType;
    private FeaturedItemListener listener;
    private AddonConfig settings;
    /**
     * Span count passed to the horizontal recycler for display type 11; the grid path does not use
     * it.
     */
    private int spanCount;

    /**
     * Listener which gets invoked on item click from the underlying item views. ie. the underlying gridviews/two way views.
     */
    public interface FeaturedItemListener {
        public void onItemClicked(int featuredGroupPosition, int featuredChildPosition);

        public void onProductClicked(int featuredGroupPosition, Product product);

        public void onItemLongClicked(int featuredGroupPosition, int childPosition);

        public void onItemSelected(int featuredGroupPosition, int childPosition);
    }

    public FeaturedProductsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        entries = new ArrayList<>();
        sections = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // Every child lookup is cached in the holder here, so recycled rows skip findViewById
            // on later binds.
            view = inflater.inflate(R.layout.template_featured_products, null);
            holder = new FeaturedViewHolder();
            holder.gridView = view.findViewById(R.id.featured_gridview);
            holder.title = view.findViewById(R.id.featured_title);
            holder.container = view.findViewById(R.id.container_layout);
            holder.leftTitle = view.findViewById(R.id.featured_title_left);
            holder.recyclerView = view.findViewById(R.id.featured_twowayview);
            holder.line = view.findViewById(R.id.bg_line);
            view.setTag(holder);
        } else {
            holder = (FeaturedViewHolder) view.getTag();
        }
        Section section = sections.get(position);
        try {
            // A section with an empty title or no products gets no header at all. Otherwise
            // headerType picks the style, and an unrecognised headerType leaves the visibilities
            // as the recycled row had them.
            if (section.getTitle().length() == 0 || section.getProducts().size() == 0) {
                holder.leftTitle.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);

                // header style - left
            } else {

                if (settings.getHeaderConfig().getString("headerType").equals("left")) {
                    holder.leftTitle.setVisibility(View.VISIBLE);
                    holder.title.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);

                    holder.leftTitle.setText(section.getTitle());
                    // fontSize is stored as a string in the header config and parsed here, so "18"
                    // gives a text size of 18.
                    holder.leftTitle.setTextSize(Integer.parseInt(settings.getHeaderConfig().getString("fontSize")));
                    holder.leftTitle.setTypeface(Typeface.DEFAULT);
                    if (settings.getHeaderConfig().getString("fontType").equals("bold")) {
                        holder.leftTitle.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    holder.leftTitle.setTextColor(context.getResources().getColor(R.color.primary_text_color));

                    // header style - default
                } else if (settings.getHeaderConfig().getString("headerType").equals("default")) {
                    holder.leftTitle.setVisibility(View.GONE);
                    holder.line.setVisibility(View.VISIBLE);
                    holder.title.setVisibility(View.VISIBLE);

                    // header style - centre
                } else if (settings.getHeaderConfig().getString("headerType").equals("centre")) {
                    holder.leftTitle.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                    holder.title.setVisibility(View.VISIBLE);
                }

                // The centred title's text, size and weight are set for every header type,
                // including left, where it stays hidden, so switching headerType needs no extra
                // binding.
                holder.title.setText(section.getTitle());
                holder.title.setTextSize(Integer.parseInt(settings.getHeaderConfig().getString("fontSize")));
                holder.title.setTypeface(Typeface.DEFAULT);
                if (settings.getHeaderConfig().getString("fontType").equals("bold")) {
                    holder.title.setTypeface(Typeface.DEFAULT_BOLD);
                }

                holder.title.setTextColor(context.getResources().getColor(R.color.primary_text_color));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        boolean showDiscount = true;
        Integer nameLineCount = 1;
        boolean showMrp = true;
        // Defaults used when the style config lacks a key: discount and MRP shown, one name line,
        // image height 200.
        Integer imageHeight = 200;// default
        try {

            // showMrp is read only when showDiscount exists. If showDiscount is present but
            // showMrp is not, getBoolean throws: showDiscount keeps its configured value, showMrp
            // stays true, and the nameLineCount and imageHeight reads are skipped.
            if (settings.getStyleConfig().has("showDiscount")) {
                showDiscount = settings.getStyleConfig().getBoolean("showDiscount");
                showMrp = settings.getStyleConfig().getBoolean("showMrp");

            } else {
                showDiscount = true;
                showMrp = true;
            }
            if (settings.getStyleConfig().has("nameLineCount"))
                nameLineCount = settings.getStyleConfig().getInt("nameLineCount");
            if (settings.getStyleConfig().has("imageHeight"))
                imageHeight = settings.getStyleConfig().getInt("imageHeight");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // displayType is an Integer, so these comparisons unbox it; any value other than 2 or 11
        // leaves the product area unbound.
        if (displayType == 2) {
            holder.recyclerView.setVisibility(View.GONE);
            try {

                holder.container.setBackgroundColor(Color.parseColor(settings.getStyleConfig().getString("bgColor")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Grid width is 4 columns on tablets and 2 on phones.
            if (ActivityHelper.isTablet(context))
                holder.gridView.numColumns = 4;
            else
                holder.gridView.numColumns = 2;
            holder.gridView.setVisibilityFlags(showDiscount, showMrp, nameLineCount, imageHeight);
            holder.gridView.setItems(section.getProducts(), "Grid");
            // Each callback captures this call's position, so grid events report the section index
            // along with the child index. Viewed items are forwarded as onItemLongClicked, toggled
            // products as onProductClicked and buy actions as onItemSelected, while removal is
            // ignored.
            holder.gridView.setOnItemClickedListener(new GridView.ItemActionListener() {
                @Override
                public void onItemViewed(int childPosition) {
                    listener.onItemLongClicked(position, childPosition);
                }

                @Override
                public void onItemToggled(Product product, boolean checked) {
                    listener.onProductClicked(position, product);
                }

                @Override
                public void onItemBuy(int childPosition) {
                    listener.onItemSelected(position, childPosition);
                }

                @Override
                public void onItemRemoved(int position) {

                }

                @Override
                public void onItemClick(int childPosition) {
                    listener.onItemClicked(position, childPosition);
                }
            });
        } else if (displayType == 11) {
            holder.gridView.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            // spanCount from setData sets the span of the horizontal list; the discount and MRP
            // flags are the same ones the grid path uses.
            holder.recyclerView.setItems(section.getProducts(), spanCount, showDiscount, showMrp);
            holder.recyclerView.setHasFixedSize(true);
            // A recycled view drops the tap listener of the section it showed before.
            holder.recyclerView.removeOnItemTouchListener(holder.touchListener);
            // The listener is kept in the holder so the next bind of this view can find and remove
            // it. Only plain taps are forwarded, as onItemClicked.
            holder.touchListener = new RecyclerItemTouchListener(context, new RecyclerItemTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int childPosition) {
                    listener.onItemClicked(position, childPosition);
                }
            });
            holder.recyclerView.addOnItemTouchListener(holder.touchListener);
        }

        return view;
    }

    /**
     * Replaces the section list by reference and caches the display type. It does not call
     * notifyDataSetChanged, so callers do that themselves.
     */
    public void setData(List<Section> sections, AddonConfig settings, int spanCount) {
        this.sections = sections;
        displayType = settings.getDisplayType();
        this.settings = settings;
        this.spanCount = spanCount;
    }

    public void setListener(FeaturedItemListener listener) {
        this.listener = listener;
    }

    /**
     * Views looked up once per inflated row and reused across binds; touchListener is the only
     * field that carries state from one bind to the next.
     */
    static class FeaturedViewHolder {
        FrameLayout container;
        GridView gridView;
        FontTextView title;
        HorizontalRecyclerView recyclerView;
        RecyclerItemTouchListener touchListener;
        FontTextView leftTitle;
        View line;
    }
}
