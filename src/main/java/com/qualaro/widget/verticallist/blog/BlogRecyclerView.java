/*
 * Vertical list of blog entries set up entirely in code: it owns a BlogAdapter, uses a vertical
 * linear layout, turns nested scrolling off and fills its parent. setBlogs passes the entries and
 * placeholder to the adapter and refreshes every row.
 */
package com.qualaro.widget.verticallist.blog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.qualaro.core.ContactItem;

import java.util.List;

public class BlogRecyclerView extends RecyclerView {

    Context context;
    BlogAdapter adapter;
    private OnBlogClickListener listener;

    public BlogRecyclerView(Context context) {
        super(context);
        this.context = context;
        adapter = new BlogAdapter(this.context);
        setAdapter(adapter);
        // With nested scrolling off, the list passes no nested scroll events to a scrolling
        // parent.
        setNestedScrollingEnabled(false);
        setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));

        // Starts with an empty listener; the interface declares no methods.
        setOnBlogClickListener(new OnBlogClickListener() {

        });

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBlogs(List<ContactItem> blogs,int placeholderResId) {
        adapter.setBlogs(blogs,placeholderResId);
        adapter.notifyDataSetChanged();
    }

    public void setOnBlogClickListener(OnBlogClickListener listener) {
        this.listener = listener;
    }

    public interface OnBlogClickListener {
    }
}
