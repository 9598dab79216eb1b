/*
 * Wraps one SQLite table of purchase records, opened for writing at construction through the
 * nested SQLiteOpenHelper. The table is created on first open, and any version change drops and
 * recreates it, so stored rows are lost. Writes replace rows by order id, and the three queries
 * return cursors ordered by purchase time, with product filters that bind one placeholder per sku.
 * Callers close the cursors they get back; close releases the database, and db is never reopened
 * afterwards.
 */
package eu.evteza.busscoutny.billing.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;

/**
 * Local SQLite store of purchase records. Every query returns the columns
 * _id (order id), productId, state, purchaseTime, developerPayload (the record's signature).
 */
public class PurchaseDatabase {
    private static final String DATABASE_NAME = "purchase.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "history";
    private static final String[] COLUMNS = {"_id", "productId", "state", "purchaseTime", "developerPayload"};

    private final DatabaseHelper helper;
    private final SQLiteDatabase db;

    public PurchaseDatabase(Context context) {
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    // Adds the record, or replaces the one with the same order id
    public void insertRecord(String orderId, String sku, PurchaseState state, long time, String hash) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[0], orderId);
        values.put(COLUMNS[1], sku);
        // The state is stored as its enum ordinal, so reordering PurchaseState would change the
        // meaning of stored rows.
        values.put(COLUMNS[2], state.ordinal());
        values.put(COLUMNS[3], time);
        values.put(COLUMNS[4], hash);
        // replace removes any row with the same _id before inserting, so one order id keeps a
        // single row.
        db.replace(TABLE, null, values);
    }

    // Every record of the given products
    public Cursor queryPurchases(String[] skus) {
        return db.query(TABLE, COLUMNS, "productId IN (" + placeholders(skus.length) + ")", skus,
                null, null, "purchaseTime");
    }

    // The records of the given products that are in the PURCHASED state
    public Cursor queryOwned(String[] skus) {
        // The extra slot holds the PURCHASED ordinal and binds to the final "state = ?"
        // placeholder, after the sku placeholders.
        String[] args = Arrays.copyOf(skus, skus.length + 1);
        args[skus.length] = String.valueOf(PurchaseState.PURCHASED.ordinal());
        return db.query(TABLE, COLUMNS, "productId IN (" + placeholders(skus.length) + ") AND state = ?", args,
                null, null, "purchaseTime");
    }

    // Every record, oldest first
    public Cursor queryHistory() {
        return db.query(TABLE, COLUMNS, null, null, null, null, "purchaseTime");
    }

    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        // Example: n = 3 gives "?,?,?", one bind slot per sku.
        for (int i = 0; i < n; i++) sb.append(i == 0 ? "?" : ",?");
        return sb.toString();
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY, productId TEXT, state INTEGER, "
                    + "purchaseTime INTEGER, developerPayload TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The whole purchase history is dropped on upgrade and the empty table recreated.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
