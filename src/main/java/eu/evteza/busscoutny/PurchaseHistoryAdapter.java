/*
 * Fills purchase-history rows from a cursor. Column 1 holds a product ID, column 2 a purchase
 * state code, column 3 the purchase time in milliseconds and column 4 signature data. The
 * constructor shares the ad-free credit count among the 50-unit pack rows once. bindView then
 * checks each row's signature against the developer payload and shows a status with either an
 * expiry date or a credit count. Rows that fail the check, or whose check throws, show INVALID.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.Arrays;

import eu.evteza.busscoutny.billing.util.PurchaseState;

/**
 * Adapter for product row on screen
 *
 */
final class PurchaseHistoryAdapter extends CursorAdapter {
    private final LayoutInflater inflater;
    final Preferences prefs;
    /**
     * Shared by every bindView call and set again for each row; timezone is the default zone, read
     * once when the adapter is created.
     */
    private Time time = new Time();
    private String timezone = time.timezone;
    /**
     * Credits assigned per cursor position; rows of other products keep 0.
     */
    private int[] allocated;
    private int layoutId;

    public PurchaseHistoryAdapter(final Preferences prefs, Context context, Cursor cursor) {
        super(context, cursor);
        this.prefs = prefs;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = R.layout.purchase_hist_item_layout;

        // Credits go out in cursor order, 50 per row until the pool runs short: with 120
        // available, three such rows get 50, 50 and 20, and a fourth gets 0.
        int adfree50avail = Preferences.adFreeCredits.getCount();  // ad-free units remaining
        allocated = new int[cursor.getCount()];
        // Rewinds to before the first row so the loop visits every row, whatever position the
        // cursor was left at.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext())
        {
            if ("50_ad_free_mgd".equals(cursor.getString(1)))
            {
                if (adfree50avail < 50)
                {
                    allocated[cursor.getPosition()] = adfree50avail;
                    adfree50avail = 0;
                }
                else
                {
                    allocated[cursor.getPosition()] = 50;
                    adfree50avail -= 50;
                }
            }
        }
    }

    @Override
    public final void bindView(final View view,
                               final Context ctx,
                               final Cursor cursor) {
        // product ID, e.g. '50_ad_free_mgd'
        String prodId = cursor.getString(1);
        ProductOption prodOpt = ProductIds.PRODUCTS.get(prodId);
        TextView t;
        t = (TextView)view.findViewById(R.id.product_title);
        t.setText(prodOpt.titleRes);
        t = (TextView)view.findViewById(R.id.purchase_date);
        final long purchaseTime = cursor.getLong(3);
        time.set(purchaseTime);
        time.switchTimezone(timezone);
        t.setText("Purchased on " + time.format("%d/%m/%Y"));  // e.g. '08/12/2013'
        final TextView expdt = (TextView)view.findViewById(R.id.expiry_date);
        TextView status = (TextView)view.findViewById(R.id.product_status);

        boolean valid = false;
        // validate purchase signatures
        String did = Preferences.developerPayload();  // dev identifier
        try
        {
            // Any exception from decryption or signature building falls into the empty catch and
            // leaves valid false, so the row shows INVALID.
            byte[] devhash = StopDatabase.signer.decrypt(did);
            // The unmanaged 12-month product passes when its decrypted column 4 data equals the
            // decrypted developer payload.
            if ("12_months_ad_free_unmgd".equals(cursor.getString(1)))
            {
                String usrdata = cursor.getString(4);
                byte[] userhash = StopDatabase.signer.decrypt(usrdata);
                if (Arrays.equals(userhash, devhash)) valid = true;
            }
            else
            {
                // Other products rebuild the expected signature from the row's state code, its
                // purchase time and the payload, then compare it decrypted with the stored
                // signature decrypted.
                String incomeHash = Preferences.buildSignature(cursor.getInt(2),
                                                             cursor.getLong(3), did);
                byte[] incomeHashB = StopDatabase.signer.decrypt(incomeHash);
                String recvedHash = cursor.getString(4);
                byte[] recvedHashB = StopDatabase.signer.decrypt(recvedHash);
                if (Arrays.equals(incomeHashB, recvedHashB))
                {
                    valid = true;
                }
            }
        }
        catch (Exception e){}

        PurchaseState pstatus = PurchaseState.fromCode(cursor.getInt(2));

        if (valid)
        {
            if ("50_ad_free_mgd".equals(cursor.getString(1)))
            {
                status.setText("UNUSED");
                expdt.setText("" + allocated[cursor.getPosition()]);
            }
            else
            if (PurchaseState.PURCHASED == pstatus)
            {
                // adjustTime turns the purchase time into an expiry time; the row reads ACTIVE
                // UNTIL while that time is still in the future.
                long exptime = prodOpt.adjustTime(purchaseTime);
                time.set(exptime);
                time.switchTimezone(timezone);

                if (exptime > System.currentTimeMillis())
                {
                    status.setText("ACTIVE UNTIL");
                }
                else
                {
                    status.setText("EXPIRED");
                }

                // When adjustTime returns exactly this value, dashes are shown instead of a date.
                if (exptime == 3162240000000L)
                {
                    expdt.setText("--/--/--");
                }
                else
                {
                    expdt.setText(time.format("%d/%m/%Y"));  // e.g. '08/12/2013'
                }
            }
            else
            {
                status.setText(pstatus.name());
                // time still holds the purchase time at this point, so the expiry field shows the
                // purchase date.
                expdt.setText(time.format("%d/%m/%Y"));
            }
        }
        else
        {
            status.setText("INVALID");
        }
    }

    @Override
    public final View newView(
        final Context ctx, final Cursor cur, final ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }
}
