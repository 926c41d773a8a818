/*
 * List adapter for sort options. Each string is one row, and the row at selectedPosition is drawn
 * in the accent color, larger and bold, while the other rows are light.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.apptuse.app73923643.R;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class SortByAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> items;
    /**
     * Defaults to the first row; it is compared with the int position by value after unboxing.
     */
    private Integer selectedPosition = 0;
    private Context context;

    static class SortByViewHolder {
        FontTextView textView;
    }

    public SortByAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        SortByViewHolder holder;
        if (view == null) {
            holder = new SortByViewHolder();
            view = inflater.inflate(R.layout.template_sort_by, null);

            holder.textView = view.findViewById(R.id.sort_params_textview);
            view.setTag(holder);
        } else {
            holder = (SortByViewHolder) view.getTag();
        }
        holder.textView.setText(items.get(position));
        // Both branches set every style, so a recycled row never keeps the highlight from its
        // previous position.
        if (selectedPosition == position) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.accent_color));
            // The one-argument setTextSize is in sp: 16 for the chosen row against 15 for the
            // others.
            holder.textView.setTextSize(16);
            holder.textView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        } else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.primary_text_color));
            holder.textView.setTextSize(15);
            holder.textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }
        return view;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; the highlight moves once the list redraws, for example after
        // notifyDataSetChanged.
        this.selectedPosition = selectedPosition;
    }
}
