/*
 * Maps each SKU string to its product object held in Preferences. ProductIds builds its PRODUCTS
 * map and SKU list from this map.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

/**
 * The map of SKUs mapped to products.
 */
final class ProductIdMap extends HashMap {
	ProductIdMap() {
		super();
		// The HashMap does not keep insertion order, so the SKU list follows hash order.
		put("12_months_ad_free_unmgd", Preferences.unmanagedAdFree12Months);
		put("12_months_ad_free_mgd", Preferences.managedAdFree12Months);
		put("12_months_rf_mgd", Preferences.managedRoadFree12Months);
		put("12_months_dep_and_rf_mgd", Preferences.bundle12Months);
		put("50_ad_free_mgd", Preferences.adFreeCredits);
	}
}
