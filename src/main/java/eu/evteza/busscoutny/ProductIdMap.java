package eu.evteza.busscoutny;

import java.util.HashMap;

/**
 * The map of SKUs mapped to products.
 */
final class ProductIdMap extends HashMap {
	ProductIdMap() {
		super();
		// Five SKUs map to option constants in Preferences; a repeated key would replace the
		// earlier value.
		put("12_months_ad_free_unmgd", Preferences.AD_FREE_YEAR_UNMGD);
		put("12_months_ad_free_mgd", Preferences.AD_FREE_YEAR);
		put("12_months_rf_mgd", Preferences.RF_YEAR);
		put("12_months_dep_and_rf_mgd", Preferences.DEP_AND_RF_YEAR);
		put("50_ad_free_mgd", Preferences.AD_FREE_50);
	}
}
