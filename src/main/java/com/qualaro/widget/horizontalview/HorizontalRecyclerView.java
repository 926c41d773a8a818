/*
 * Lays out a list of products as one horizontal row of equal-width cards. Each call to setItems
 * installs a fresh layout manager and CardAdapter and sizes the cards as a fraction of the screen
 * width. The adapter inflates one card per holder and fills it through GridAdapter.bindCard, so
 * these cards show the same fields as GridAdapter's. The currency always comes from the app's
 * resource string.
 */
package com.qualaro.widget.horizontalview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.qualaro.core.Product;
import com.qualaro.widget.gridview.GridAdapter;

import java.util.List;

/**
 * A horizontal row of product cards: image, name, price, and, as the flags say, the original price
 * struck out and the discount. Taps are reported through a RecyclerItemTouchListener that the
 * caller adds.
 */
public class HorizontalRecyclerView extends RecyclerView {

    public HorizontalRecyclerView(Context context) {
        super(context);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * spanCount is the number of cards across the screen's width and must be at least 1. The list
     * is kept as passed.
     */
    public void setItems(List<Product> products, int spanCount, boolean showDiscount, boolean showMrp) {
        // A new manager and adapter replace the old ones on every call, so the row starts again
        // from its first card.
        setLayoutManager(new CustomLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Integer division of the full display width, not the view's own width, e.g. 1080 px with
        // spanCount 3 gives 360-px cards. A spanCount of 0 throws ArithmeticException.
        int cardWidth = getResources().getDisplayMetrics().widthPixels / spanCount;
        setAdapter(new CardAdapter(getContext(), products, cardWidth, showDiscount, showMrp));
    }

    static class CardAdapter extends RecyclerView.Adapter<CardViewHolder> {
        private Context context;
        private List<Product> products;
        private int cardWidth;
        private boolean showDiscount;
        private boolean showMrp;

        CardAdapter(Context context, List<Product> products, int cardWidth, boolean showDiscount, boolean showMrp) {
            this.context = context;
            this.products = products;
            this.cardWidth = cardWidth;
            this.showDiscount = showDiscount;
            this.showMrp = showMrp;
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.template_horizontal_card, parent, false);
            // Inflating with the parent keeps the layout's own params; only the width is then
            // fixed to cardWidth.
            view.getLayoutParams().width = cardWidth;
            return new CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, int position) {
            Product product = products.get(position);
            // The currency is read from resources on every bind and cannot be changed here.
            GridAdapter.bindCard(context, product, context.getResources().getString(R.string.currency), showMrp, showDiscount,
                    holder.name, holder.price, holder.originalPrice, holder.discount, holder.image);
        }

        @Override
        public int getItemCount() {
            // The size is read live from the list kept by reference, so changes to that list show
            // only after the adapter is notified or setItems runs again.
            return products.size();
        }
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        TextView originalPrice;
        TextView discount;

        /**
         * The views are looked up once per holder and reused on every bind.
         */
        CardViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.widget_card_image);
            name = view.findViewById(R.id.widget_card_name);
            price = view.findViewById(R.id.widget_card_price);
            originalPrice = view.findViewById(R.id.widget_card_original_price);
            discount = view.findViewById(R.id.widget_card_discount);
        }
    }
}
