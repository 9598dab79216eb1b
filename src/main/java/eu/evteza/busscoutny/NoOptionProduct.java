/*
 * A product row with no purchase behind it. perform does nothing, and times are stored and
 * returned unchanged.
 */
package eu.evteza.busscoutny;

import android.app.Activity;

import eu.evteza.busscoutny.billing.util.BillingHelper;
import eu.evteza.busscoutny.billing.util.PurchaseListener;

/**
 * A product that offers no purchase.
 */
final class NoOptionProduct extends ProductOption {

	public NoOptionProduct(String sku) {
		super(sku, R.string.product_title_no_option, R.string.product_desc_no_option);
		this.sku = sku;
	}
	
	/**
	 * Clicking this option still shows the purchase check dialog, because
	 * PurchaseOptionClickListener shows it before calling perform.
	 */
	@Override
	public final void perform(BillingHelper billingService, PurchaseListener listener, Activity activity) {
		// Nothing to purchase
	}

	/**
	 * The time is kept as given, and the count stays at its default of zero.
	 */
	@Override
	public final void setPurchaseTime(long millis) {
		purchaseTime = millis;
	}
	
	@Override
	public final long adjustTime(long millis) {
		// No operation
		return millis;
	}
}
