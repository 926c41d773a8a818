/*
 * Fills RecyclerView rows with ContactItem entries, each showing a title, a link and an image that
 * Picasso loads with a placeholder. The RecyclerView callbacks delegate to createHolder and
 * bindHolder; setBlogs swaps the list and placeholder without notifying, so the caller must
 * refresh the rows afterwards.
 */
package com.qualaro.widget.verticallist.blog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.squareup.picasso.Picasso;
import com.qualaro.core.ContactItem;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.BlogViewHolder> {

    Context context;
    @Override
    public int getItemCount() {
        return blogs.size();
    }

    /**
     * Starts empty so the count is 0 before setBlogs; setBlogs keeps the caller's list object, not
     * a copy.
     */
    private List<ContactItem> blogs = new ArrayList<>();
    private int placeholderResId;
    @Override
    public void onBindViewHolder(BlogViewHolder holder, int position) {
        bindHolder(holder,position);
    }

    @Override
    public BlogViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup,viewType);
    }

    public void setBlogs(List<ContactItem> blogs, int placeholderResId) {
        this.blogs = blogs;
        this.placeholderResId = placeholderResId;
    }

    public class BlogViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView link;

        public BlogViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.blog_image);
            // The title and link views are cast to FontTextView, so the layout must use that type
            // for them.
            title = (FontTextView) v.findViewById(R.id.blog_title);
            link = (FontTextView) v.findViewById(R.id.blog_link);
        }
    }

    public BlogAdapter(Context context) {
        this.context = context;
    }


    public BlogViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        View blogView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.template_blog, viewGroup, false);

        return new BlogViewHolder(blogView);
    }

    public void bindHolder(BlogViewHolder blogViewHolder, int position) {
        try {
            // Binding is skipped for a row whose layout has no title view.
            if (blogViewHolder.title != null) {
                ContactItem blog = blogs.get(position);
                blogViewHolder.title.setText(blog.getTitle());
                blogViewHolder.link.setText(blog.getLink());
                Picasso.with(context).load(blogs.get(position).getImageUrl()).placeholder(placeholderResId).into(blogViewHolder.image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
