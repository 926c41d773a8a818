/*
 * Supplies the cells of an image grid: each cell is an aspect-ratio image view showing a
 * ContactItem image loaded with Picasso, and a tap on it reports the cell's position to one
 * listener. setItems swaps the list and the ratio shared by all cells; the owner notifies the
 * adapter afterwards. Cells are recycled through a ViewHolder stored in the view's tag.
 */
package com.qualaro.widget.verticallist.grid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.apptuse.app73923643.R;
import com.squareup.picasso.Picasso;
import com.qualaro.core.ContactItem;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.widget.other.AspectRatioImageView;

import java.util.ArrayList;
import java.util.List;

public class AspectGridAdapter extends BaseAdapter {
	private Context context;
	private List<ContactItem> items;
    float aspectRatio = 1.0f;
	private LayoutInflater inflater;
	/**
	 * Holds the holder of the cell bound most recently; getView reassigns it on each call.
	 */
	private ViewHolder holder;
	private int placeholderResId;
    private AspectGridItemListener listener;
    public interface AspectGridItemListener{
        void onItemClick(int position);
    }

	static class ViewHolder {
		AspectRatioImageView image;
	}

	public AspectGridAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = new ArrayList<>();
	}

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rootView = convertView;
		if (convertView == null) {
            rootView = inflater.inflate(R.layout.template_grid, null);
			holder = new ViewHolder();
			holder.image = rootView.findViewById(R.id.grid_imageview);
            rootView.setTag(holder);
		} else {
			holder = (ViewHolder) rootView.getTag();
		}

        ContactItem item = items.get(position);
        // A new click listener is set on every bind so a recycled cell reports its current
        // position; the listener must be set before any tap since it is called without a null
        // check.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });
        try {
            // Set on every bind, so cells pick up a ratio changed by setItems.
            holder.image.setAspectRatioEnabled(true);
            holder.image.setAspectRatio(aspectRatio);
            // An empty address loads as none, which shows the placeholder in place of the image
            // that a recycled cell still holds.
            Picasso.with(context)
                    .load(TextUtils.isEmpty(item.getImageUrl()) ? null : item.getImageUrl())
                    .placeholder(ActivityHelper.getPlaceholder())
                    .into(holder.image);
        } catch (Exception e) {
            // On failure only the message is logged, and the cell is still returned.
            Log.e("Error", e.getMessage());
        }
        return rootView;
	}

	public void setItems(List<ContactItem> items, int placeholderResId, float aspectRatio) {
		this.items = items;
		this.placeholderResId = placeholderResId;
        this.aspectRatio = aspectRatio;
	}

    public void setOnItemClickListener(AspectGridItemListener listener) {
        this.listener = listener;
    }
}
