/*
 * Robolectric tests for the product screen against the stub store's KartRocket API. Each test
 * applies the served config, opens the screen with a product id and waits for the fetch. It then
 * checks what the screen shows, the SQLite rows it writes through AddressService, the dialogs and
 * toasts it raises and the intents it starts. The static helpers applyConfig and open are also
 * used by the contact and zoom tests. Options are chosen through the spinner and check-box rows in
 * variantsList, and the cart's stored selected-options string is compared as literal text.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.Tracker;
import com.qualaro.AppRun;
import com.qualaro.core.AppConfig;
import com.qualaro.core.AppState;
import com.qualaro.core.Product;
import com.qualaro.core.ProductOption;
import com.qualaro.robin.adapter.ImagePagerAdapter;
import com.qualaro.robin.adapter.OptionsAdapter;
import com.qualaro.robin.api.ProductFetcher;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fr.ganfra.materialspinner.MaterialSpinner;

/** Job 6: the product screen against the stub store's KartRocket API. */
@RunWith(RobolectricTestRunner.class)
public class KartRocketProductDetailsActivityTest {
    /**
     * Opened on the same application as the screen, so it reads the rows the screen writes.
     */
    AddressDbHelper db;

    @Before
    public void setUp() throws Exception {
        applyConfig();
        db = new AddressDbHelper(RuntimeEnvironment.getApplication());
    }

    /** Runs the splash against the stub store server: the served config (KartRocket, base URL, pages) is applied. */
    static void applyConfig() throws Exception {
        // The splash's next intent is dropped; only the config it applies is needed.
        AppRun.launchApp(new Intent(Intent.ACTION_MAIN));
    }

    /** Opens the product screen with "productId", as the home and results screens do, and waits for the fetch. */
    static KartRocketProductDetailsActivity open(String id) throws Exception {
        final KartRocketProductDetailsActivity a = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(),
                KartRocketProductDetailsActivity.class).putExtra("productId", id));
        // A fast store answers before the screen's delayed progress dialog is due, 100 ms later.
        for (int i = 0; !a.loaded && i < 1000; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Then 100 ms more, so the delayed progress dialog's turn comes and tests can check it
        // against the finished load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return a;
    }

    /** The latest message dialog (the progress dialog has no message). */
    static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks back from the newest shown dialog to the first whose message has text; if there is
        // none, the index drops below 0 and get throws.
        for (int i = shown.size() - 1; ; i--) {
            TextView m = shown.get(i).findViewById(android.R.id.message);
            if (m != null && m.length() > 0) return (AlertDialog) shown.get(i);
        }
    }

    static String message() {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    static void click(View v) {
        // Idling runs whatever the click posted, such as dialogs or list updates, before the
        // caller checks.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a drop-down choice; the spinner's position 0 is its hint. */
    static void choose(KartRocketProductDetailsActivity a, int choice) {
        ((MaterialSpinner) a.variantsList.getChildAt(0).findViewById(R.id.options_spinner)).setSelection(choice + 1);
        // Lets the selection listener run before the caller checks the price or the cart.
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Product> cart() {
        // Read fresh from the database on every call.
        return AddressService.getCartProducts(db);
    }

    @Test
    public void showsTheProductFetchedById() throws Exception {
        KartRocketProductDetailsActivity a = open("101");
        // The fetch finished before the delayed dialog was due, so it never showed.
        assertFalse(a.progressDialog.isShowing());
        assertTrue(AppRun.texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("Canvas Tote Bag", "₹499", "₹699",
                "(29% Off)", "Price in reward points: 500", "Color*", "3 or more for ₹449.0", "SKU-101", "In Stock",
                "Reward Points", "50")));
        // The description is loaded into the WebView as data, not as a URL.
        assertTrue(shadowOf(a.descWebView).getLastLoadData().data.contains("A roomy tote of heavy canvas."));
        // The attributes list is only filled once its ripple row is clicked.
        click(a.findViewById(R.id.attributes_rippleview));
        assertTrue(AppRun.texts(a.attributesList).containsAll(Arrays.asList("Material", "Cotton canvas", "40 x 38 cm")));
        // Viewing a product records it in the history table.
        assertTrue(AddressService.isInHistory("101", db));
        // ProductTracker reports the view to the analytics SDKs that MyApplication set up.
        assertTrue(Tracker.events.contains("Product Viewed") && FlurryAgent.events.contains("Product Viewed"));

        click(a.shareButton);
        // The share tap starts a chooser; the wrapped intent holds the text.
        Intent share = AppRun.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/kartrocket/product/canvas-tote-bag"));
        click(a.contactLayout);
        assertEquals(ContactUsActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void productFromAppStateIsShownAtOnceThenFetchedAgain() throws Exception {
        // A parsed product is placed in AppState with its name changed, so the screen, opened
        // without a productId, can show it before any fetch.
        Product held = ProductFetcher.parseProduct(ProductFetcher.httpGetJson("id", "104"));
        held.setName("Held mug");
        AppState.setProduct(held);
        List<Runnable> fetches = new ArrayList<>();
        // Async tasks are queued instead of run, so the fetch waits until fetches.get(0) is run by
        // hand.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ActivityController<KartRocketProductDetailsActivity> screen = Robolectric.buildActivity(
                KartRocketProductDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                        KartRocketProductDetailsActivity.class)).create();
        final KartRocketProductDetailsActivity a = screen.get();
        assertEquals("Held mug", a.productName.getText().toString());
        screen.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the fetch is held: the progress dialog shows
        assertTrue(a.progressDialog.isShowing());
        // Running the held fetch replaces the held product with the fetched one, whose name comes
        // from the server.
        fetches.get(0).run();
        AppRun.waitFor(() -> a.loaded);
        assertFalse(a.progressDialog.isShowing());
        assertEquals("Enamel Mug", a.productName.getText().toString());
        assertEquals("4 or more for ₹219.0", AppRun.texts(a.discountList).get(0));
    }

    @Test
    public void unknownProductIsNotFound() throws Exception {
        KartRocketProductDetailsActivity a = open("999");
        // For an unknown id the screen shows a not-found alert.
        assertEquals("Product not found", message());
        // The negative button closes the alert but keeps the screen, which then has nothing to
        // share.
        click(alert().getButton(DialogInterface.BUTTON_NEGATIVE));
        click(a.shareButton); // nothing to share
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The positive button finishes the screen.
        click(alert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(a.isFinishing());
    }

    @Test
    public void wishlistTogglesInSqlite() throws Exception {
        KartRocketProductDetailsActivity a = open("102");
        // The toggle is stored in SQLite, so a second screen for the same id starts favored and
        // its tap deletes the row.
        click(a.wishButton);
        assertEquals("Item added to wishlist", ShadowToast.getTextOfLatestToast());
        assertTrue(AddressService.isInWishlist("102", db));
        KartRocketProductDetailsActivity again = open("102");
        assertTrue(again.favored);
        click(again.wishButton);
        assertEquals("Item removed from wishlist", ShadowToast.getTextOfLatestToast());
        assertFalse(AddressService.isInWishlist("102", db));
    }

    @Test
    public void addToCartChecksOptionStockAndCart() throws Exception {
        KartRocketProductDetailsActivity a = open("101");
        View add = a.findViewById(R.id.cart_button);
        // Without a choice, or with an out-of-stock one, the tap only warns and no cart row is
        // written.
        click(add);
        assertEquals("Kindly select an option before adding to cart", message());
        choose(a, 2); // Black, out of stock
        click(add);
        assertEquals("Kindly select an option before adding to cart", message());
        assertEquals(0, cart().size());

        choose(a, 1); // Navy +50
        // Navy's +50 is added to the 499 base, giving 549.
        assertEquals("₹549", a.sellingPrice.getText().toString());
        MaterialSpinner colors = a.variantsList.getChildAt(0).findViewById(R.id.options_spinner);
        colors.getOnItemSelectedListener().onItemSelected(colors, null, 0, 0); // the hint, picked once as on a device: cleared
        assertEquals("₹499", a.sellingPrice.getText().toString());
        choose(a, 1);
        click(add);
        assertEquals(1, cart().size());
        // Stored as "optionId":"valueId"; with a single drop-down there is one pair.
        assertEquals("\"1011\":\"10112\"", cart().get(0).getSelectedOptions());
        assertEquals("Color: Navy", cart().get(0).getTitle());
        // The badge shows the number of cart lines.
        assertEquals("1", ((TextView) a.findViewById(R.id.badgeValueView)).getText().toString());

        // The same product with another value is a new line, while the same variant again only
        // raises a dialog whose positive button opens the cart without adding.
        choose(a, 0); // another variant is another cart line
        click(add);
        assertEquals(2, cart().size());
        click(add);
        assertTrue(message().startsWith("This product with the same variant already exist in your cart"));
        click(alert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(CartActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertEquals(2, cart().size());
    }

    @Test
    public void outOfStockProductIsNotAdded() throws Exception {
        KartRocketProductDetailsActivity a = open("106");
        // An out-of-stock product relabels the buy button, and neither button writes a cart line
        // or loads the buy-now page.
        assertEquals("Out of stock", a.buyButton.getText().toString());
        click(a.findViewById(R.id.cart_button));
        click(a.buyNowLayout);
        assertEquals(0, cart().size());
        assertEquals(null, shadowOf(a.buyNowWebView).getLastLoadedUrl());
    }

    @Test
    public void buyNowEndsInBrowserCheckout() throws Exception {
        KartRocketProductDetailsActivity a = open("102");
        // Buy now loads the /buynow URL into a WebView kept on the screen.
        click(a.buyNowLayout);
        ShadowWebView web = shadowOf(a.buyNowWebView);
        assertEquals(AppConfig.kartrocketBaseUrl + "/buynow", web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(a.buyNowWebView, web.getLastLoadedUrl()); // the order is posted
        web.getWebViewClient().onPageFinished(a.buyNowWebView, "order"); // checkout opens
        // The second page finish, here with the URL "order", starts BrowserActivity on the
        // checkout URL and closes the dialog shown meanwhile.
        Intent checkout = AppRun.nextStarted();
        assertEquals(BrowserActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(AppConfig.kartrocketBaseUrl + "/checkout", checkout.getStringExtra("url"));
        assertEquals("Checkout", checkout.getStringExtra("screenName"));
        assertEquals("", checkout.getStringExtra("cookie"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dateTimeAndCheckBoxOptions() throws Exception {
        KartRocketProductDetailsActivity a = open("107");
        TextView date = a.variantsList.getChildAt(0).findViewById(R.id.date_text);
        click(date);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Setting the date opens a time picker next; month index 0 shows as 1, so the day, month
        // and year are followed by the picked time.
        shadowOf(datePicker).getOnDateSetListenerCallback().onDateSet(datePicker.getDatePicker(), 2030, 0, 15);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.onClick(timePicker, DialogInterface.BUTTON_POSITIVE);
        assertTrue(date.getText().toString(), date.getText().toString().matches("15/ 1/ 2030 at \\d+:\\d+ hrs"));

        ViewGroup checks = a.variantsList.getChildAt(1).findViewById(R.id.option_check);
        click(((ViewGroup) checks.getChildAt(0)).getChildAt(0)); // Gift wrap
        click(a.findViewById(R.id.cart_button));
        // A check-box option is stored as its id with a list of checked value ids.
        assertEquals("\"1072\":[\"10721\"]", cart().get(0).getSelectedOptions());
    }

    @Test
    public void checkedBoxThenChoiceGoToTheCartAsOneOptionList() throws Exception {
        KartRocketProductDetailsActivity a = open("111");
        ((MaterialSpinner) a.variantsList.getChildAt(1).findViewById(R.id.options_spinner)).setSelection(2); // M
        click(((ViewGroup) ((ViewGroup) a.variantsList.getChildAt(0).findViewById(R.id.option_check)).getChildAt(0)).getChildAt(0)); // Gift wrap
        click(a.findViewById(R.id.cart_button));
        // Options are joined with "^,^" in the order of their rows, so the check box in row 0
        // comes first although it was set second.
        assertEquals("\"1111\":[\"11111\"]^,^\"1112\":\"11122\"", cart().get(0).getSelectedOptions());
    }

    @Test
    public void productWithOneImageShowsThatImage() throws Exception {
        KartRocketProductDetailsActivity a = open("104");
        // Both image URLs point at the stub server, so the test can see which one is requested.
        String img = "http://127.0.0.1:" + AppRun.server().port() + "/img/";
        Product p = new Product();
        p.setImageUrl(img + "one-image-main.png");
        p.setImageUrls(new ArrayList<>(Arrays.asList(img + "one-image-only.png")));
        // With one extra image URL, page 0 must load that URL; the wait ends once the server has
        // been asked for it.
        new ImagePagerAdapter(a, p).instantiateItem(new ViewPager(a), 0);
        AppRun.waitFor(() -> AppRun.server().imagesAsked.contains("one-image-only.png"));
    }

    @Test
    public void scrolledOptionRowsKeepTheirOwnOption() throws Exception {
        KartRocketProductDetailsActivity a = open("113"); // drop-downs Pack and Weight, then a text option
        ListView list = new ListView(a);
        list.setAdapter(a.variantsList.getAdapter());
        // A list 60 px high over the screen's adapter, scrolled twelve times by 30 px, reuses row
        // views as it goes.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 60);
        for (int i = 0; i < 12; i++) list.scrollListBy(30);
        assertEquals(2, list.getFirstVisiblePosition());
        // The first visible row, position 2, must show the text option's label and not a drop-down
        // left over from reuse.
        assertEquals(Arrays.asList("Gift note"), AppRun.texts(list.getChildAt(0)));
    }

    static String choices(View row) {
        SpinnerAdapter shown = ((MaterialSpinner) row.findViewById(R.id.options_spinner)).getAdapter();
        List<Object> out = new ArrayList<>();
        // Lists every item the spinner's adapter holds, in order.
        for (int i = 0; i < shown.getCount(); i++) out.add(shown.getItem(i));
        return out.toString();
    }

    @Test
    public void pairedOptionListsItsChoicesBeforeAnyPick() throws Exception {
        KartRocketProductDetailsActivity a = open("104");
        List<ProductOption> options = ProductFetcher.parseProduct(ProductFetcher.httpGetJson("id", "113")).getAttributes();
        OptionsAdapter adapter = new OptionsAdapter(a, options);
        adapter.setOption(options.remove(2)); // "Dpo" pairs Pack with Weight; the screen keeps it apart
        ListView list = new ListView(a);
        // Row 0 is built first; row 1 must list the weight choices both when fresh and when
        // rebound to its own view, before any pick is made.
        adapter.getView(0, null, list);
        View weight = adapter.getView(1, null, list);
        assertEquals("[50 g, 100 g]", choices(weight));
        assertEquals("[50 g, 100 g]", choices(adapter.getView(1, weight, list)));
    }
}
