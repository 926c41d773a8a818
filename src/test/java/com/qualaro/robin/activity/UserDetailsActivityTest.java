/*
 * Drives the address form reached from ChooseAddressActivity, either for a new address or to edit
 * the first saved row. Fields are filled, saved through the form's button and confirmed in a
 * dialog. The result is then read back from the SQLite table through AddressService. Each test
 * starts with an empty order and no selected address, so the save path itself must set the order's
 * shipping address.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.qualaro.AppRun;
import com.qualaro.core.Address;
import com.qualaro.core.AppState;
import com.qualaro.core.NavigationMenu;
import com.qualaro.robin.database.AddressDbHelper;
import com.qualaro.robin.database.AddressService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {
    /**
     * Opened on the test application's context to read back what the form wrote.
     */
    AddressDbHelper db = new AddressDbHelper(RuntimeEnvironment.getApplication());

    @Before
    public void freshOrder() {
        // A fresh order for each test, since AppState is static and other tests leave their own
        // state in it.
        AppState.setMenu(new NavigationMenu());
        AppState.setSelectedAddress(null);
    }

    /** The form as ChooseAddressActivity opens it: its new-address button, or a row's edit button. */
    UserDetailsActivity openForm(boolean edit) throws Exception {
        // The picker is built first, so the form receives the same intent it would get in the app.
        ChooseAddressActivity choose = Robolectric.buildActivity(ChooseAddressActivity.class).setup().get();
        // Edit uses the first row's edit button, so a row must already be saved.
        if (edit) {
            ((ViewGroup) choose.findViewById(R.id.address_list)).getChildAt(0)
                    .findViewById(R.id.widget_address_edit).performClick();
        } else {
            choose.findViewById(R.id.new_address_button).performClick();
        }
        return AppRun.launch(shadowOf(choose).getNextStartedActivity());
    }

    static void fill(UserDetailsActivity form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /**
     * Gives every field the form checks a valid value; no country is typed, yet the saved row
     * reads IN.
     */
    static void fillAll(UserDetailsActivity form) {
        fill(form, R.id.first_name_edittext, "Asha");
        fill(form, R.id.last_name_edittext, "Rao");
        fill(form, R.id.address_edittext, "12 Hill Road");
        fill(form, R.id.city_edittext, "Mumbai");
        fill(form, R.id.postal_code_edittext, "400001");
        fill(form, R.id.email_edittext, "asha@example.com");
        fill(form, R.id.phone_edittext, "9800000000");
    }

    /** Job 11: a new address is checked, saved to SQLite, made the order's, and the summary opens. */
    @Test
    public void newAddressIsSavedAndOpensTheSummary() throws Exception {
        UserDetailsActivity form = openForm(false);
        fillAll(form);
        form.findViewById(R.id.save_button).performClick();
        // Saving shows a dialog, and its positive button confirms the save.
        ChooseAddressActivityTest.press(DialogInterface.BUTTON_POSITIVE);

        List<Address> saved = AddressService.getAddresses("", db);
        assertEquals(1, saved.size());
        assertEquals("IN", saved.get(0).getCountry());
        // The postal code is stored as a number, not as the typed text.
        assertEquals(Integer.valueOf(400001), saved.get(0).getPostalCode());
        // The saved address also becomes the order's shipping address.
        assertEquals("Asha", AppState.getMenu().getShippingAddress().getFirstName());
        assertEquals(OrderSummaryActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editRewritesTheSavedAddress() throws Exception {
        Address old = new Address();
        old.setFirstName("Asha");
        old.setPostalCode(400001);
        AddressService.insertAddress(old, db);
        UserDetailsActivity form = openForm(true);
        // The form opens filled from the saved row.
        assertEquals("400001", ((TextView) form.findViewById(R.id.postal_code_edittext)).getText().toString());
        fillAll(form);
        fill(form, R.id.city_edittext, "Chennai");
        form.findViewById(R.id.save_button).performClick();
        ChooseAddressActivityTest.press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(form.isFinishing());
        List<Address> saved = AddressService.getAddresses("", db);
        // Still one row: the edit replaced the stored address instead of adding a second one.
        assertEquals(1, saved.size());
        assertEquals("Chennai", saved.get(0).getCity());
    }

    /** Missing fields, a bad e-mail and a short pincode each refuse the form and save nothing. */
    @Test
    public void checksRefuseTheForm() throws Exception {
        UserDetailsActivity form = openForm(false);
        // Each case refills all fields and then breaks one, so only that check can refuse the
        // form.
        fillAll(form);
        fill(form, R.id.first_name_edittext, "");
        assertRefused(form, "Kindly enter all the fields.");

        fillAll(form);
        fill(form, R.id.email_edittext, "asha@example");
        assertRefused(form, "Invalid Email address. Please enter a valid Email address");

        fillAll(form);
        fill(form, R.id.postal_code_edittext, "40001");
        // Five digits are too short for a pincode.
        assertRefused(form, "Please enter a pincode value");
        // None of the three refused attempts wrote a row.
        assertEquals(0, AddressService.getAddresses("", db).size());
    }

    /** Opened with no mode while no address is held to edit: the form still checks what it is given. */
    @Test
    public void formWithNoAddressToEditStillChecks() throws Exception {
        // Started with no extras, so the form has no mode.
        UserDetailsActivity form = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class));
        fillAll(form);
        fill(form, R.id.first_name_edittext, "");
        assertRefused(form, "Kindly enter all the fields.");
    }

    /**
     * Presses Save and expects a dialog whose message contains the given text.
     */
    void assertRefused(UserDetailsActivity form, String message) {
        form.findViewById(R.id.save_button).performClick();
        assertTrue(ChooseAddressActivityTest.message(ChooseAddressActivityTest.dialog()).contains(message));
    }
}
