/*
 * Shows a product's quantity discounts as one text line per tier. For example, quantity 3, the
 * symbol "$" and an amount that prints as 49.99 give "3 or more for $49.99". The currency symbol
 * comes from AppState at the moment each row is drawn, and rows are reused through a view holder
 * stored in the view's tag.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.apptuse.app73923643.R;
import com.qualaro.core.AppState;
import com.qualaro.core.Discount;
import com.qualaro.widget.other.FontTextView;

import java.util.List;

public class DiscountAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Discount> discounts;
    private Context context;

    public DiscountAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // setDiscounts must be called before the list asks for a count, because the list is read
        // without a null check.
        return discounts.size();
    }

    @Override
    public Object getItem(int position) {
        return discounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscountViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_discount, null);
            holder = new DiscountViewHolder();
            holder.descriptionView = convertView.findViewById(R.id.discount_description);
            convertView.setTag(holder);
        } else {
            holder = (DiscountViewHolder) convertView.getTag();
        }

        // toString is called on both the quantity and the amount, so a discount with either one
        // null throws here.
        holder.descriptionView.setText(discounts.get(position).getQuantity().toString() + " or more for " +
                AppState.getCurrencySymbol() + discounts.get(position).getAmount().toString());

        return convertView;
    }

    /**
     * Only the reference is stored. Call notifyDataSetChanged after replacing the list so the rows
     * redraw.
     */
    public void setDiscounts(List<Discount> discounts) {
        this.discounts = discounts;
    }

    static class DiscountViewHolder {
        FontTextView descriptionView;
    }
}
