/*
 * A ListView backed by a SimpleListAdapter that, after each populate, sets its own height to the
 * total height of its rows so every row is laid out at once.
 */
package com.qualaro.widget.verticallist.simplelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.apptuse.app73923643.R;
import com.qualaro.core.AddonConfig;
import com.qualaro.core.ContactItem;

import java.util.List;

/**
 * This is simple listview class for rendering items.
 */
public class SimpleListView extends ListView {
    private Context context;
    private SimpleListAdapter adapter;

    public SimpleListView(Context context) {
        super(context);
        this.context = context;
        adapter = new SimpleListAdapter(this.context);
        // Dividers are transparent and zero pixels high, so fitToContent adds nothing for them
        // unless the divider height is changed later.
        this.setDivider(context.getResources().getDrawable(R.color.transparent));
        this.setDividerHeight(0);
        this.setAdapter(adapter);
    }

    /**
     * Sets the view height to the summed height of all rows and dividers.
     */
    public boolean fitToContent() {
        ListAdapter adapter = this.getAdapter();
        if (null == adapter) {
            return false;
        }
        int height = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            try {
                View view = adapter.getView(i, null, this);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height;
                // three rows of 48 px give 144 px. A row that throws is left out of the sum.
                view.measure(0, 0);
                height += view.getMeasuredHeight();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int dividerHeight = this.getDividerHeight() * (count - 1);
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = height + dividerHeight;
        this.setLayoutParams(params);
        this.requestLayout();
        return true;
    }

    public void populate(List<ContactItem> items, AddonConfig settings) {
        adapter.setData(items, settings);
        adapter.notifyDataSetChanged();
        // Lets focusable views inside rows take focus. fitToContent runs last so that it measures
        // the rows of the new items.
        this.setItemsCanFocus(true);
        fitToContent();
    }

}
