package eu.evteza.busscoutny;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * The handler to be invoked when the user clicks one of the purchase options.
 * The position of the clicked item selects the option from the list.
 */
final class PurchaseOptionClickListener implements DialogInterface.OnClickListener {
	final Preferences preferences;
	final ArrayList items;
	PurchaseOptionClickListener(Preferences preferences, ArrayList items) {
		this.preferences = preferences;
		this.items = items;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog is shown before the purchase starts. which must index a ProductOption in
		// items; preferences serves as both listener and activity.
		preferences.showDialog(R.id.DIALOG_CHK_PURCHASE_HISTORY);
		final ProductOption option = (ProductOption) items.get(which);
		option.perform(preferences.billingClient, preferences, preferences);
	}
}
