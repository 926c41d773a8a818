/*
 * Image grid of ContactItem entries whose layout comes from a JSON object: padding, background
 * color, cell aspect ratio, top and bottom padding, and column count. It owns an
 * AspectGridAdapter, relays cell taps to an optional listener, and sets its own height from the
 * screen width so every row shows without the grid scrolling itself. setData reads the JSON first,
 * then applyLayout converts the padding and sizes the view, then the adapter gets the items and
 * the height is computed again for the new count.
 */
package com.qualaro.widget.verticallist.grid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.qualaro.core.ContactItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AspectGridView extends ObservableGridView {

    Context context;
    AspectGridAdapter adapter;
    /**
     * Held in dp until applyLayout, which stores the pixel result back here; each applyLayout call
     * treats the current value as dp, so with density 2 a value of 5 becomes 10, and another call
     * makes it 20.
     */
    int padding=5;
    boolean showVerticalPadding;
    int columns = 2;
    float aspectRatio = 1.0f;
    private GridItemClickListener listener;

    public interface GridItemClickListener {
        void onItemClick(int position);
    }

    public AspectGridView(Context context) {
        super(context);
        this.context = context;
        adapter = new AspectGridAdapter(this.context);
        adapter.setOnItemClickListener(new AspectGridAdapter.AspectGridItemListener() {
            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        setAdapter(adapter);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        applyLayout();
    }

    public void setSpacing(int padding) {
        this.padding = padding;
        applyLayout();
    }

    // Converts the padding from dp to px and applies it as spacing and padding
    private void applyLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        this.padding = dpToPx(padding);
        setVerticalSpacing(this.padding);
        setHorizontalSpacing(this.padding);

        if (showVerticalPadding)
            setPadding(this.padding, this.padding, this.padding, this.padding);
        else
            setPadding(this.padding, 0, this.padding, 0);
        setGravity(Gravity.CENTER_HORIZONTAL);
        resizeHeight();
    }

    /**
     * A missing or mistyped key stops the reads at that key and sets padding to 0; later fields
     * keep their earlier values and setNumColumns is skipped. For example, with no "aspectRatio"
     * the background color is still read, but the ratio and columns stay as before.
     */
    public void setData(List<ContactItem> items, JSONObject json, int placeholderResId) {
        String bgColor = "#ffffff";
        try {
            this.padding = json.getInt("padding");
            bgColor = json.getString("bgColor");
            aspectRatio = (float) json.getDouble("aspectRatio");
            showVerticalPadding = json.getBoolean("showTopBottomPadding");
            columns = json.getInt("columns");

            setNumColumns(columns);
        } catch (JSONException e) {
            e.printStackTrace();
            this.padding = 0;
        } catch (Exception e) {
            e.printStackTrace();
            this.padding = 0;
        }
        applyLayout();
        // parseColor throws IllegalArgumentException for a string it cannot read, and that is not
        // caught here.
        setBackgroundColor(Color.parseColor(bgColor));
        adapter.setItems(items, placeholderResId, aspectRatio);
        adapter.notifyDataSetChanged();
        // Runs again because the resize inside applyLayout saw the old item count.
        resizeHeight();
    }

    // Height comes from the screen width, the column count and the aspect ratio
    private boolean resizeHeight() {
        boolean hasItems = true;
        ListAdapter adapter = getAdapter();
        int height = 0;
        if (adapter != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int count = adapter.getCount();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int rows = count / columns;
            if (count > columns) {
                if (count % columns != 0) {
                    rows += 1;
                }
            } else {
                rows = 1;
            }
            for (int i = 0; i < rows; i++) {
                try {
                    View item = adapter.getView(i, null, this);
                    item.measure(0, 0);
                    height += item.getMeasuredHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int spacing = padding;
            // Cell width is the screen width minus columns + 1 gaps, divided by columns in
            // integers, and times the ratio gives the cell height: 1080 pixels, 2 columns, padding
            // 10, ratio 1.5 and 5 items (3 rows) give (1080 - 30) / 2 = 525, then 525 * 1.5 * 3 =
            // 2362, plus 4 gaps of 10 makes 2402.
            height = (int) (((screenWidth - ((columns + 1) * padding)) / columns) * aspectRatio * rows);
            height = height + ((rows + 1) * spacing);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = height;
            setLayoutParams(params);
            requestLayout();
        } else {
            hasItems = false;
        }
        return hasItems;
    }

    public void setOnItemClickedListener(GridItemClickListener listener) {
        this.listener = listener;
    }

    private static int dpToPx(int dp) {
        // Rounds to the nearest pixel with the system density: 5 dp at 2.75 gives 13.75 + 0.5, cut
        // to 14.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
