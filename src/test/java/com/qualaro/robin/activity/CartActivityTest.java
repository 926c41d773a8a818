/*
 * Tests the cart screen over products put into the app's cart database through AddressService, so
 * the cart outlives the activities that show it. ChooseAddressActivityTest also uses addToCart,
 * because it needs a non-empty cart to reach checkout.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.apptuse.app73923643.R;
import com.qualaro.AppRun;
import com.qualaro.core.AppState;
import com.qualaro.core.Product;
import com.qualaro.robin.database.AddressDbHelper;
import com.qualaro.robin.database.AddressService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

    /**
     * Only id, name and price are set. Adding the same id twice makes one row with a quantity of
     * two, as the first test asserts.
     */
    static void addToCart(String id, String title, float price) {
        Product product = new Product();
        product.setId(id);
        product.setName(title);
        product.setPrice(price);
        AddressService.addToCart(product, new AddressDbHelper(RuntimeEnvironment.getApplication()));
    }

    /** Job 9: the stored cart with its rows and total; checkout makes it the order and asks for the address. */
    @Test
    public void cartShowsRowsAndTotalAndChecksOut() throws Exception {
        addToCart("104", "Enamel Mug", 249f);
        addToCart("102", "Leather Wallet", 899f);
        addToCart("104", "Enamel Mug", 249f); // same product again: one row, two items
        AppRun.launchApp(new Intent(Intent.ACTION_MAIN)); // the splash applies the store's config and opens home
        // Home's cart button starts the cart so.
        CartActivity cart = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), CartActivity.class));

        ListView list = (ListView) cart.findViewById(R.id.cart_listview);
        // Two rows for three adds, because the two mugs share one row.
        assertEquals(2, list.getAdapter().getCount());
        // A row shows its position, name, quantity and unit price; the price stays 249.00 even
        // with two mugs.
        assertEquals(Arrays.asList("1.", "Enamel Mug", "2", "₹ 249.00"),
                AppRun.texts(list.getAdapter().getView(0, null, list)));
        // 2 x 249 + 899 = 1397.
        assertEquals("Total: ₹ 1397.00", AppRun.texts(cart.findViewById(R.id.cart_total_textview)).get(0));

        cart.findViewById(R.id.checkout_button).performClick();
        assertEquals(ChooseAddressActivity.class.getName(),
                shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        // Checkout copies the two rows and the same total into the session menu that the next
        // screens read.
        assertEquals(2, AppState.getMenu().getProducts().size());
        assertEquals(1397f, AppState.getMenu().getCartTotal(), 0.001f);
    }

    @Test
    public void emptyCartSaysSo() throws Exception {
        // Nothing is added to the cart here, and the screen is built directly, without the splash.
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart_textview).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.cart_listview).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.checkout_layout).getVisibility());
    }
}
