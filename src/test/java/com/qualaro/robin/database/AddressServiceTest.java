/*
 * Checks AddressService's cart and address storage through an AddressDbHelper on the Robolectric
 * application. product() builds a 399-priced product with a given id and option string, and
 * address() builds a Mumbai address with a given first name. The tests drive add, insert, update
 * and delete calls, then read the stored rows back through AddressService's queries.
 */
package com.qualaro.robin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualaro.core.Address;
import com.qualaro.core.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The storage rules of the cart and the saved addresses, in Robolectric's default SQLite mode. */
@RunWith(RobolectricTestRunner.class)
public class AddressServiceTest {
    AddressDbHelper db = new AddressDbHelper(RuntimeEnvironment.getApplication());

    static Product product(String id, String options) {
        Product product = new Product();
        product.setId(id);
        product.setPrice(399f);
        product.setSelectedOptions(options);
        return product;
    }

    static Address address(String firstName) {
        Address address = new Address();
        address.setFirstName(firstName);
        address.setCity("Mumbai");
        address.setPostalCode(400001);
        return address;
    }

    @Test
    public void cartKeepsOneRowPerProductAndOptions() {
        AddressService.addToCart(product("111", "S"), db);
        // Adding the same id with the same options a second time is expected to raise that row's
        // count to 2, not to add a row.
        AddressService.addToCart(product("111", "S"), db);
        // The same id with different options counts as a different cart entry.
        assertFalse(AddressService.isInCart(product("111", "M"), db));
        AddressService.addToCart(product("111", "M"), db);
        AddressService.addToCart(product("108", null), db);
        // A product added with null options is found when looked up with "" options, so the two
        // are treated as the same key.
        assertTrue(AddressService.isInCart(product("108", ""), db));

        List<Product> cart = AddressService.getCartProducts(db);
        // The three rows are 111/S, 111/M and 108, in the order they were first added.
        assertEquals(3, cart.size());
        assertEquals("S", cart.get(0).getSelectedOptions());
        assertEquals(Integer.valueOf(2), cart.get(0).getCartCount());
        assertEquals(Integer.valueOf(1), cart.get(1).getCartCount());
        // The total is 4 because it sums the counts (2 + 1 + 1), not the rows.
        assertEquals(4, AddressService.getCartCount(db));
    }

    @Test
    public void updateAndDeleteTouchOnlyTheirAddress() {
        Address first = address("Asha"), second = address("Ravi");
        AddressService.insertAddress(first, db);
        AddressService.insertAddress(second, db);

        second.setCity("Chennai");
        second.setPostalCode(600001);
        // updateAddress matches by the id that insertAddress gave the object; first.getId() is
        // used the same way below.
        assertTrue(AddressService.updateAddress(second, db));
        // An empty filter returns every saved address, in insertion order.
        List<Address> saved = AddressService.getAddresses("", db);
        assertEquals(2, saved.size());
        assertEquals("Mumbai", saved.get(0).getCity());
        assertEquals("Chennai", saved.get(1).getCity());
        assertEquals(Integer.valueOf(600001), saved.get(1).getPostalCode());

        assertTrue(AddressService.deleteAddress(first.getId(), db));
        // Deleting an id that is already gone returns false, so the result tells whether a row was
        // removed.
        assertFalse(AddressService.deleteAddress(first.getId(), db));
        saved = AddressService.getAddresses("", db);
        assertEquals(1, saved.size());
        assertEquals("Ravi", saved.get(0).getFirstName());
    }
}
