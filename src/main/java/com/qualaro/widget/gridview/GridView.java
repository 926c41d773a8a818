/*
 * Shows Product items as a grid or a one-column list, with a GridAdapter drawing the cells. Only
 * the two-argument constructor, the path used when the view is inflated from a layout, creates the
 * adapter, relays its five item events to one ItemActionListener and loads colors into it, so the
 * setters need a view built that way. After setItems picks the mode, the view sets its own height
 * from measured items so every row shows without the grid scrolling by itself.
 */
package com.qualaro.widget.gridview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;

import com.apptuse.app73923643.R;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.qualaro.core.Product;

import java.util.List;

public class GridView extends ObservableGridView
{
	Context context;
	GridAdapter adapter;
	/**
	 * Column count for grid mode, 2 unless changed; resizeForGrid divides by it, so it must not be
	 * 0 or null.
	 */
	public Integer numColumns = 2;
	/**
	 * Receives every forwarded adapter event; the relay calls it without a null check, so set it
	 * through setOnItemClickedListener before any item can be clicked, toggled, viewed, bought or
	 * removed.
	 */
	private ItemActionListener itemListener;

	public GridView(Context context)
	{
		super(context);
		this.context = context;
	}

	public GridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.context = context;

		adapter = new GridAdapter(this.context);
		adapter.setItemActionListener(new GridAdapter.ItemActionListener()
		{

            @Override
            public void onItemClick(int position) {
               itemListener.onItemClick(position);
            }

            @Override
            public void onItemToggled(Product entity, boolean checked) {
                itemListener.onItemToggled(entity, checked);
            }

            @Override
            public void onItemViewed(int position) {
                itemListener.onItemViewed(position);
            }

            @Override
            public void onItemBuy(int position) {
                itemListener.onItemBuy(position);
            }

            @Override
            public void onItemRemoved(int position) {
                itemListener.onItemRemoved(position);
            }
        });
		setAdapter(adapter);
		// Runs after the adapter exists because setAttributes hands the colors to it.
		setAttributes(attrs);
	}
	public GridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
	}
	/**
	 * Reads four optional color attributes, falls back to app color resources for any left unset,
	 * and passes them to the adapter in the order text, border, strikeout text, border background.
	 */
	protected void setAttributes(AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridViewAttributes);
		if(a!=null)
		{
			
			// Attributes left unset come back null and get the defaults below.
			ColorStateList textColor = a.getColorStateList(R.styleable.GridViewAttributes_gridTextColor);
			ColorStateList borderColor = a.getColorStateList(R.styleable.GridViewAttributes_gridBorderColor);
			ColorStateList strikeoutTextColor = a.getColorStateList(R.styleable.GridViewAttributes_gridStrikeoutTextColor);
			ColorStateList borderBgColor = a.getColorStateList(R.styleable.GridViewAttributes_gridBorderBgColor);
			
			
			if(strikeoutTextColor ==null)
				strikeoutTextColor = getResources().getColorStateList(R.color.strikedout_text);
			if(textColor == null)
				textColor = getResources().getColorStateList(R.color.primary_text_color);
			if(borderBgColor ==null)
				borderBgColor = getResources().getColorStateList(R.color.white);
			if(borderColor ==null)
				borderColor =  getResources().getColorStateList(R.color.secondary_text_color);

            setPadding(0, 2, 0, 0);
			adapter.setColors(textColor, borderColor, strikeoutTextColor, borderBgColor);
			a.recycle();
		}
	}

	public void setVisibilityFlags(boolean showDiscount,boolean showMrp,Integer nameLineCount,Integer imageHeight)
	{
		adapter.setVisibilityFlags(showDiscount, showMrp, nameLineCount, imageHeight);
	}

	/**
	 * view is compared with equals, so it must not be null; "List" gives one column, no vertical
	 * spacing and a light gray background, and any other value uses numColumns. The grid branch
	 * does not undo the spacing or background set by an earlier list call.
	 */
	public void setItems(List<Product> itemsList,String view)
	{
		if(view.equals("List")){
			setNumColumns(1);
			setVerticalSpacing(0);
			setBackgroundColor(getResources().getColor(R.color.gray_light));
		}else{
			setNumColumns(numColumns);
		}
		// The adapter gets the list before resizing because both resize methods measure views
		// taken from it.
		adapter.setItems(itemsList, view);
		adapter.notifyDataSetChanged();
		if(view.equals("List")){
			resizeForList();
		}else{
			resizeForGrid();
		}
	}

	public void setCurrency(String currency){
		adapter.setCurrency(currency);
	}

	// Sizes the view to fit all grid rows so it does not scroll by itself
	private boolean resizeForGrid(){
		boolean hasItems = true;
		int height = 0;
		ListAdapter adapter = getAdapter();
		if(adapter != null){
			int count = adapter.getCount();
			// Rounds the row count up, but to at least 1: 5 items in 2 columns give 5 / 2 = 2 plus
			// 1 for the remainder, so 3 rows; 2, 1 or 0 items give 1 row.
			int rows = count / numColumns;
			if(count > numColumns){
				if(count%numColumns != 0){
					rows += 1;
				}
			}
			else{
				rows = 1;
			}
			for(int i = 0; i < rows; i++){
				try {
					// Item i's height is used as the height of row i, so each row is sized from
					// the items at positions 0 to rows - 1.
					View item = adapter.getView(i, null, this);
					// A measure spec of 0 is UNSPECIFIED with size 0, so the item reports its
					// natural height.
					item.measure(0, 0);
					height += item.getMeasuredHeight();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			int spacing = getVerticalSpacing();
			// Adds one spacing per row plus one more: 3 rows with spacing 4 add 16 pixels.
			height = height + ((rows + 1) * spacing);
			// getLayoutParams is null until the view has layout params, so this must run once the
			// view sits in a parent.
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = height;
			setLayoutParams(params);
			requestLayout();
		}
		else{
			hasItems = false;
		}
		return hasItems;
	}

	// Sizes the view to fit all list items, at least the screen height
	private boolean resizeForList(){
		boolean hasItems = false;
        int height = 0;
        ListAdapter listAdapter = getAdapter();
        if (listAdapter != null) {
            int rows = listAdapter.getCount();

            for(int i = 0; i < rows; i++){
                try {
                    View item = listAdapter.getView(i, null, this);
                    item.measure(0, 0);
                    height += item.getMeasuredHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int spacing = getVerticalSpacing();
            height += spacing * rows;

            int screenHeight = (int) getScreenHeight();
            // Keeps the view at least as tall as the display: items measuring 900 pixels in all on
            // a 1920-pixel display give 1920.
            if(height < screenHeight) height = screenHeight;

            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = height;
            setLayoutParams(params);
            requestLayout();

            hasItems = true;
        }
		return hasItems;
	}

	private float getScreenHeight(){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		return outSize.y;
	}

	/**
	 * The listener set here receives all five item events, not only clicks; a later call replaces
	 * the earlier one.
	 */
	public void setOnItemClickedListener(ItemActionListener listener) {
		itemListener = listener;
	}
	public interface ItemActionListener {
		public void onItemClick(int position);
		void onItemToggled(Product entity, boolean checked);
        public void onItemViewed(int position);
        public void onItemBuy(int position);
        public void onItemRemoved(int position);
	}
}
