package eu.evteza.busscoutny;

import android.app.Activity;

import eu.evteza.busscoutny.billing.util.BillingHelper;
import eu.evteza.busscoutny.billing.util.PurchaseListener;

/**
 * The 50-pack product. Does not extend the expiry time.
 */
final class Ad50Product extends ProductOption {
	public Ad50Product(String sku) {
		super(sku, R.string.product_title_mgd_50a, R.string.product_desc_mgd_50a);
		// Starts with Preferences.baseCreditCount items.
		setCount(Preferences.baseCreditCount);
	}
	
	@Override
	public final void perform(BillingHelper billingService, PurchaseListener listener, Activity activity) {
		purchase(billingService, listener, activity, "inapp");
	}
	
	public final void consume() {
		// Each call removes one; no lower limit is applied here.
		count--;
	}

	@Override
	public final void setPurchaseTime(long millis) {
		// Stored unchanged
		purchaseTime = millis;
	}
	
	@Override
	public final long adjustTime(long millis) {
		// Returned unchanged
		return millis;
	}
}
