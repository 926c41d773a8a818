/*
 * Builds its rows itself from a list of Address objects rather than through an adapter. setSource
 * inflates one row per address and wires its three buttons, and select keeps the radio buttons and
 * selectedIndex in step. The indexes handed to the listeners are positions in the list last passed
 * to setSource, so callers map them back through that same list.
 */
package com.qualaro.widget.verticallist.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.qualaro.core.Address;

import java.util.List;

/**
 * A vertical list of addresses, one row each. A tap on a row selects it; its edit and delete
 * buttons are reported apart. Each of the three goes to its own listener, which must be set
 * before the user can tap.
 */
public class AddressListView extends LinearLayout {

    private AddressListListener selectedListener;
    private AddressListListener editListener;
    private AddressListListener deleteListener;
    /**
     * -1 while nothing is selected. It is kept across setSource, so a redrawn list shows the same
     * index selected while it still has that many rows.
     */
    private int selectedIndex = -1;

    public interface AddressListListener {
        void onDeleteClicked(int index);

        void onEditClicked(int index);

        void onAddressSelected(int index);
    }

    public AddressListView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public AddressListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Removes every row and adds one row per address, in order.
     */
    public void setSource(List<Address> addresses) {
        // Old rows are cleared first, so calling setSource again after the data changes rebuilds
        // the list rather than appending to it. An empty list leaves no rows.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < addresses.size(); i++) {
            // Copied into a final local so each row's callbacks report that row's own position;
            // e.g. the third row always reports 2.
            final int index = i;
            Address address = addresses.get(i);
            // Inflated with this view as parent but not attached, so the row gets this layout's
            // LayoutParams. addView attaches it at the end.
            View row = inflater.inflate(R.layout.template_address_row, this, false);
            TextView textView = row.findViewById(R.id.widget_address_text);
            RadioButton radioButton = row.findViewById(R.id.widget_address_radio);

            textView.setText(address.getFirstName() + " " + address.getLastName() + "\n"
                    + address.getAddressLine1() + " " + address.getAddressLine2() + "\n"
                    + address.getCity() + ", " + address.getState() + " " + address.getPostalCode() + "\n"
                    + address.getPhoneNumber());
            // Restores the kept selection on the rebuilt row. With -1, no row is checked.
            radioButton.setChecked(i == selectedIndex);

            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The radio buttons change before the listener runs, so the listener already
                    // sees the new choice.
                    select(index);
                    selectedListener.onAddressSelected(index);
                }
            });
            row.findViewById(R.id.widget_address_edit).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    editListener.onEditClicked(index);
                }
            });
            row.findViewById(R.id.widget_address_delete).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteListener.onDeleteClicked(index);
                }
            });
            addView(row);
        }
    }

    public void select(int index) {
        selectedIndex = index;
        // Walks every child and checks only the one at index, so -1 or an index past the last row
        // unchecks them all. Every child must be a row from setSource, since the radio button is
        // looked up by id.
        for (int i = 0; i < getChildCount(); i++) {
            ((RadioButton) getChildAt(i).findViewById(R.id.widget_address_radio)).setChecked(i == index);
        }
    }

    public void setOnAddressSelectedListener(AddressListListener listener) {
        this.selectedListener = listener;
    }

    public void setOnEditButtonClickedListener(AddressListListener listener) {
        this.editListener = listener;
    }

    public void setOnDeleteButtonClickedListener(AddressListListener listener) {
        this.deleteListener = listener;
    }
}
