/*
 * Loads the cart from the database on create and shows one of two layouts: an empty-cart message,
 * or the list with its total and checkout bar. The products list read here is shared with the
 * checkout handler, which hands that same list to the session menu before starting address
 * selection.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.apptuse.app73923643.R;
import com.qualaro.core.AppState;
import com.qualaro.core.NavigationMenu;
import com.qualaro.core.Product;
import com.qualaro.robin.adapter.OrderSummaryAdapter;
import com.qualaro.robin.database.AddressDbHelper;
import com.qualaro.robin.database.AddressService;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;

/**
 * The cart stored in SQLite, with its total. Checkout makes the cart's products the current
 * order's and goes on to choose the address.
 */
public class CartActivity extends AppCompatActivity {

    ListView cartList;
    FontTextView totalView, emptyCartView;
    View checkoutLayout;
    Button checkoutButton;
    OrderSummaryAdapter adapter;
    AddressDbHelper database;
    ArrayList<Product> products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        ActivityHelper.setupBackToolbar(this);

        cartList = findViewById(R.id.cart_listview);
        totalView = findViewById(R.id.cart_total_textview);
        emptyCartView = findViewById(R.id.empty_cart_textview);
        checkoutLayout = findViewById(R.id.checkout_layout);
        checkoutButton = findViewById(R.id.checkout_button);

        database = new AddressDbHelper(this);
        // Read once in onCreate; cart changes made elsewhere show only when this activity is
        // created again.
        products = AddressService.getCartProducts(database);

        // An empty cart hides the list and the checkout layout and skips the adapter, so adapter
        // stays null in that case.
        if (products.isEmpty()) {
            emptyCartView.setVisibility(View.VISIBLE);
            cartList.setVisibility(View.GONE);
            checkoutLayout.setVisibility(View.GONE);
        } else {
            adapter = new OrderSummaryAdapter(this);
            adapter.setProducts(products);
            cartList.setAdapter(adapter);
            // totalOf sums price times count over the loaded list, e.g. 3 x 20 and 1 x 15 give 75,
            // and the result fills the screens_total string with the currency symbol.
            totalView.setText(getString(R.string.screens_total, AppState.getCurrencySymbol(), NavigationMenu.totalOf(products)));
        }

        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The splash sets the menu; a session without one gets an empty order.
                if (AppState.getMenu() == null) {
                    AppState.setMenu(new NavigationMenu());
                }
                // Passes the list itself, not a copy, so the menu and this screen share one list.
                AppState.getMenu().setProducts(products);
                Intent intent = new Intent(CartActivity.this, ChooseAddressActivity.class);
                startActivity(intent);
            }
        });
    }
}
