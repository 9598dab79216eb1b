/*
 * A twelve-month product bought as an "inapp" item. The time it stores and the time it reports for
 * a new purchase both add the same 366-day offset, so after setPurchaseTime(T), getPurchaseTime
 * equals adjustTime(T).
 */
package eu.evteza.busscoutny;

import android.app.Activity;

import eu.evteza.busscoutny.billing.util.BillingHelper;
import eu.evteza.busscoutny.billing.util.PurchaseListener;

final class YearProduct extends ProductOption {
	
	public YearProduct(String sku, int titleRes, int descriptionId) {
		super(sku, titleRes, descriptionId);
	}
	
	@Override
	public final void perform(BillingHelper billingService, PurchaseListener listener, Activity activity) {
		purchase(billingService, listener, activity, "inapp");
	}
	
	@Override
	public final void setPurchaseTime(long millis) {
		// The stored time is the purchase time plus 366 * Preferences.oneDayMillis.
		purchaseTime = millis + 366L*Preferences.oneDayMillis;
	}
	
	/**
	 * adjustTime gives the same result without storing it, so callers can compute the end time of
	 * a new purchase. For example, a purchase at time T ends at T plus 366 times oneDayMillis.
	 */
	@Override
	public final long adjustTime(long millis) {
		// The 366L literal makes the multiplication long, so it cannot overflow the way int
		// arithmetic could.
		return millis + 366L*Preferences.oneDayMillis;
	}
}
