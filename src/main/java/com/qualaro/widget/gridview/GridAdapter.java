/*
 * Adapts a list of Product objects to grid cards or list rows, with setItems choosing both the
 * data and the layout mode. Colours, flags and currency come through the setters and are read on
 * every getView. setColors must run before the first bind, because getView dereferences all four
 * colour lists. Cells are recycled through CardViewHolder, and their content is filled by the
 * static bindCard, which HorizontalRecyclerView also uses. Of the listener's callbacks, this
 * adapter calls only onItemClick.
 */
package com.qualaro.widget.gridview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.squareup.picasso.Picasso;
import com.qualaro.core.Product;
import com.qualaro.utils.ActivityHelper;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The product cards behind GridView: image, name, price, the original price struck out and the
 * discount. "List" shows each product as a row, any other view as a grid card. A tap on a card is
 * reported as onItemClick with its position.
 */
public class GridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Product> items = new ArrayList<>();
    /**
     * "List" selects the row layout; any other value, including this default, selects the grid
     * card layout.
     */
    private String view = "Grid";
    private String currency;
    private ItemActionListener listener;
    private ColorStateList textColor, borderColor, strikeoutTextColor, borderBgColor;
    // Defaults are those of FeaturedProductsAdapter's style config.
    private boolean showDiscount = true;
    private boolean showMrp = true;
    /**
     * These are unboxed when bound, so they must not be null by the time getView runs.
     */
    private Integer nameLineCount = 1;
    private Integer imageHeight = 200;

    public interface ItemActionListener {
        public void onItemClick(int position);

        /**
         * This adapter never calls this callback or the three below.
         */
        void onItemToggled(Product entity, boolean checked);

        public void onItemViewed(int position);

        public void onItemBuy(int position);

        public void onItemRemoved(int position);
    }

    /**
     * The currency starts as the app's currency string until setCurrency replaces it.
     */
    public GridAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.currency = context.getResources().getString(R.string.currency);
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    // Grid cards and list rows are inflated from different layouts, so a recycled view is only
    // handed back for the view it was made for.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The mode applies to the whole list, so every position reports the same type. For
        // example, after setItems with "List" each position reports 1, and cached grid cards of
        // type 0 are not reused for it.
        return view.equals("List") ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CardViewHolder holder;
        if (convertView == null) {
            if (view.equals("List")) {
                // Inflating with a null parent ignores the layout root's own layout params.
                convertView = inflater.inflate(R.layout.template_grid_list_row, null);
            } else {
                convertView = inflater.inflate(R.layout.template_grid_card, null);
            }
            holder = new CardViewHolder();
            holder.border = convertView.findViewById(R.id.widget_card_border);
            holder.body = convertView.findViewById(R.id.widget_card_body);
            holder.image = convertView.findViewById(R.id.widget_card_image);
            holder.name = convertView.findViewById(R.id.widget_card_name);
            holder.price = convertView.findViewById(R.id.widget_card_price);
            holder.originalPrice = convertView.findViewById(R.id.widget_card_original_price);
            holder.discount = convertView.findViewById(R.id.widget_card_discount);
            // The holder is stored on the view so that a recycled view skips the findViewById
            // calls.
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }

        Product product = items.get(position);
        // GridView sets the colours when it creates this adapter.
        holder.border.setBackgroundColor(borderColor.getDefaultColor());
        holder.body.setBackgroundColor(borderBgColor.getDefaultColor());
        holder.name.setTextColor(textColor);
        holder.price.setTextColor(textColor);
        holder.originalPrice.setTextColor(strikeoutTextColor);
        if (!view.equals("List")) {
            // Only grid cards get the image height, e.g. 200 dp at density 3 gives 600 px.
            holder.image.getLayoutParams().height = ActivityHelper.dpToPx(imageHeight);
        }
        holder.name.setMaxLines(nameLineCount);

        bindCard(context, product, currency, showMrp, showDiscount, holder.name, holder.price, holder.originalPrice, holder.discount, holder.image);

        // Set on every bind, because a recycled view still carries its previous position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener starts null, so a tap before setItemActionListener throws here.
                listener.onItemClick(position);
            }
        });
        return convertView;
    }

    /**
     * Fills one product card: name, price, the original price struck out and the discount as the
     * flags say, and the image. HorizontalRecyclerView's cards are filled here too.
     */
    public static void bindCard(Context context, Product product, String currency, boolean showMrp, boolean showDiscount,
                                TextView name, TextView price, TextView originalPrice, TextView discount, ImageView image) {
        // Prices print like the product screen: "##.###", e.g. 12.5 gives "12.5".
        java.text.NumberFormat formatter = new DecimalFormat("##.###");
        name.setText(product.getName());
        // The currency is prefixed with no space, and the format drops trailing zeros and keeps at
        // most three decimals, e.g. "$" and 12.50 give "$12.5".
        price.setText(currency + formatter.format(product.getPrice()));

        // No original price, 0 or the selling price itself means no reduction, so neither the
        // original price nor a discount shows.
        Float originalValue = product.getOriginalPrice();
        // For example, an original of 120 with a price of 80 is a reduction, while an original of
        // 80 with a price of 80 is not.
        boolean reduced = originalValue != null && originalValue != 0 && !originalValue.equals(product.getPrice());
        if (reduced && showMrp) {
            originalPrice.setText(currency + formatter.format(originalValue));
            // The strike flag is ORed into the existing paint flags, so the other text flags are
            // kept.
            originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalPrice.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the view's space, so a card without a reduction
            // keeps the same layout as one with it.
            originalPrice.setVisibility(View.INVISIBLE);
        }
        if (reduced && showDiscount) {
            // Rounded up, e.g. 120 down to 80 gives 33.33, shown as 34.
            DecimalFormat df = new DecimalFormat("#");
            df.setRoundingMode(RoundingMode.CEILING);
            Float discountValue = (originalValue - product.getPrice()) * 100 / originalValue;
            // The rounded figure fills the placeholder of the widget_discount_off string.
            discount.setText(context.getResources().getString(R.string.widget_discount_off, df.format(discountValue)));
            discount.setVisibility(View.VISIBLE);
        } else {
            discount.setVisibility(View.INVISIBLE);
        }

        try {
            // An empty image URL makes Picasso throw, and the card keeps no image.
            Picasso.with(context)
                    .load(product.getImageUrl())
                    .placeholder(ActivityHelper.getPlaceholder())
                    .error(ActivityHelper.getPlaceholder())
                    .into(image);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * The list is kept as passed, not copied. The caller must call notifyDataSetChanged.
     */
    public void setItems(List<Product> items, String view) {
        this.items = items;
        // The new mode takes effect from the next getView, together with the matching view type.
        this.view = view;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * textColor is the name and price, strikeoutTextColor the original price, borderColor the
     * card's outline and borderBgColor its background.
     */
    public void setColors(ColorStateList textColor, ColorStateList borderColor, ColorStateList strikeoutTextColor, ColorStateList borderBgColor) {
        // All four must be non-null before the first getView.
        this.textColor = textColor;
        this.borderColor = borderColor;
        this.strikeoutTextColor = strikeoutTextColor;
        this.borderBgColor = borderBgColor;
    }

    /**
     * Whether the discount and the original price show, the name's maximum line count, and the
     * grid card's image height in dp.
     */
    public void setVisibilityFlags(boolean showDiscount, boolean showMrp, Integer nameLineCount, Integer imageHeight) {
        this.showDiscount = showDiscount;
        this.showMrp = showMrp;
        this.nameLineCount = nameLineCount;
        this.imageHeight = imageHeight;
    }

    public void setCurrency(String currency) {
        // Replaces the resource default for later binds; cards already shown keep their text until
        // they are bound again.
        this.currency = currency;
    }

    /**
     * Holds the views found once per inflated cell, so rebinding does not search the layout again.
     */
    static class CardViewHolder {
        View border;
        View body;
        ImageView image;
        TextView name;
        TextView price;
        TextView originalPrice;
        TextView discount;
    }
}
