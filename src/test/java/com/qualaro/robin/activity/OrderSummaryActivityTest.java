/*
 * Drives the order summary for two stores. The corner-shop tests reach it either as a shopper
 * would, by picking a saved address in ChooseAddressActivity, or directly from the order held in
 * AppState. They then read the success or refusal dialog that placing the order brings up. One
 * test calls StoreApi directly to compare the JSON sent with the total the store charges.
 * AppConfig and AppState are static and carry over between tests, so every test first applies
 * corner-shop's config through the splash. The last test swaps in demo-store and walks the whole
 * path from cart to checkout.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.apptuse.app73923643.R;
import com.qualaro.AppRun;
import com.qualaro.core.Address;
import com.qualaro.core.AppConfig;
import com.qualaro.core.AppState;
import com.qualaro.core.NavigationMenu;
import com.qualaro.core.Product;
import com.qualaro.robin.api.StoreApi;
import com.qualaro.robin.database.AddressDbHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The WooCommerce app "corner-shop" places orders with the stub store over HTTPS; the app's own KartRocket store through its checkout. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderSummaryActivityTest {

    /** The splash applies corner-shop's config (platform, store URL and keys, currency). */
    @Before
    public void startCornerShop() throws Exception {
        // The id must be set before the launch, because the splash reads it to choose which config
        // to load; the last test repeats this step for another store.
        AppConfig.appId = "corner-shop";
        AppRun.launchApp(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * A complete shipping address with every field set, so that both the summary's address text
     * and the order JSON have every part to show.
     */
    static Address address() {
        Address address = new Address();
        address.setFirstName("Asha");
        address.setLastName("Rao");
        address.setAddressLine1("12 Hill Road");
        address.setAddressLine2("Bandra");
        address.setCity("Mumbai");
        address.setState("MH");
        address.setPostalCode(400001);
        address.setCountry("IN");
        address.setEmail("asha@example.com");
        address.setPhone("9800000000");
        return address;
    }

    /**
     * A one-line order of the given number of mugs at 249 each, using the fixed address; the count
     * drives both shipping and stock below, e.g. 2 mugs make 498 and 3 make 747.
     */
    static NavigationMenu order(int mugs) {
        Product mug = new Product();
        mug.setId("104");
        mug.setName("Enamel Mug");
        mug.setPrice(249f);
        mug.setCartCount(mugs);
        NavigationMenu order = new NavigationMenu();
        order.setProducts(new ArrayList<Product>(Arrays.asList(mug)));
        order.setAddress(address());
        return order;
    }

    /** Job 12: the order as ChooseAddressActivity's Done opens it: rows, address, total; placing it gets an id. */
    @Test
    public void summaryPlacesTheOrder() throws Exception {
        // The order goes into AppState first, because the summary builds its rows from there and
        // not from the intent.
        AppState.setMenu(order(3));
        // A saved address gives the picker a first row to tap.
        ChooseAddressActivityTest.save("Asha", "Mumbai", new AddressDbHelper(RuntimeEnvironment.getApplication()));
        ChooseAddressActivity choose = Robolectric.buildActivity(ChooseAddressActivity.class).setup().get();
        ((ViewGroup) choose.findViewById(R.id.address_list)).getChildAt(0).performClick();
        choose.findViewById(R.id.done_button).performClick();
        // Runs the intent that Done started, so the summary opens exactly as it would from the
        // picker.
        final OrderSummaryActivity summary = AppRun.launch(shadowOf(choose).getNextStartedActivity());

        ListView list = (ListView) summary.findViewById(R.id.order_listview);
        // A row reads position, name, quantity and unit price; the price shown is the unit price,
        // 249.00, not 3 x 249.
        assertEquals(Arrays.asList("1.", "Enamel Mug", "3", "$ 249.00"), AppRun.texts(list.getAdapter().getView(0, null, list)));
        assertTrue(AppRun.texts(summary.findViewById(R.id.order_address_textview)).get(0).startsWith("Asha Rao\n12 Hill Road"));
        // 3 x 249 = 747, and no shipping is added because this order qualifies for free shipping.
        assertEquals("Total: $ 747.00", AppRun.texts(summary.findViewById(R.id.order_total_textview)).get(0));

        summary.findViewById(R.id.place_order_button).performClick();
        // Placing the order is asynchronous, so the test polls until a dialog is showing before it
        // reads the message.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ChooseAddressActivityTest.dialog() != null;
            }
        });
        assertTrue(ChooseAddressActivityTest.message(ChooseAddressActivityTest.dialog())
                .matches(".*Your order has been placed. Order id: \\d+.*"));
    }

    /** Above the threshold shipping is free; otherwise the flat rate, and the store charges what was sent. Cash on delivery is sent unpaid. */
    @Test
    public void shippingFollowsTheCartTotal() throws Exception {
        // Two mugs come to 498, under the threshold, so the flat rate is chosen; passing false
        // sends the order as cash on delivery, which is why paid is false.
        JSONObject sent = StoreApi.buildOrderJson(order(2), false);
        assertFalse(sent.getJSONObject("order").getJSONObject("payment_details").getBoolean("paid"));
        assertEquals("flat_rate", sent.getJSONObject("order").getJSONArray("shipping_lines").getJSONObject(0).getString("method_id"));
        JSONObject placed = StoreApi.postOrder(sent.toString()).getJSONObject("order");
        // 548 - 498 = 50, the flat rate the store added on top of the items.
        assertEquals(548.0, placed.getDouble("total"), 0.001);

        // Three mugs come to 747, which selects free shipping, so the store's total equals the
        // items alone.
        sent = StoreApi.buildOrderJson(order(3), false);
        assertEquals("free_shipping", sent.getJSONObject("order").getJSONArray("shipping_lines").getJSONObject(0).getString("method_id"));
        placed = StoreApi.postOrder(sent.toString()).getJSONObject("order");
        assertEquals(747.0, placed.getDouble("total"), 0.001);
    }

    /** An order the store refuses (more than its stock) says it could not be placed. */
    @Test
    public void refusedOrderSaysSo() throws Exception {
        // 31 mugs is more than the store holds, so the post fails and the summary must report the
        // failure instead of an order id.
        AppState.setMenu(order(31));
        // Built directly with no intent, so the screen relies only on the order set in AppState.
        final OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class).setup().get();
        summary.findViewById(R.id.place_order_button).performClick();
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ChooseAddressActivityTest.dialog() != null;
            }
        });
        assertTrue(ChooseAddressActivityTest.message(ChooseAddressActivityTest.dialog())
                .contains("The order could not be placed."));
    }

    /** On demo-store (KartRocket) the cart's rows go to the store's cart and its checkout opens. */
    @Test
    public void kartRocketOrderOpensTheStoresCheckout() throws Exception {
        // Changing the id and relaunching replaces the corner-shop config applied in setup with
        // demo-store's.
        AppConfig.appId = "demo-store";
        AppRun.launchApp(new Intent(Intent.ACTION_MAIN));
        KartRocketProductDetailsActivity bag = KartRocketProductDetailsActivityTest.open("101");
        KartRocketProductDetailsActivityTest.choose(bag, 1); // Navy, +50
        KartRocketProductDetailsActivityTest.click(bag.findViewById(R.id.cart_button));
        // Adding the same notebook twice gives one row of quantity 2, as the checkout's "2 x
        // Dotted Notebook" shows.
        CartActivityTest.addToCart("108", "Dotted Notebook", 199f);
        CartActivityTest.addToCart("108", "Dotted Notebook", 199f);
        CartActivity cart = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), CartActivity.class));
        cart.findViewById(R.id.checkout_button).performClick();
        ChooseAddressActivityTest.save("Asha", "Mumbai", new AddressDbHelper(RuntimeEnvironment.getApplication()));
        ChooseAddressActivity choose = AppRun.launch(shadowOf(cart).getNextStartedActivity());
        ((ViewGroup) choose.findViewById(R.id.address_list)).getChildAt(0).performClick();
        choose.findViewById(R.id.done_button).performClick();
        AppRun.<OrderSummaryActivity>launch(shadowOf(choose).getNextStartedActivity()).findViewById(R.id.place_order_button).performClick();

        // On this store, placing the order opens the store's own checkout in a browser screen
        // instead of posting an order.
        Intent checkout = AppRun.nextStarted();
        assertEquals(BrowserActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(AppConfig.kartrocketBaseUrl + "/checkout", checkout.getStringExtra("url"));
        assertEquals("Checkout", checkout.getStringExtra("screenName"));
        assertEquals("", checkout.getStringExtra("cookie"));
        // The \A delimiter makes the Scanner return the whole page as a single token.
        String page = new Scanner(new URL(checkout.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        // 549 + 2 x 199 = 947, which shows that both rows and the chosen option reached the
        // store's cart.
        assertTrue(page, page.contains("<li>1 x Canvas Tote Bag at 549.00</li><li>2 x Dotted Notebook at 199.00</li></ul><p>Total: 947.00</p>"));
    }
}
