// Replacement (written here from the app's callers) for the tree view's node that the app names
// under an obfuscated name (com.c.a.a.b.a_2): a node with a value, its children, its view holder and
// whether it is expanded. TreeView shows a tree of them.
package com.c.a.a.b;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final Object value;
    private final List<a_2> children = new ArrayList<>();
    private a_3 viewHolder;
    private boolean expanded;

    public a_2(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /** The children of this node, in the order they were added. */
    public List<a_2> b() {
        return children;
    }

    public a_2 addChild(a_2 child) {
        children.add(child);
        return this;
    }

    public a_2 setViewHolder(a_3 holder) {
        this.viewHolder = holder;
        return this;
    }

    public a_3 getViewHolder() {
        return viewHolder;
    }

    public boolean isExpanded() {
        return expanded;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Builds a node's row and shows its expanded or collapsed state. E is the type of the values of
     * the nodes that the holder is set on.
     */
    public static abstract class a_3<E> {

        /** The context that rows are built in. */
        protected Context d;

        public a_3(Context context) {
            this.d = context;
        }

        /** Builds the row of the node, whose value is given. */
        public abstract View a(a_2 node, E value);

        /** Shows the node's row as expanded or collapsed; called after its row is built. */
        public abstract void a(boolean expanded);
    }
}
