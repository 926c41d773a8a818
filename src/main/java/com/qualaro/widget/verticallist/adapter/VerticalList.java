/*
 * A vertical RecyclerView that creates and owns its own ImageListAdapter. setData first applies
 * outer padding and layout params from the settings, then passes the items and settings on to the
 * adapter and refreshes it. Nested scrolling is turned off so the list moves with an enclosing
 * scroll container.
 */
package com.qualaro.widget.verticallist.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.qualaro.core.ContactItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VerticalList extends RecyclerView
{
    Context context ;
    ImageListAdapter adapter;
    private VerticalList.OnBlogClickListener listener;

    public VerticalList(Context context) {
        super(context);
        this.context  = context;

           adapter = new ImageListAdapter(context);
        this.setAdapter(adapter);
        this.setNestedScrollingEnabled(false);
        this.setLayoutManager(new LinearLayoutManager(context,VERTICAL,false));
        setOnBlogClickListener(new VerticalList.OnBlogClickListener(){

        });

    }

    /**
     * Padding is converted to pixels and applied to the sides, and to the top only when
     * showTopBottomPadding is true; the bottom is always 0. For example, padding 4 at density 3.0
     * gives 12 px. If either key fails to parse, the padding and layout params stay unchanged, but
     * the adapter is still updated.
     */
    public void setData(List<ContactItem> imageItems,JSONObject settings ,int position)
    {
        int padding = 0;


        try {
            padding = dpToPx(settings.getInt("padding"));

            boolean showTopBottomPadding = settings.getBoolean("showTopBottomPadding");
            // Width fills the parent and height wraps the content, so the list grows to fit all
            // its rows.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            if (showTopBottomPadding) {
                this.setPadding(padding, padding, padding, 0);
            } else {
                this.setPadding(padding, 0, padding, 0);
            }
          this.setLayoutParams(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.setData(imageItems,settings,position);

        // Needed because the adapter's setData only swaps the list and does not notify the view.
        adapter.notifyDataSetChanged();

    }

    public void setOnBlogClickListener(final VerticalList.OnBlogClickListener listener)
    {
        this.listener = listener;
    }


    /**
     * A callback for publishing events when an blog is clicked
     */
    public interface OnBlogClickListener {
    }
    /**
     * Same rounding as ImageListAdapter.dpToPx: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
     */
    public static int dpToPx(int dp) {
        return (int) (Resources.getSystem().getDisplayMetrics().density * dp + 0.5F);
    }


}
