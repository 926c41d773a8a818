/*
 * Shows the order held in AppState and places it when the button is pressed. onCreate fills the
 * list, address and total once, and each press starts a new OrderPostTask. The task picks its path
 * by AppConfig.platform: one path sends two form requests sharing a session cookie, then opens
 * checkout in the browser with that cookie; the other posts the order JSON through StoreApi.
 * onPostExecute then picks checkout, a dialog with the order id, or an error dialog.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.apptuse.app73923643.R;
import com.qualaro.core.Address;
import com.qualaro.core.AppConfig;
import com.qualaro.core.AppState;
import com.qualaro.core.NavigationMenu;
import com.qualaro.core.Product;
import com.qualaro.robin.adapter.OrderSummaryAdapter;
import com.qualaro.robin.api.StoreApi;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.widget.other.AlertDialogHelper;
import com.qualaro.widget.other.FontTextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The current order (AppState.getMenu()): its products, shipping address and total. Placing it
 * posts the order to the store: a WooCommerce store's order, cash on delivery, shows the store's
 * order id; a KartRocket store's order fills its cart and opens its checkout, as buy now does.
 */
public class OrderSummaryActivity extends AppCompatActivity {

    ListView orderList;
    FontTextView addressView, totalView;
    Button placeOrderButton;
    OrderSummaryAdapter adapter;
    /**
     * Read once in onCreate; the task reads this field, not AppState again.
     */
    NavigationMenu order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);
        ActivityHelper.setupBackToolbar(this);

        orderList = findViewById(R.id.order_listview);
        addressView = findViewById(R.id.order_address_textview);
        totalView = findViewById(R.id.order_total_textview);
        placeOrderButton = findViewById(R.id.place_order_button);

        order = AppState.getMenu();
        adapter = new OrderSummaryAdapter(this);
        adapter.setProducts(order.getProducts());
        orderList.setAdapter(adapter);

        Address address = order.getShippingAddress();
        // Fields are joined with fixed separators, so an empty second address line still leaves
        // its ", " in the text.
        addressView.setText(address.getFirstName() + " " + address.getLastName() + "\n"
                + address.getAddress1() + ", " + address.getAddress2() + "\n"
                + address.getCity() + ", " + address.getState() + " " + address.getPostcode() + "\n"
                + address.getCountry() + "\n" + address.getPhone());
        // The string resource formats the currency symbol and the cart total together.
        totalView.setText(getString(R.string.screens_total, AppState.getCurrencySymbol(), order.getCartTotal()));

        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new task, which posts the order again.
                new OrderPostTask().execute();
            }
        });
    }

    /**
     * Posts the order off the main thread. postOrder gives the store's answer, {"order":{"id":..}},
     * or null when the post failed. A KartRocket store's cart is emptied, then gets the order in
     * buy now's "payload" format; placed tells whether the store took it.
     */
    public class OrderPostTask extends AsyncTask<String, Void, Void> {
        /**
         * Stays null on the platform path, so only the other path can reach the order-id dialog.
         */
        JSONObject response;
        /**
         * Set only on the platform path; false by default, and left false when an exception ends
         * that path.
         */
        boolean placed;
        /**
         * Empty at first, so the first request sends no Cookie header; kartrocket fills it for the
         * requests that follow.
         */
        String cookie = "";

        @Override
        protected Void doInBackground(String... params) {
            if (AppConfig.platform.equals("KartRocket")) {
                try {
                    JSONArray products = new JSONArray();
                    for (Product product : order.getProducts()) {
                        // The quantity goes out as a string, e.g. a count of 2 is sent as "2".
                        JSONObject line = new JSONObject().put("product_id", product.getId()).put("quantity", "" + product.getCartCount());
                        // The product screen keeps the chosen options, joined with "^,^", as its selected options.
                        if (product.getSelectedOptions() != null && product.getSelectedOptions().length() > 0) {
                            // The "^,^" joins become commas inside braces, e.g. "a^,^b" becomes
                            // "{a,b}". The result must parse as a JSON object, or the exception
                            // ends the path with placed false.
                            line.put("option", new JSONObject("{" + product.getSelectedOptions().replace("^,^", ",") + "}"));
                        }
                        products.put(line);
                    }
                    // && short-circuits: the order is sent only if the first request answered 200,
                    // and the cookie from that answer goes with the second request.
                    placed = kartrocket(AppConfig.buyNowPath, null) && kartrocket(AppConfig.orderPostPath,
                            "payload=" + URLEncoder.encode(new JSONObject().put("products", products).toString(), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            // On this path the outcome is judged only by the response's "order" object.
            response = StoreApi.postOrder(StoreApi.buildOrderJson(order, false).toString());
            return null;
        }

        /** Gets (or posts the form body to) a KartRocket store path in the store's session; true when it answers OK. */
        boolean kartrocket(String path, String body) throws IOException {
            // Both requests share the base URL; only the path differs.
            HttpURLConnection con = (HttpURLConnection) new URL(AppConfig.kartrocketBaseUrl + path).openConnection();
            con.setConnectTimeout(30000);
            if (cookie.length() > 0) con.setRequestProperty("Cookie", cookie);
            // With no body the request is a GET; with one it becomes a form POST, and the body is
            // written before any response field is read.
            if (body != null) {
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            // Reading a header sends the request. Only the name=value part of the cookie is kept,
            // e.g. "sid=abc; Path=/" keeps "sid=abc".
            String session = con.getHeaderField("Set-Cookie");
            if (session != null) cookie = session.split(";")[0];
            // Only 200 counts as success; any other code, such as 201 or 500, gives false.
            return con.getResponseCode() == HttpURLConnection.HTTP_OK;
        }

        @Override
        protected void onPostExecute(Void result) {
            AlertDialogHelper dialogHelper = new AlertDialogHelper();
            // Checked first, so the platform path never shows the dialogs below.
            if (placed) {
                Intent intent = new Intent(OrderSummaryActivity.this, BrowserActivity.class);
                intent.putExtra("url", AppConfig.kartrocketBaseUrl + AppConfig.checkoutPath);
                intent.putExtra("screenName", "Checkout");
                // The session cookie goes to the browser so checkout opens in the same session
                // that holds the cart.
                intent.putExtra("cookie", cookie);
                startActivity(intent);
            } else if (response != null && response.optJSONObject("order") != null) {
                String orderId = response.optJSONObject("order").optString("id");
                // The store's id is shown; optString gives "" when the order has no id.
                dialogHelper.showAlert(OrderSummaryActivity.this, "Message:", getString(R.string.screens_order_placed, orderId));
            } else {
                dialogHelper.showAlert(OrderSummaryActivity.this, "Error:", getString(R.string.screens_order_failed));
            }
        }
    }
}
