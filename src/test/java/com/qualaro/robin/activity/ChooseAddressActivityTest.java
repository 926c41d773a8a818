/*
 * Tests the address chooser as reached from a real checkout. Every test saves Asha of Mumbai and
 * Ravi of Chennai, puts one mug in the cart, presses checkout and opens the screen from the intent
 * the cart started. Rows are checked through the AddressListView row ids, confirmation dialogs
 * through Robolectric's latest-dialog record, and stored addresses through AddressService on the
 * same database. controller.pause().resume() is how a test makes the screen reload its list after
 * saving another address.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.apptuse.app73923643.R;
import com.qualaro.AppRun;
import com.qualaro.core.Address;
import com.qualaro.core.AppState;
import com.qualaro.robin.database.AddressDbHelper;
import com.qualaro.robin.database.AddressService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooseAddressActivityTest {
    /**
     * The store the screen lists from: a deletion made on screen shows up in getAddresses on this
     * helper.
     */
    AddressDbHelper db = new AddressDbHelper(RuntimeEnvironment.getApplication());
    ActivityController<ChooseAddressActivity> controller;
    ChooseAddressActivity screen;
    ViewGroup list;

    static Address save(String firstName, String city, AddressDbHelper db) {
        Address address = new Address();
        address.setFirstName(firstName);
        address.setLastName("Rao");
        address.setAddressLine1("12 Hill Road");
        address.setCity(city);
        address.setPostalCode(400001);
        address.setPhone("9800000000");
        AddressService.insertAddress(address, db);
        return address;
    }

    /** Opens the screen as the cart's checkout does, over two saved addresses. */
    @Before
    public void openFromCheckout() throws Exception {
        save("Asha", "Mumbai", db);
        save("Ravi", "Chennai", db);
        // The cart needs at least one item, because an empty cart hides the checkout layout.
        CartActivityTest.addToCart("104", "Enamel Mug", 249f);
        CartActivity cart = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), CartActivity.class));
        cart.findViewById(R.id.checkout_button).performClick();
        // Built from the intent checkout started, so the screen gets whatever the cart put in it.
        // The controller is kept so tests can pause and resume the screen later.
        controller = Robolectric.buildActivity(ChooseAddressActivity.class, shadowOf(cart).getNextStartedActivity()).setup();
        screen = controller.get();
        list = (ViewGroup) screen.findViewById(R.id.address_list);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog; the dialog hands the press on through the main looper. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        // Joins the dialog's visible texts with spaces, so a contains check can match the message
        // whichever view holds it.
        return String.join(" ", AppRun.texts(dialog.getWindow().getDecorView()));
    }

    /** Job 10: the saved addresses are listed; the chosen one becomes the order's and the summary opens. */
    @Test
    public void chosenAddressGoesToTheOrderSummary() {
        assertEquals(2, list.getChildCount());
        // Row 1 is Ravi, the second address saved, and its text starts with the name and the first
        // address line.
        assertTrue(AppRun.texts(list.getChildAt(1)).get(0).startsWith("Ravi Rao\n12 Hill Road"));
        list.getChildAt(1).performClick();
        screen.findViewById(R.id.done_button).performClick();
        assertEquals(OrderSummaryActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Chennai", AppState.getMenu().getShippingAddress().getCity());
    }

    @Test
    public void doneWithoutChoiceWarns() {
        screen.findViewById(R.id.done_button).performClick();
        assertTrue(message(dialog()).contains("Kindly choose an address."));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Delete asks first; the choice follows its address when a row above goes, and goes with it. */
    @Test
    public void deleteAsksFirstAndTheChoiceFollowsItsAddress() {
        list.getChildAt(1).performClick();
        // Ravi (row 1) is chosen, then deletion is asked for Asha's row. The negative button must
        // leave both addresses stored.
        list.getChildAt(0).findViewById(R.id.widget_address_delete).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, AddressService.getAddresses("", db).size());

        list.getChildAt(0).findViewById(R.id.widget_address_delete).performClick();
        // Confirming deletes Asha: one row remains, and Ravi moves from row 1 to row 0 and is
        // still checked. The choice followed the address rather than the index.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(dialog()).contains("Details deleted successfully"));
        assertEquals(1, list.getChildCount());
        assertEquals("Ravi", AddressService.getAddresses("", db).get(0).getFirstName());
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.widget_address_radio)).isChecked());
        screen.findViewById(R.id.done_button).performClick();
        assertNotNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Chennai", AppState.getMenu().getShippingAddress().getCity());

        save("Meera", "Delhi", db);
        controller.pause().resume(); // Ravi (chosen), Meera
        // Deleting the chosen row itself clears the choice, so Done warns and starts nothing.
        list.getChildAt(0).findViewById(R.id.widget_address_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        screen.findViewById(R.id.done_button).performClick();
        assertTrue(message(dialog()).contains("Kindly choose an address."));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Add and edit open the form (edit with the row's address); the list reloads on return. */
    @Test
    public void addAndEditOpenTheFormAndTheListReloads() {
        screen.findViewById(R.id.new_address_button).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), add.getComponent().getClassName());
        // A new address opens the form with userDetail set to New User.
        assertEquals("New User", add.getStringExtra("userDetail"));

        list.getChildAt(1).findViewById(R.id.widget_address_edit).performClick();
        assertEquals(UserDetailsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Edit stores the row's address, Ravi's, as AppState's selected address.
        assertEquals("Ravi", AppState.getSelectedAddress().getFirstName());

        save("Meera", "Delhi", db);
        controller.pause().resume(); // back from the form
        // Meera, saved last, is the third row after the reload, and choosing her makes her the
        // order's shipping address.
        assertEquals(3, list.getChildCount());
        list.getChildAt(2).performClick();
        screen.findViewById(R.id.done_button).performClick();
        assertEquals("Meera", AppState.getMenu().getShippingAddress().getFirstName());
    }
}
