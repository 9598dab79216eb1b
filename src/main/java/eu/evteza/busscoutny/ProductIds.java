package eu.evteza.busscoutny;

import java.util.HashMap;

/**
 * Holds the map of product SKUs to <code>ProductOption</code>s.
 */
final class ProductIds {
	/**
	 * Built once when the class loads; its keys are the SKUs queried after billing setup.
	 */
	static final HashMap PRODUCTS = new ProductIdMap();
}
