package eu.evteza.busscoutny;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most 16 entries, dropping the eldest first.
 *
 */
final class ResultCache extends LinkedHashMap {
	
	final LocationSearchProvider provider;

	ResultCache(LocationSearchProvider provider) {
		super();
		this.provider = provider;
	}
	
	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		// Checked after each insert; the 17th entry evicts the oldest inserted one, keeping 16.
		return size() > 16;
	}
}
