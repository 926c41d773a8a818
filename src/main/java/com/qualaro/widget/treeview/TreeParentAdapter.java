/*
 * Builds the row for a parent node of a tree view: createNodeView inflates a template showing the
 * ParentItem title and an expand icon, and toggle updates both as the node opens and closes.
 */
package com.qualaro.widget.treeview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.apptuse.app73923643.R;
import com.qualaro.widget.other.FontTextView;
import com.unnamed.b.atv.model.TreeNode;

public class TreeParentAdapter extends TreeNode.BaseNodeViewHolder<TreeParentAdapter.ParentItem> {
    public TreeParentAdapter(Context context) {
        super(context);
    }

    /**
     * Set by createNodeView, so toggle works only after the node view has been created.
     */
    FontTextView title;
    ImageView icon;

    @Override
    public void toggle(boolean expanded) {
        // Expanded shows the minus icon and a bold title; collapsed shows the plus icon and a
        // normal title.
        icon.setImageDrawable(context.getResources().getDrawable( expanded ? R.mipmap.ic_action_minus : R.mipmap.ic_action_plus));
        title.setTypeface(null, expanded ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public View createNodeView(TreeNode node, TreeParentAdapter.ParentItem value) {
        View view = LayoutInflater.from(context).inflate(R.layout.template_treeview_parent, null, false);

        title= view.findViewById(R.id.text_title);
        icon=view.findViewById(R.id.drawer_item_img);
        title.setText(value.title);
        // Nodes without children show no expand/collapse icon
        if(node.getChildren().size()==0){
            icon.setVisibility(View.GONE);
        }

        return view;
    }

    public static class ParentItem {
        public String title;

        public ParentItem(String title) {
            this.title = title;
        }
    }
}
