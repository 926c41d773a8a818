/*
 * Collects a delivery address in a form, validates it, and stores it through AddressService in a
 * local AddressDbHelper. In edit mode the fields start from the selected address, but the save
 * writes into a fresh Address carrying the same id. Once a new address is inserted and the message
 * is confirmed, the address is set on the shared Menu and the order summary opens. Once an
 * existing address is updated and the message is confirmed, the form closes. A validation failure
 * shows a message whose confirm closes the form.
 */
package com.qualaro.robin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.apptuse.app73923643.R;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.qualaro.core.Address;
import com.qualaro.core.AppState;
import com.qualaro.robin.database.AddressDbHelper;
import com.qualaro.robin.database.AddressService;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.widget.other.AlertDialogHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Delivery address form. "New User" mode inserts a new Address; any other mode edits the address
 * from AppState.getSelectedAddress().
 */
public class UserDetailsActivity extends AppCompatActivity {
    MaterialEditText firstName;
    MaterialEditText lastName;
    MaterialEditText address;
    MaterialEditText address2;
    MaterialEditText city;
    MaterialEditText state;
    MaterialEditText postalCode;
    MaterialEditText email;
    MaterialEditText phone;
    Button saveButton;
    Address userAddress;
    /**
     * Local address store passed to AddressService for both insert and update.
     */
    AddressDbHelper addressStore;
    /**
     * Value of the "userDetail" extra: "New User" selects insert, and anything else, including
     * null, selects update.
     */
    String mode;
    View popupView;
    View progressView;
    PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);

        firstName = findViewById(R.id.first_name_edittext);
        lastName = findViewById(R.id.last_name_edittext);
        address = findViewById(R.id.address_edittext);
        address2 = findViewById(R.id.address1_edittext);
        city = findViewById(R.id.city_edittext);
        state = findViewById(R.id.state_edittext);
        postalCode = findViewById(R.id.postal_code_edittext);
        email = findViewById(R.id.email_edittext);
        phone = findViewById(R.id.phone_edittext);
        saveButton = findViewById(R.id.save_button);

        progressView = LayoutInflater.from(this).inflate(R.layout.template_progress_wheel, null);

        //Progress popup
        popupView = findViewById(R.id.popup_view);
        LayoutInflater layoutInflater
                = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View progressPopup = layoutInflater.inflate(R.layout.template_progress_popup, null, false);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The popup is as wide as the screen minus 125 pixels and as tall as its content, and is
        // focusable so that it takes touches.
        popupWindow = new PopupWindow(
                progressPopup,
                size.x - 125,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow.dismiss();

            }
        });

        addressStore = new AddressDbHelper(this);
        mode = getIntent().getStringExtra("userDetail");
        // With no address held to edit, the form starts from a blank one too.
        if (mode != null && mode.equals("New User") || AppState.getSelectedAddress() == null) {
            userAddress = new Address();

        } else if (AppState.getSelectedAddress() != null) {
            userAddress = AppState.getSelectedAddress();
            // The fields are filled from the held address before userAddress is swapped for the
            // blank copy below.
            firstName.setText(userAddress.getFirstName());
            lastName.setText(userAddress.getLastName());
            phone.setText(userAddress.getPhoneNumber());
            email.setText(userAddress.getEmail());
            address.setText(userAddress.getAddressLine1());
            address2.setText(userAddress.getAddressLine2());
            city.setText(userAddress.getCity());
            state.setText(userAddress.getState());
            postalCode.setText(userAddress.getPostalCode().toString());
            // The form saves into a copy under the same id, so a rejected form leaves the held
            // address as it was.
            userAddress = new Address();
            userAddress.setId(AppState.getSelectedAddress().getId());
        }
        addressStore = new AddressDbHelper(this);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAddress(userAddress);

            }
        });
        ActivityHelper.applyTheme(this);
    }

    /**
     * Copies every field into userDetails, validates it, then inserts or updates according to
     * mode. Each rejection shows a message and returns before the database is touched.
     */
    public void saveAddress(final Address userDetails) {


        userDetails.setFirstName(firstName.getText().toString());
        userDetails.setLastName(lastName.getText().toString());
        userDetails.setPhone(phone.getText().toString());
        userDetails.setEmail(email.getText().toString());
        // Country is fixed to "IN"; the form has no field for it.
        userDetails.setCountry("IN");
        userDetails.setAddressLine1(address.getText().toString());
        userDetails.setAddressLine2(address2.getText().toString());
        userDetails.setCity(city.getText().toString());
        userDetails.setState(state.getText().toString());
        // An empty pincode becomes 0, which the check below rejects.
        if (postalCode.getText().toString().equals("")) {
            userDetails.setPostalCode(0);
        } else {
            userDetails.setPostalCode(Integer.parseInt(postalCode.getText().toString()));
        }

        // Required: first name, first address line, city or state (one is enough), phone and
        // email. The second line is optional, and the pincode is checked separately.
        if (userDetails.getFirstName().length() != 0 &&
                userDetails.getAddressLine1().length() != 0 &&
                (userDetails.getCity().length() != 0 || userDetails.getState().length() != 0) &&
                (userDetails.getPhone().length() != 0
                        && userDetails.getEmail().length() != 0)) {
            // The email format is checked before the pincode, so a form that fails both reports
            // only the email.
            if (!isValidEmail(userDetails.getEmail())) {
                showMessageAndExit("Invalid Email address. Please enter a valid Email address");
                return;
            } else if (userDetails.getPostalCode() < 100000) {
                showMessageAndExit("Please enter a pincode value");
                return;
            }
        } else {
            showMessageAndExit("Kindly enter all the fields.");
            return;

        }
        if (mode != null && mode.equals("New User")) {

            // When the insert returns false, no message is shown and the form stays open.
            if (AddressService.insertAddress(userDetails, addressStore)) {
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
                alertDialogHelper.showMessage(this, "Message:", "Address values updated successfully");

                alertDialogHelper.setConfirmListener(new AlertDialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Relies on the shared Menu set up at launch; the new address is set on it
                        // before the order summary opens.
                        AppState.getMenu().setAddress(userDetails);
                        Intent intent = new Intent(UserDetailsActivity.this, OrderSummaryActivity.class);
                        startActivity(intent);

                    }

                    @Override
                    public void onCancel() {

                    }
                });


            }
        } else {
            // The update runs only while an address is still selected; userDetails carries that
            // address's id from onCreate.
            if (AppState.getSelectedAddress() != null) {

                if (AddressService.updateAddress(userDetails, addressStore)) {
                    AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
                    alertDialogHelper.showMessage(this, "Message:", "Address values updated successfully");
                    alertDialogHelper.setConfirmListener(new AlertDialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                }
            }
        }
    }


    /**
     * For every validation message, confirming closes the form instead of returning to it.
     */
    private void showMessageAndExit(String message) {
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
        alertDialogHelper.showMessage(this, "Message:", message);
        alertDialogHelper.setConfirmListener(new AlertDialogHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });


    }

    public boolean isValidEmail(CharSequence target) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(target);
        if (!matcher.matches()) {
            Log.d("", "Email pattern not matched");
            return false;
        } else {
            return true;
        }


    }
}
