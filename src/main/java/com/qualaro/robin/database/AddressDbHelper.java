/*
 * Opens one SQLite database under DATABASE_NAME at DATABASE_VERSION and builds its five tables the
 * first time it is created. The cart, wishlist and history tables share a single column list, so a
 * product row has the same shape in all three and AddressService can map them with the same code.
 * Any version change drops every table and recreates them empty, so stored rows do not survive an
 * upgrade. isAvailable checks whether a writable connection can be opened at all.
 */
package com.qualaro.robin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local store: saved addresses, the cart, the wishlist, the view history and opened
 * notifications. AddressService holds the calls over it.
 */
public class AddressDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "store.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which discards every stored
     * address, cart row, wishlist entry, history entry and notification.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_ADDRESSES = "addresses";
    public static final String TABLE_CART = "cart";
    public static final String TABLE_WISHLIST = "wishlist";
    public static final String TABLE_HISTORY = "history";
    /**
     * AddressService refers to tables through these constants. The execSQL strings there name
     * "cart" directly, so a rename has to be made in both places.
     */
    public static final String TABLE_NOTIFICATION = "notification";

    /**
     * The product columns shared by the cart, wishlist and history tables. In the cart,
     * manufacturer holds the chosen options and, with name, keys the row.
     */
    private static final String PRODUCT_COLUMNS = "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "name TEXT, brand TEXT, title TEXT, price REAL, barcode TEXT, image_url TEXT, "
            + "model TEXT, manufacturer TEXT, cart_count INTEGER";

    public AddressDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // postal_code is declared INTEGER, so it holds a number rather than text, and
        // AddressService reads it back with getInt.
        db.execSQL("CREATE TABLE " + TABLE_ADDRESSES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "first_name TEXT, last_name TEXT, phone TEXT, email TEXT, country TEXT, "
                + "address_line1 TEXT, address_line2 TEXT, city TEXT, state TEXT, postal_code INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_CART + " (" + PRODUCT_COLUMNS + ")");
        db.execSQL("CREATE TABLE " + TABLE_WISHLIST + " (" + PRODUCT_COLUMNS + ")");
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" + PRODUCT_COLUMNS + ")");
        // The columns that MyApplication.insertNotification writes.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATION + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "type TEXT, value TEXT, message TEXT, is_read INTEGER, extra_value TEXT, title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADDRESSES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WISHLIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
        // The drops above must come first, because CREATE TABLE on a table that still exists would
        // fail.
        onCreate(db);
    }

    /**
     * True when the database opens for writing.
     */
    public boolean isAvailable() {
        try {
            // The first call creates the file or upgrades it, so this probe may run onCreate or
            // onUpgrade. Any exception raised while opening is reported as false instead of being
            // thrown.
            getWritableDatabase();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
