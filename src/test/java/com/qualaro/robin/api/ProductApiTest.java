/*
 * Runs ProductApi and StoreApi calls against the local store server that AppRun.server() starts,
 * covering product loading, failure messages, list pricing, pincode checks and notifications.
 * useApp loads the served config for an app id into AppConfig's static fields, which the API calls
 * then read. That is why setUp runs it after the server starts, and why tests switch stores by
 * calling it again. load() turns the asynchronous loadProduct into a return value. rows() and
 * pincode() flatten adapter output or parsed options into strings for comparison.
 */
package com.qualaro.robin.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.apptuse.app73923643.R;
import com.qualaro.AppRun;
import com.qualaro.core.AppConfig;
import com.qualaro.core.DeliveryOption;
import com.qualaro.core.OptionChoice;
import com.qualaro.core.Product;
import com.qualaro.robin.adapter.DeliveryInfoAdapter;
import com.qualaro.robin.adapter.NotificationAdapter;
import com.qualaro.robin.database.AddressDbHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

/** Jobs 16-18: ProductApi's product, pincode and notification calls against the stub store server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProductApiTest {
    /**
     * Adapters here only need a Context, so the Robolectric application is used and no activity is
     * built.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        useApp("demo-store");
    }

    /** Sets the app id, platform and store settings from the served config, as the splash's applyConfig does. */
    static void useApp(String appId) throws Exception {
        // The id is assigned before the fetch; every other AppConfig field is then filled from the
        // config that the fetch returns.
        AppConfig.appId = appId;
        JSONObject config = ProductApi.fetchAppConfig();
        // getString and getJSONObject throw JSONException when a key is missing, so a config
        // lacking any of these fields fails the whole setup rather than leaving a field unset.
        AppConfig.platform = config.getString("platform");
        JSONObject api = config.getJSONObject("apidata");
        AppConfig.kartrocketBaseUrl = api.getString("kartrocketStoreBaseUrl");
        AppConfig.kartrocketKey = api.getString("kartrocketStoreKey");
        AppConfig.woocommerceBaseUrl = api.getString("woocommerceStoreBaseUrl");
        AppConfig.woocommerceAppId = api.getString("woocommerceAppId");
        AppConfig.woocommerceSecretKey = api.getString("woocommerceSecretKey");
        AppConfig.shopifyDomain = api.getString("shopifyDomain");
    }

    /** loadProduct's answer: the Product, or the failure message. */
    static Object load(String id, String handle) throws Exception {
        // A one-element array lets the anonymous callback store its answer, since a captured local
        // variable must be effectively final.
        final Object[] answer = new Object[1];
        ProductApi.loadProduct(id, handle, new ResultCallback<Product>() {
            public void onResult(Product result) { answer[0] = result; }
            public void onFailure(String error) { answer[0] = error; }
        });
        // Waiting ends on whichever callback stores a value first. If onResult were passed null,
        // the slot would stay null and the condition would stay false.
        AppRun.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Each row's texts as the adapter shows them, with "+" or "x" for a tick or cross icon. */
    List<String> rows(BaseAdapter adapter) {
        List<String> rows = new ArrayList<>();
        Drawable tick = context.getResources().getDrawable(R.drawable.checkmark_green);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, new FrameLayout(context));
            ImageView icon = row.findViewById(R.id.available_img);
            // Rows without an available_img view get no mark. An icon sharing the green
            // checkmark's constant state gets "+ ", and any other icon gets "x ".
            String mark = icon == null ? "" : icon.getDrawable().getConstantState() == tick.getConstantState() ? "+ " : "x ";
            // Texts are joined with " | ", for example a notification's title and message become
            // "Summer sale | Up to 30% off bags and pens.".
            rows.add(mark + String.join(" | ", AppRun.texts(row)));
        }
        return rows;
    }

    @Test
    public void loadsTheProductOnEachPlatform() throws Exception {
        // The same id 101 and handle canvas-tote-bag must give the same name, id and prices, 499
        // and 699, under each of the three app ids.
        for (String app : new String[]{"demo-store", "corner-shop", "market-hall"}) {
            useApp(app);
            Product p = (Product) load("101", "canvas-tote-bag");
            assertEquals(app, "Canvas Tote Bag", p.getName());
            assertEquals(app, "101", p.getId());
            assertEquals(app, 499f, p.getPrice(), 0.001);
            assertEquals(app, 699f, p.getOriginalPrice(), 0.001);
        }
        // The discount and option checks are made only for demo-store, after switching back from
        // the last app in the loop.
        useApp("demo-store");
        Product p = (Product) load("101", "canvas-tote-bag");
        assertEquals(449f, p.getDiscounts().get(0).getAmount(), 0.001);
        List<OptionChoice> colors = p.getAttributes().get(0).getChoices();
        assertEquals(3, colors.size());
        assertEquals(0f, colors.get(0).getPrice(), 0.001);
        // The first colour choice adds 0 to the price and the second adds 50.
        assertEquals(50f, colors.get(1).getPrice(), 0.001);
    }

    @Test
    public void failuresGiveTheirMessage() throws Exception {
        useApp("demo-store");
        assertEquals("Could not fetch the product", load("999", "no-such-thing"));
        useApp("corner-shop");
        // Only corner-shop reports "Product not found"; the other two give the general fetch
        // failure, as does the sold-out bottle below.
        assertEquals("Product not found", load("999", "no-such-thing"));
        useApp("market-hall");
        assertEquals("Could not fetch the product", load("999", "no-such-thing"));
        // Sold out: no variant in stock.
        assertEquals("Could not fetch the product", load("106", "steel-water-bottle"));
    }

    @Test
    public void listedPriceIsTheShownVariants() throws Exception {
        JSONObject json = ProductApi.fetchProductsBySearch("tote", 1, "", "");
        // The first variant's stock is set to 0 before parsing. The expected result is then the
        // Navy variant's title and prices, 549 and 749, rather than the first variant's.
        json.getJSONArray("products").getJSONObject(0).getJSONArray("variants").getJSONObject(0).put("inventory_quantity", 0);
        Product p = ProductApi.parseProductList(json, new AddressDbHelper(context)).get(0);
        assertEquals("Navy 549.0/749.0", p.getTitle() + " " + p.getPrice() + "/" + p.getOriginalPrice());
    }

    @Test
    public void wooProductPricedZeroTakesItsVariationsRegularPrice() throws Exception {
        useApp("corner-shop");
        JSONObject json = StoreApi.fetchWithAuth("111");
        // The product's own price is forced to "0", and the parsed price is then expected to be
        // 399, taken from its variation's regular price.
        json.getJSONObject("product").put("price", "0");
        assertEquals(399f, StoreApi.parseProduct(json).getPrice(), 0.001);
    }

    @Test
    public void pincodeCheckShowsDeliveryRows() throws Exception {
        DeliveryInfoAdapter adapter = new DeliveryInfoAdapter(context);
        // The checkPincode answer goes straight into parsePincodeResults; each resulting
        // DeliveryOption becomes one adapter row.
        adapter.setDeliveryOptions(ProductApi.parsePincodeResults(ProductApi.checkPincode("101", "400001")));
        assertEquals("[+ Delivered to 400001 in 4 days, x Cash on delivery not available]", rows(adapter).toString());
    }

    @Test
    public void pincodeAnswersFollowTheRequest() throws Exception {
        // The cases cover a deliverable product, an out-of-stock product, an unserved pincode, a
        // pincode of fewer than 6 digits, and an unknown product. The last three each give a
        // single unavailable option.
        assertEquals("[true Delivered to 110001 in 2 days, true Cash on delivery available]", pincode("104", "110001"));
        assertEquals("[false Steel Water Bottle is out of stock, true Cash on delivery available]", pincode("106", "600001"));
        assertEquals("[false Delivery is not available at 999999]", pincode("101", "999999"));
        assertEquals("[false Enter a valid 6-digit pincode]", pincode("101", "4000"));
        assertEquals("[false Unknown product]", pincode("999", "110001"));
    }

    String pincode(String product, String pincode) {
        List<String> out = new ArrayList<>();
        for (DeliveryOption o : ProductApi.parsePincodeResults(ProductApi.checkPincode(product, pincode))) {
            // Each option is shown as its availability flag followed by its description.
            out.add(o.isAvailable() + " " + o.getDescription());
        }
        return out.toString();
    }

    @Test
    public void notificationsShowThroughTheAdapter() throws Exception {
        NotificationAdapter adapter = new NotificationAdapter(context);
        adapter.setNotifications(ProductApi.parseNotifications(ProductApi.fetchNotifications()));
        assertEquals("[Summer sale | Up to 30% off bags and pens., New in | The canvas tote is back in stock.]",
                rows(adapter).toString());
    }
}
