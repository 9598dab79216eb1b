/*
 * A fixed set of six geocoding address type strings, filled once at construction, with a reference
 * to its LocationSearchProvider.
 */
package eu.evteza.busscoutny;

import java.util.HashSet;

/**
 * A set of geocoding address types.
 *
 */
final class AddressTypeSet extends HashSet<String> {
	
	final LocationSearchProvider provider;

	AddressTypeSet(LocationSearchProvider provider) {
		super();
		this.provider = provider;
		add("administrative_area_level_1");
		add("administrative_area_level_2");
		add("country");
		add("political");
		add("subpremise");
		add("room");
	}
}
