package eu.evteza.busscoutny;

import android.app.Activity;
import android.widget.Toast;

import eu.evteza.busscoutny.billing.util.BillingHelper;
import eu.evteza.busscoutny.billing.util.PurchaseListener;

/**
 * The class to represent a selectable option to purchase in-app. The SKU
 * identifies the product with Google Play.
 */
abstract class ProductOption extends PurchaseAction {
	
	/** The product's SKU (Stock Keeping Unit), as a string.*/
	protected String sku;
	
	/** The name of this product for the UI */
	protected int titleRes;
	
	/** This product's stored time, in milliseconds */
	protected long purchaseTime;
	
	/** The price of this item */
	protected String price = "N/A";
	
	/**
	 * price stays "N/A" until this is called.
	 */
	public final void setPrice(String price) {
		this.price = price;
	}
	
	/**
	 * The number of single-use items held; zero by default.
	 */
	protected int count = 0;
	
	public ProductOption(String sku, int titleRes, int descriptionRes) {
		super(descriptionRes);
		this.sku = sku;
		this.titleRes = titleRes;
	}
	
	/** Set the stored time from a purchase time, in millis since the "epoch" */
	abstract void setPurchaseTime(long millis);
	
	/** Returns the stored time, in milliseconds */
	public final long getPurchaseTime() {
		return purchaseTime;
	}
	
	/** Returns the "advanced" timestamp of a new purchase */
	abstract long adjustTime(long millis);
	
	protected final void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * Starts at zero unless a subclass sets it.
	 */
	public final int getCount() {
		return count;
	}

	/**
	 * Say that two items are equal if the other's hash code matches this SKU's.
	 */
	@Override
	public boolean equals(Object x) {
		// Equal when the hash codes match, so x must not be null.
		return sku.hashCode() == x.hashCode();
	}

	/**
	 * Generate a hashcode based on this item's SKU.
	 */
	@Override
	public int hashCode() {
		// Matches equals, so options behave consistently as keys in hash-based collections.
		return sku.hashCode();
	}
	
	/**
	 * itemType is passed through unchanged, e.g. "inapp". An IllegalStateException is shown as a
	 * toast and the purchase is not retried.
	 */
	public final void purchase(BillingHelper inAppBillingService, PurchaseListener listener,
			Activity activity, String itemType) {
		try {
			inAppBillingService.launchPurchase(activity, sku, itemType, listener, Preferences.developerPayload());
		} catch (IllegalStateException x) {
			String msg = "Waiting on billing module; please wait a few seconds before trying again.";
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		}
	}
}
