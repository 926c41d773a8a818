/*
 * Static reads and writes on AddressDbHelper's tables, mapping Address and Product objects to rows
 * and back. Product rows reuse the schema's column names for other Product fields. The product id
 * goes in name, its name in brand, its image URL in barcode, its product URL in image_url and its
 * chosen options in manufacturer. productValues writes this mapping and getCartProducts reads it,
 * so the two must change together. The cart keys its rows on name plus manufacturer, while the
 * wishlist and history look up and delete by name alone. Writes catch and print their exceptions;
 * reads let them propagate.
 */
package com.qualaro.robin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualaro.core.Address;
import com.qualaro.core.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Static calls over AddressDbHelper. Every value goes to SQLite as a parameter. The boolean calls
 * return false when the statement fails or changes no row.
 */
public class AddressService {

    /**
     * The saved addresses in the order they were added. An empty email gives every address;
     * otherwise only the addresses with that email.
     */
    public static List<Address> getAddresses(String email, AddressDbHelper dbHelper) {
        List<Address> addresses = new ArrayList<Address>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        // email must not be null, because length() on null throws a NullPointerException before
        // any query runs.
        if (email.length() == 0) {
            // Ordering by the autoincrement id returns the rows in the order they were inserted.
            cursor = db.query(AddressDbHelper.TABLE_ADDRESSES, null, null, null, null, null, "id");
        } else {
            cursor = db.query(AddressDbHelper.TABLE_ADDRESSES, null, "email = ?", new String[]{email}, null, null, "id");
        }
        try {
            while (cursor.moveToNext()) {
                Address address = new Address();
                // getColumnIndexOrThrow throws if a column is missing, so a renamed column fails
                // here instead of silently reading defaults.
                address.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                address.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow("first_name")));
                address.setLastName(cursor.getString(cursor.getColumnIndexOrThrow("last_name")));
                address.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
                address.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
                address.setCountry(cursor.getString(cursor.getColumnIndexOrThrow("country")));
                address.setAddressLine1(cursor.getString(cursor.getColumnIndexOrThrow("address_line1")));
                address.setAddressLine2(cursor.getString(cursor.getColumnIndexOrThrow("address_line2")));
                address.setCity(cursor.getString(cursor.getColumnIndexOrThrow("city")));
                address.setState(cursor.getString(cursor.getColumnIndexOrThrow("state")));
                address.setPostalCode(cursor.getInt(cursor.getColumnIndexOrThrow("postal_code")));
                addresses.add(address);
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws partway
            // through the loop.
            cursor.close();
        }
        return addresses;
    }

    /**
     * Stores the address and gives it its new row id.
     */
    public static boolean insertAddress(Address address, AddressDbHelper dbHelper) {
        try {
            // insertOrThrow throws instead of returning -1, so the catch below is the only failure
            // path. The returned row id is written back to the address, which lets a later
            // updateAddress or deleteAddress find the row.
            long id = dbHelper.getWritableDatabase().insertOrThrow(AddressDbHelper.TABLE_ADDRESSES, null, addressValues(address));
            address.setId((int) id);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rewrites the stored row with the address's id.
     */
    public static boolean updateAddress(Address address, AddressDbHelper dbHelper) {
        try {
            // Matches on the address's id, so an id with no stored row updates nothing and gives
            // false.
            return dbHelper.getWritableDatabase().update(AddressDbHelper.TABLE_ADDRESSES, addressValues(address),
                    "id = ?", new String[]{String.valueOf(address.getId())}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when a row with that id was removed. String.valueOf turns a null id into "null",
     * which matches no row, so the result is false.
     */
    public static boolean deleteAddress(Integer id, AddressDbHelper dbHelper) {
        try {
            return dbHelper.getWritableDatabase().delete(AddressDbHelper.TABLE_ADDRESSES,
                    "id = ?", new String[]{String.valueOf(id)}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The id is left out, so an insert gets a fresh autoincrement id and an update keeps the row's
     * existing id.
     */
    private static ContentValues addressValues(Address address) {
        ContentValues values = new ContentValues();
        values.put("first_name", address.getFirstName());
        values.put("last_name", address.getLastName());
        values.put("phone", address.getPhone());
        values.put("email", address.getEmail());
        values.put("country", address.getCountry());
        values.put("address_line1", address.getAddressLine1());
        values.put("address_line2", address.getAddressLine2());
        values.put("city", address.getCity());
        values.put("state", address.getState());
        values.put("postal_code", address.getPostalCode());
        return values;
    }

    /**
     * One cart row per product id and chosen options (selectedOptions; none counts as
     * ""). A new row holds one item; adding the same product with the same options again adds one
     * to its count.
     */
    public static boolean addToCart(Product product, AddressDbHelper dbHelper) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The existence check and the UPDATE use the same key of product id plus optionsOf.
            // Null options are therefore treated as "" in both the check and the update.
            if (isInCart(product, dbHelper)) {
                // The increment happens in SQL rather than through a read and a write, e.g. a row
                // at count 2 becomes 3.
                db.execSQL("UPDATE cart SET cart_count = cart_count + 1 WHERE name = ? AND manufacturer = ?",
                        new Object[]{product.getId(), optionsOf(product)});
            } else {
                ContentValues values = productValues(product);
                // Replaces whatever count productValues copied from the product, so a new cart row
                // always starts at 1.
                values.put("cart_count", 1);
                db.insertOrThrow(AddressDbHelper.TABLE_CART, null, values);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the cart holds this product with the same chosen options.
     */
    public static boolean isInCart(Product product, AddressDbHelper dbHelper) {
        // The same product with different options is a different key and counts as not in the
        // cart.
        return exists(AddressDbHelper.TABLE_CART, "name = ? AND manufacturer = ?",
                new String[]{product.getId(), optionsOf(product)}, dbHelper);
    }

    /**
     * The number of items in the cart: the sum of the rows' counts.
     */
    public static int getCartCount(AddressDbHelper dbHelper) {
        // With no filter every row is summed, e.g. rows with counts 2 and 3 give 5, and an empty
        // cart gives 0.
        return sumCartCount(null, null, dbHelper);
    }

    /**
     * The cart count of a listed product: its items in the cart, whatever their options.
     */
    public static Integer attachLocalInfo(Product product, AddressDbHelper dbHelper) {
        // Sums over every option variant of the id, e.g. rows (id, "Red") with count 1 and (id,
        // "Blue") with count 2 give 3.
        return sumCartCount("name = ?", new String[]{product.getId()}, dbHelper);
    }

    /**
     * The cart's products in the order they were added, each with its cart count and its chosen
     * options in selectedOptions.
     */
    public static ArrayList<Product> getCartProducts(AddressDbHelper dbHelper) {
        ArrayList<Product> products = new ArrayList<Product>();
        // Ordered by id, so products come back in the order their rows were first inserted. Later
        // increments do not move a row.
        Cursor cursor = dbHelper.getReadableDatabase().query(AddressDbHelper.TABLE_CART, null, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Product product = new Product();
                // Each column is read back into the field productValues wrote to it, e.g. brand
                // into the name and barcode into the image URL.
                product.setId(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                product.setName(cursor.getString(cursor.getColumnIndexOrThrow("brand")));
                product.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                product.setPrice(cursor.getFloat(cursor.getColumnIndexOrThrow("price")));
                product.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("barcode")));
                product.setProductUrl(cursor.getString(cursor.getColumnIndexOrThrow("image_url")));
                product.setModel(cursor.getString(cursor.getColumnIndexOrThrow("model")));
                product.setSelectedOptions(cursor.getString(cursor.getColumnIndexOrThrow("manufacturer")));
                // Only the fields productValues stores are restored, so the original price is not
                // set on cart products.
                product.setCartCount(cursor.getInt(cursor.getColumnIndexOrThrow("cart_count")));
                products.add(product);
            }
        } finally {
            cursor.close();
        }
        return products;
    }

    public static boolean addToWishlist(Product product, AddressDbHelper dbHelper) {
        // There is no existence check, so adding the same product twice stores two rows.
        // removeFromWishlist deletes both, because it matches on name.
        return insertProduct(AddressDbHelper.TABLE_WISHLIST, product, dbHelper);
    }

    public static boolean isInWishlist(String productId, AddressDbHelper dbHelper) {
        return exists(AddressDbHelper.TABLE_WISHLIST, "name = ?", new String[]{productId}, dbHelper);
    }

    public static boolean removeFromWishlist(String productId, AddressDbHelper dbHelper) {
        // Deletes every wishlist row with this product id, whatever its options.
        return deleteById(AddressDbHelper.TABLE_WISHLIST, productId, dbHelper);
    }

    public static boolean addToHistory(Product product, AddressDbHelper dbHelper) {
        // Each call inserts a new row, so viewing the same product again adds another history row.
        return insertProduct(AddressDbHelper.TABLE_HISTORY, product, dbHelper);
    }

    public static boolean isInHistory(String productId, AddressDbHelper dbHelper) {
        return exists(AddressDbHelper.TABLE_HISTORY, "name = ?", new String[]{productId}, dbHelper);
    }

    public static boolean removeFromHistory(String productId, AddressDbHelper dbHelper) {
        // Removes all history rows for the id at once, and gives false when there were none.
        return deleteById(AddressDbHelper.TABLE_HISTORY, productId, dbHelper);
    }

    private static String optionsOf(Product product) {
        // Null options become "" so the manufacturer = ? key can match, since a NULL column never
        // equals any parameter.
        return product.getSelectedOptions() == null ? "" : product.getSelectedOptions();
    }

    private static ContentValues productValues(Product product) {
        ContentValues values = new ContentValues();
        values.put("name", product.getId());
        values.put("brand", product.getName());
        values.put("title", product.getTitle());
        values.put("price", product.getPrice());
        values.put("barcode", product.getImageUrl());
        values.put("image_url", product.getProductUrl());
        values.put("model", product.getModel());
        values.put("manufacturer", optionsOf(product));
        // The product's own count is copied into the wishlist and history rows; addToCart
        // overwrites it with 1.
        values.put("cart_count", product.getCartCount());
        return values;
    }

    private static boolean insertProduct(String table, Product product, AddressDbHelper dbHelper) {
        try {
            // insertOrThrow throws rather than returning -1, and the catch turns the exception
            // into false.
            dbHelper.getWritableDatabase().insertOrThrow(table, null, productValues(product));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean deleteById(String table, String productId, AddressDbHelper dbHelper) {
        try {
            // Success means at least one row was deleted, so removing an id that is not stored
            // gives false.
            return dbHelper.getWritableDatabase().delete(table, "name = ?", new String[]{productId}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean exists(String table, String selection, String[] selectionArgs, AddressDbHelper dbHelper) {
        // Only the id column is fetched, because the row count is all that is needed.
        Cursor cursor = dbHelper.getReadableDatabase().query(table, new String[]{"id"}, selection, selectionArgs, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    private static int sumCartCount(String selection, String[] selectionArgs, AddressDbHelper dbHelper) {
        Cursor cursor = dbHelper.getReadableDatabase().query(AddressDbHelper.TABLE_CART,
                new String[]{"IFNULL(SUM(cart_count), 0)"}, selection, selectionArgs, null, null, null);
        try {
            // An aggregate query without GROUP BY always yields exactly one row, so moveToFirst
            // always lands on it.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }
}
