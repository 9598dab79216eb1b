/*
 * Shows each ProductOption as one row of purchase_option_layout, filling the title, description
 * and price fields from the option's titleRes, type and price.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for product row on screen
 *
 */
final class PurchaseOptionAdapter extends ArrayAdapter<ProductOption> {
    private final LayoutInflater inflater;
    final Preferences prefs;

    public PurchaseOptionAdapter(final Preferences prefs, Context context, List<ProductOption> items) {
        // The 0 passed as the text field ID plays no part in rendering, because getView is
        // overridden and fills the row without calling the superclass.
        super(context, R.layout.purchase_option_layout, 0, items);
        this.prefs = prefs;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup parent) {
        // A recycled row is reused when the list supplies one; a new row is inflated only when
        // view is null.
        if (view == null) {
            view = inflater.inflate(R.layout.purchase_option_layout, parent, false);
        }

        ProductOption productOption = this.getItem(position);
        TextView t;
        t = (TextView)view.findViewById(R.id.product_title);
        t.setText(productOption.titleRes);

        t = (TextView)view.findViewById(R.id.product_description);
        t.setText(productOption.type);

        t = (TextView)view.findViewById(R.id.product_price);
        t.setText(productOption.price);

        return view;
    }
}
