package com.qualaro.robin.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.apptuse.app73923643.R;
import com.qualaro.core.Address;
import com.qualaro.core.AppState;
import com.qualaro.core.NavigationMenu;
import com.qualaro.robin.adapter.OrderSummaryAdapter;
import com.qualaro.robin.api.StoreApi;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.widget.other.AlertDialogHelper;
import com.qualaro.widget.other.FontTextView;

import org.json.JSONObject;

/**
 * The current order (AppState.getMenu()): its products, shipping address and total. Placing it
 * posts the order to the store, cash on delivery, and shows the store's order id.
 */
public class OrderSummaryActivity extends AppCompatActivity {

    ListView orderList;
    FontTextView addressView, totalView;
    Button placeOrderButton;
    OrderSummaryAdapter adapter;
    NavigationMenu order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);
        ActivityHelper.setupBackToolbar(this);

        orderList = (ListView) findViewById(R.id.order_listview);
        addressView = (FontTextView) findViewById(R.id.order_address_textview);
        totalView = (FontTextView) findViewById(R.id.order_total_textview);
        placeOrderButton = (Button) findViewById(R.id.place_order_button);

        order = AppState.getMenu();
        adapter = new OrderSummaryAdapter(this);
        adapter.setProducts(order.getProducts());
        orderList.setAdapter(adapter);

        Address address = order.getShippingAddress();
        addressView.setText(address.getFirstName() + " " + address.getLastName() + "\n"
                + address.getAddress1() + ", " + address.getAddress2() + "\n"
                + address.getCity() + ", " + address.getState() + " " + address.getPostcode() + "\n"
                + address.getCountry() + "\n" + address.getPhone());
        totalView.setText(getString(R.string.screens_total, AppState.getCurrencySymbol(), order.getCartTotal()));

        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new OrderPostTask().execute();
            }
        });
    }

    /**
     * Posts the order off the main thread. postOrder gives the store's answer, {"order":{"id":..}},
     * or null when the post failed.
     */
    public class OrderPostTask extends AsyncTask<String, Void, Void> {
        JSONObject response;

        @Override
        protected Void doInBackground(String... params) {
            response = StoreApi.postOrder(StoreApi.buildOrderJson(order, false).toString());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            AlertDialogHelper dialogHelper = new AlertDialogHelper();
            if (response != null && response.optJSONObject("order") != null) {
                String orderId = response.optJSONObject("order").optString("id");
                dialogHelper.showAlert(OrderSummaryActivity.this, "Message:", getString(R.string.screens_order_placed, orderId));
            } else {
                dialogHelper.showAlert(OrderSummaryActivity.this, "Error:", getString(R.string.screens_order_failed));
            }
        }
    }
}
