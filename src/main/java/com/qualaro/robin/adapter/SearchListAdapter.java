/*
 * List adapter that shows plain strings, one text row each, reusing rows through a view holder.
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
import java.util.List;

public class SearchListAdapter extends BaseAdapter {


    static class SearchViewHolder {
        FontTextView titleView;
    }

    private List<String> items;

    public SearchListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Starts empty so the adapter can be attached before any results exist.
        this.items = new ArrayList<>();
    }

    private LayoutInflater inflater;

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
    public View getView(int position, View view, ViewGroup viewGroup) {
        SearchViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.template_search, null);
            holder = new SearchViewHolder();

            holder.titleView = view.findViewById(R.id.search_text);
            view.setTag(holder);
        } else {
            holder = (SearchViewHolder) view.getTag();
        }

        holder.titleView.setText(items.get(position));
        return view;
    }

    public void setItems(List<String> items) {
        // Swaps the reference only; the list redraws when the caller calls notifyDataSetChanged.
        this.items = items;
    }


}
