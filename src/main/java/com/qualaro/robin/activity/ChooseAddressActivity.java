/*
 * Lets the user pick a saved address, or add, edit and delete saved ones, before moving on to the
 * order summary. Addresses come from AddressService backed by an AddressDbHelper, and they are
 * reloaded into the in-memory list and the AddressListView on every resume, so changes made in
 * UserDetailsActivity show up on return. The list view reports picks, edit taps and delete taps
 * through three separate listeners. selectedIndex ties those picks to the Done button, which hands
 * the chosen Address to AppState's menu.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.qualaro.core.Address;
import com.qualaro.core.AppState;
import com.qualaro.robin.database.AddressDbHelper;
import com.qualaro.robin.database.AddressService;
import com.qualaro.widget.other.AlertDialogHelper;
import com.qualaro.widget.other.AlertDialogHelper.ConfirmListener;
import com.qualaro.widget.verticallist.address.AddressListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseAddressActivity extends AppCompatActivity {
    AddressListView addressListView;
    Button newAddressButton, doneButton;
    /**
     * Kept in the same order as the rows in addressListView, because every index from the list
     * view's callbacks is used directly against this list.
     */
    List<Address> addresses;
    /**
     * -1 means nothing is chosen; otherwise it is an index into addresses.
     */
    int selectedIndex = -1;
    AddressDbHelper addressStorage;
    AlertDialogHelper dialogHelper;
    View popupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);

        addressListView = findViewById(R.id.address_list);
        newAddressButton = findViewById(R.id.new_address_button);
        doneButton = findViewById(R.id.done_button);
        setupToolbar();

        addressStorage = new AddressDbHelper(this);
        // initAddresses only gives a non-null empty list, and loadAddresses replaces it straight
        // away with the stored addresses, so addressStorage must already exist here.
        initAddresses();
        loadAddresses();

        dialogHelper = new AlertDialogHelper();
        popupView = findViewById(R.id.popup_view);

        newAddressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseAddressActivity.this, UserDetailsActivity.class);
                // The extra marks the new-address case; the edit path below starts the same screen
                // without it, after storing the address in AppState.
                intent.putExtra("userDetail", "New User");
                startActivity(intent);

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Done needs a choice: with -1 it only shows a warning and the screen stays.
                if (selectedIndex != -1) {
                    AppState.getMenu().setAddress(addresses.get(selectedIndex));
                    Intent intent = new Intent(ChooseAddressActivity.this, OrderSummaryActivity.class);
                    startActivity(intent);
                } else {
                    showWarning("Warning:", "Kindly choose an address.");
                }
            }
        });

        // Each listener setter takes a full AddressListListener, and each registration fills in
        // only the one callback it serves, leaving the others empty.
        addressListView.setOnAddressSelectedListener(new AddressListView.AddressListListener() {
            @Override
            public void onDeleteClicked(int index) {
            }

            @Override
            public void onEditClicked(int index) {
            }

            @Override
            public void onAddressSelected(int index) {
                selectedIndex = index;
            }

        });

        addressListView.setOnEditButtonClickedListener(new AddressListView.AddressListListener() {
            @Override
            public void onDeleteClicked(int index) {
            }

            @Override
            public void onEditClicked(int index) {
                // The address to edit travels through AppState rather than through the intent.
                AppState.setSelectedAddress(addresses.get(index));
                Intent intent = new Intent(ChooseAddressActivity.this, UserDetailsActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAddressSelected(int index) {
            }

        });

        addressListView.setOnDeleteButtonClickedListener(new AddressListView.AddressListListener() {
            @Override
            public void onDeleteClicked(final int index) {
                final AlertDialogHelper dialog = new AlertDialogHelper();
                dialog.showConfirmDialog(ChooseAddressActivity.this, "Warning:", "Are you sure you want to remove the address from your saved list?");
                dialog.setConfirmListener(new ConfirmListener() {

                    @Override
                    public void onPositiveClick() {
                        // The stored row is deleted by id first, and the in-memory list and the
                        // view change only if the storage reports success; on failure nothing
                        // changes and the error is only logged.
                        boolean success = AddressService.deleteAddress(addresses.get(index).getId(), addressStorage);

                        if (success) {
                            addresses.remove(index);
                            // The choice follows its address: it goes with it, or moves up one when
                            // a row above it goes; the list view's mark follows below.
                            if (selectedIndex == index) selectedIndex = -1;
                            else if (selectedIndex > index) selectedIndex--;
                            showWarning("Message:", "Details deleted successfully");
                            addressListView.setSource(addresses);
                            // setSource resets the rows, so the adjusted choice is marked again.
                            // For example, with row 3 chosen and row 1 deleted, selectedIndex
                            // becomes 2 and row 2 keeps the mark; if row 3 itself is deleted, -1
                            // is passed.
                            addressListView.select(selectedIndex);
                        } else {
                            Log.d("Error:", "Deleting address");
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                    }

                });
            }

            @Override
            public void onEditClicked(int index) {
            }

            @Override
            public void onAddressSelected(int index) {
            }

        });
    }

    @Override
    protected void onPostResume() {
        // Runs after every resume, including the first one right after onCreate, so the list is
        // read on start and read again after returning from UserDetailsActivity. selectedIndex is
        // left as it was.
        loadAddresses();
        super.onPostResume();
    }

    void initAddresses() {
        this.addresses = new ArrayList<Address>();
    }

    public void loadAddresses() {
        // Replaces the list object rather than refilling it, so any older reference to the
        // previous list no longer matches the shown rows.
        this.addresses = AddressService.getAddresses("", addressStorage);
        addressListView.setSource(addresses);
    }

    void showWarning(String title, String warning) {
        // Reuses the single dialogHelper; both button callbacks set here do nothing.
        dialogHelper.showAlert(this, title, warning);
        dialogHelper.setConfirmListener(new ConfirmListener() {

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {

            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = findViewById(R.id.text_view_toolbar_title);

        // Exceptions from the action bar calls, such as a null getSupportActionBar(), are printed,
        // and setup goes on with the navigation icon below.
        try {
            setSupportActionBar(toolbar);
            toolbarTitle.setTextColor(Color.WHITE);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        toolbar.setNavigationIcon(R.mipmap.ic_action_back_dark);
        // The toolbar's back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

		    /* Change status bar color */
        com.qualaro.utils.ActivityHelper.setStatusBarColor(this, getResources().getColor(R.color.primary_color_dark));
    }
}
