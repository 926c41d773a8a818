/*
 * Shows a product's specifications as rows of a name and a value. Each row's two text views are
 * found once, when it is inflated, and are then reused through a view holder stored in the view's
 * tag.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.apptuse.app73923643.R;
import com.qualaro.core.ProductAttribute;
import com.qualaro.widget.other.FontTextView;

import java.util.List;

public class SpecificationAdapter extends BaseAdapter {

    private List<ProductAttribute> specifications;
    private LayoutInflater inflater;

    public SpecificationAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // setSpecifications must be given a list first. Product.getSpecifications returns null
        // until a specification has been added or set, and this count does not check for that.
        return specifications.size();
    }

    @Override
    public Object getItem(int position) {
        return specifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecificationViewHolder holder;

        // Only newly inflated rows look up their views. Reused rows get them from the tag set
        // here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.template_specifications, null);
            holder = new SpecificationViewHolder();
            holder.nameView = convertView.findViewById(R.id.spec_name_textview);
            holder.valueView = convertView.findViewById(R.id.spec_value_textview);
            convertView.setTag(holder);
        } else {
            holder = (SpecificationViewHolder) convertView.getTag();
        }

        // Both texts are set on every call, so a reused row always shows the current
        // specification's name and value.
        ProductAttribute spec = specifications.get(position);
        holder.nameView.setText(spec.getName());
        holder.valueView.setText(spec.getValue());

        return convertView;
    }

    /**
     * Only the reference is stored. Call notifyDataSetChanged after replacing the list so the rows
     * redraw.
     */
    public void setSpecifications(List<ProductAttribute> specifications) {
        this.specifications = specifications;
    }

    static class SpecificationViewHolder {
        FontTextView nameView;
        FontTextView valueView;
    }
}
