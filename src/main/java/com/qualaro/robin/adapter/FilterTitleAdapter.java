/*
 * Lists the filter group names for a filter screen and highlights one selected group. The
 * highlighted row gets white text on the primary color, and the other rows get content-colored
 * text on the near-white background. The caller passes the groups and the selected index together,
 * and each title is replaced by a label from AppState when a mapping exists for it.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.qualaro.core.AppState;
import com.qualaro.core.FilterFacet;

import java.util.List;

public class FilterTitleAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private List<FilterFacet> filterGroups;
    /**
     * The index of the highlighted row. It is compared with each row's position and is not checked
     * against the list size.
     */
    private int selectedPosition = 0;
    private Context context;

    public FilterTitleAdapter(Context context){
        inflater = LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public int getCount() {
        return filterGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return filterGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterTitleViewHolder holder;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.template_filter_title,null);
            holder = new FilterTitleViewHolder();
            holder.titleView = convertView.findViewById(R.id.filter_title);
            holder.parentLayout = convertView.findViewById(R.id.parent);
            convertView.setTag(holder);
        }
        else{
            holder = (FilterTitleViewHolder) convertView.getTag();
        }

        String title = filterGroups.get(position).getName();
        if(AppState.labels != null) {
            String currentFilterName = filterGroups.get(position).getName();
            // Dots in facet names are written as "_dot_" in the label keys. So "size.eu" is looked
            // up as "size_dot_eu", while "color" is used unchanged.
            String facetKey = currentFilterName.contains(".") ? currentFilterName.replace(".","_dot_") : currentFilterName;
            try {
                // getJSONObject and getString throw when "filter", "mapping" or the key itself is
                // missing. The catch then falls back to the raw facet name, so a partial label set
                // still shows every row.
                title = AppState.labels.getJSONObject("filter").getJSONObject("mapping").getString(facetKey);
            } catch (Exception e) {
                title = filterGroups.get(position).getName();
            }
        }



        holder.titleView.setText(title);
        // Both branches set the text and background colors, so a reused row does not keep the
        // highlight of the row it showed before.
        if(position == selectedPosition){
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
            holder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_color));
        }else{
            holder.titleView.setTextColor(context.getResources().getColor(R.color.content_text));
            holder.parentLayout.setBackgroundColor(context.getResources().getColor(R.color.almost_whilte_color));
        }

        return convertView;
    }

    /**
     * Changing the highlighted row means calling this again with the new index and then
     * notifyDataSetChanged.
     */
    public void setFilterGroups(List<FilterFacet> filterGroups,int selectedPosition){
        this.filterGroups = filterGroups;
        this.selectedPosition = selectedPosition;
    }

    static class FilterTitleViewHolder{
        TextView titleView;
        RelativeLayout parentLayout;
    }
}
