// Replacement (written here from the app's callers) for the tree view that shows com.c.a.a.b.a_2
// nodes: a vertical list of the root's children, where a tap on a node with children shows or hides
// their rows (indented below it), and every tap is reported to the listener.
package com.c.a.a.b;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class TreeView extends LinearLayout {

    public interface OnNodeClickListener {
        void onClick(a_2 node, Object value);
    }

    private OnNodeClickListener listener;
    private final int indent;

    /** Shows the children of root (not root itself), each with its own rows below it. */
    public TreeView(Context context, a_2 root) {
        super(context);
        setOrientation(VERTICAL);
        indent = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (a_2 child : root.b()) {
            addView(buildNode(child), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnNodeClickListener(OnNodeClickListener l) {
        this.listener = l;
    }

    /** One node: its row, then a box of its children's nodes, shown only while it is expanded. */
    private View buildNode(final a_2 node) {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(VERTICAL);

        final a_2.a_3 holder = node.getViewHolder();
        View row = holder.a(node, node.getValue());
        box.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (node.b().size() > 0) {
            holder.a(node.isExpanded());
        }

        final LinearLayout childBox = new LinearLayout(getContext());
        childBox.setOrientation(VERTICAL);
        childBox.setPadding(indent, 0, 0, 0);
        for (a_2 child : node.b()) {
            childBox.addView(buildNode(child), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        childBox.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
        box.addView(childBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.b().size() > 0) {
                    node.setExpanded(!node.isExpanded());
                    childBox.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
                    holder.a(node.isExpanded());
                }
                if (listener != null) {
                    listener.onClick(node, node.getValue());
                }
            }
        });
        return box;
    }
}
