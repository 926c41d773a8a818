/*
 * Builds the rows of a list of delivery options. Each row shows the option's description next to a
 * green check mark when it is available, or a red cross when it is not. Rows are reused through a
 * view holder kept in the view's tag, so the layout lookups happen once per inflated row.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.apptuse.app73923643.R;
import com.qualaro.core.DeliveryOption;
import com.qualaro.widget.other.FontTextView;

import java.util.List;

public class DeliveryInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<DeliveryOption> deliveryOptions;
    private Context context;

    public DeliveryInfoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // setDeliveryOptions must be called before the list asks for a count, because the list is
        // read without a null check.
        return deliveryOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return deliveryOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeliveryViewHolder holder;

        // A null convertView means no row is free for reuse. A new row is inflated and its views
        // are cached in the tag, and later calls read them back from there.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_delivery_info, null);
            holder = new DeliveryViewHolder();
            holder.textView = convertView.findViewById(R.id.delivery_text);
            holder.availabilityIcon = convertView.findViewById(R.id.available_img);
            convertView.setTag(holder);
        } else {
            holder = (DeliveryViewHolder) convertView.getTag();
        }

        holder.textView.setText(deliveryOptions.get(position).getDescription());
        // Both branches set the icon, so a reused row never keeps the icon of the option it showed
        // before.
        if(deliveryOptions.get(position).isAvailable()) {
            holder.availabilityIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.checkmark_green));
        }
        else {
            holder.availabilityIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.red_cross));
        }

        return convertView;
    }

    /**
     * Only the reference is stored. An attached list does not redraw until notifyDataSetChanged is
     * called.
     */
    public void setDeliveryOptions(List<DeliveryOption> deliveryOptions) {
        this.deliveryOptions = deliveryOptions;
    }

    static class DeliveryViewHolder {
        FontTextView textView;
        ImageView availabilityIcon;
    }
}
