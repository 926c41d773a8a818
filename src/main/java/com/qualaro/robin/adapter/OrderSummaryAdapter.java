/*
 * Renders one row per product with a running number, the name, the cart quantity and a price that
 * includes the app-wide extra charge. Rows are recycled through a view holder kept in the view
 * tag. setProducts must be called before the list asks for rows, and the adapter does not refresh
 * its view by itself.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.apptuse.app73923643.R;
import com.qualaro.core.AppState;
import com.qualaro.core.Product;
import com.qualaro.widget.other.FontTextView;

import java.util.List;

/**
 * Order summary rows showing a serial number, name, quantity and price for each product.
 */
public class OrderSummaryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Product> products;

    public OrderSummaryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderItemViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_order_summary, null);
            viewHolder = new OrderItemViewHolder();
            viewHolder.serialView = convertView.findViewById(R.id.serial_number_textview);
            viewHolder.nameView = convertView.findViewById(R.id.item_name_textview);
            viewHolder.quantityView = convertView.findViewById(R.id.item_quantity_textview);
            viewHolder.priceView = convertView.findViewById(R.id.item_price_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderItemViewHolder) convertView.getTag();
        }

        final Product product = products.get(position);
        // The number shown is one-based: position 0 shows "1.".
        viewHolder.serialView.setText((position + 1) + ".");
        viewHolder.nameView.setText(product.getName());
        // The extra charge from AppState is added to each row's unit price, not multiplied by
        // quantity; for a price of 100 and a charge of 20, the text is the symbol followed by "
        // 120.00".
        viewHolder.priceView.setText(AppState.getCurrencySymbol() + String.format(" %.2f", product.getPrice() + AppState.getExtraCharge()));
        // The cart count is shown through toString, so it must not be null.
        viewHolder.quantityView.setText(product.getCartCount().toString());

        return convertView;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    static class OrderItemViewHolder {
        FontTextView serialView;
        FontTextView nameView;
        FontTextView quantityView;
        FontTextView priceView;
    }
}
