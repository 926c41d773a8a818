/*
 * Adapter that shows a list of title/value pairs, reading each map through its "Title" and "Value"
 * keys into a two-text row and reusing rows through a view holder.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.apptuse.app73923643.R;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ExtraDetailsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setItems is called, and getCount and getView read it, so setItems must come
     * before the adapter is attached.
     */
    ArrayList<HashMap<String, String>> items;

    public ExtraDetailsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the map at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ExtraDetailsViewHolder holder;
        // A fresh row gets its holder stored as the tag; recycled rows read it back and skip
        // findViewById.
        if (view == null) {
            holder = new ExtraDetailsViewHolder();
            view = inflater.inflate(R.layout.template_extra_details, null);

            holder.titleView = view.findViewById(R.id.desc_title);
            holder.valueView = view.findViewById(R.id.desc_value);

            view.setTag(holder);
        } else {
            holder = (ExtraDetailsViewHolder) view.getTag();
        }

        // A missing key gives null from the map, which is passed on to setText.
        holder.titleView.setText(items.get(position).get("Title"));
        holder.valueView.setText(items.get(position).get("Value"));

        return view;
    }

    public void setItems(ArrayList<HashMap<String, String>> items) {
        this.items = items;
    }

    static class ExtraDetailsViewHolder {
        FontTextView titleView;
        FontTextView valueView;
    }
}
