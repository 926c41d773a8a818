/*
 * Builds each leaf row of a tree view from a ChildItem, inflating a child template and showing the
 * item's title.
 */
package com.qualaro.widget.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.apptuse.app73923643.R;
import com.qualaro.widget.other.FontTextView;
import com.unnamed.b.atv.model.TreeNode;

public class TreeChildAdapter extends TreeNode.BaseNodeViewHolder<TreeChildAdapter.ChildItem> {
    public TreeChildAdapter(Context context) {
        super(context);
    }

    /**
     * A child row has nothing to change on expand or collapse, so this is left empty.
     */
    @Override
    public void toggle(boolean expanded) {
    }

    @Override
    public View createNodeView(TreeNode node, TreeChildAdapter.ChildItem value) {

        View view = LayoutInflater.from(context).inflate(R.layout.template_treeview_child, null, false);

        FontTextView title= view.findViewById(R.id.text_title);
        // value is the ChildItem stored on the node; a null title shows as empty text.
        title.setText(value.title);

        return view;
    }

    public static class ChildItem {
        public String title;

        public ChildItem(String title) {
            this.title = title;
        }
    }
}
