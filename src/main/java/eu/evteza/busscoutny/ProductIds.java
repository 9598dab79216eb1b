package eu.evteza.busscoutny;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the map of product SKUs to <code>ProductOption</code>s.
 */
final class ProductIds {
	/**
	 * Built once when the class loads; its keys are the SKUs queried after billing setup.
	 */
	static final HashMap<String, ProductOption> PRODUCTS = new ProductIdMap();
	static final List<String> PRODUCT_IDS = new ArrayList<String>(PRODUCTS.keySet());
}
