/*
 * Fixed lookup from three-character codes to six drawable resource ids, with String keys and boxed
 * int values.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

/**
 * Suppresses warnings from using a raw HashMap.
 */
@SuppressWarnings("all")
final class TransportIconMap extends HashMap
{
    TransportIconMap()
    {
    	put("SU0", R.drawable.ic_use_stairs_up);
		put("SD0", R.drawable.ic_use_stairs_down);
    	put("EU0", R.drawable.ic_use_esc_up);
		put("ED0", R.drawable.ic_use_esc_down);
    	put("LU0", R.drawable.ic_use_lift_up);
		put("LD0", R.drawable.ic_use_lift_down);
    }
}
