/*
 * Shows the values of one filter facet as checkbox rows and reports each tick or untick to a
 * listener as a position and checked state. In plain mode a row reads as the value followed by its
 * count in parentheses. In range mode each value is a JSON string with start, end and count
 * fields. The first row is labelled "Below" its end, the last row "Above" its start, and every
 * other row shows both bounds.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.qualaro.core.AppState;
import com.qualaro.core.FilterFacet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterValueAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<FilterFacet.FacetValue> values;
    private FilterValueListener listener;
    private Context context;
    private boolean showRange;

    public FilterValueAdapter(Context context){
        inflater = LayoutInflater.from(context);
        // Starting with an empty list lets getCount return 0 before setValues is called.
        values = new ArrayList<>();
        this.context = context;
    }

    public interface FilterValueListener{
        void onValueChecked(int position,boolean checked);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FilterValueViewHolder holder;

        // A fresh row is inflated every time so a recycled checkbox never carries an old listener
        convertView = inflater.inflate(R.layout.template_filter_value,null);
        holder = new FilterValueViewHolder();
        holder.valueView = convertView.findViewById(R.id.tv_filter_value);
        holder.checkBox = convertView.findViewById(R.id.filter_value_checkbox);
        convertView.setTag(holder);
        // The saved selection is applied before the change listener is attached further down. That
        // way setting the initial state does not call back into the listener.
        holder.checkBox.setChecked(values.get(position).isSelected());
        if(showRange){
            try {
                // For example, the value {"start":100,"end":200,"count":5} with the symbol "$"
                // gives "$100 - $200 (5)" in a middle row and "Below $200 (5)" in the first row. A
                // one-value list matches the first-row case and shows "Below".
                JSONObject rangeVal = new JSONObject(values.get(position).getValue());
                int start = rangeVal.getInt("start");
                int end = rangeVal.getInt("end");
                int count = rangeVal.getInt("count");
                if(position == 0)
                    holder.valueView.setText("Below " + AppState.getCurrencySymbol()+end + " (" + count + ")");
                else if(position == values.size()-1)
                    holder.valueView.setText("Above "+ AppState.getCurrencySymbol()+start + " (" + count + ")");
                else
                    holder.valueView.setText(AppState.getCurrencySymbol()+start + " - " + AppState.getCurrencySymbol()+end + " (" + count + ")");
            }
            catch (JSONException e) {
                // If a field is missing or not a number, getInt throws. The row then keeps the
                // label text from its layout.
                e.printStackTrace();
            }
        }else{
            holder.valueView.setText(values.get(position).getValue() + " (" + values.get(position).getCount() + ")");
        }

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Needs setListener to have been called before the user can toggle a box. A null
                // listener throws when the box is ticked.
                listener.onValueChecked(position, isChecked);
            }
        });

        return convertView;
    }

    /**
     * showRange chooses between JSON range labels and plain value labels for every row. Call
     * notifyDataSetChanged afterwards to redraw.
     */
    public void setValues(List<FilterFacet.FacetValue> values, boolean showRange){
        this.values = values;
        this.showRange = showRange;
    }

    public void setListener(FilterValueListener listener){
        this.listener = listener;
    }

    static class FilterValueViewHolder{
        TextView valueView;
        CheckBox checkBox;
    }
}
