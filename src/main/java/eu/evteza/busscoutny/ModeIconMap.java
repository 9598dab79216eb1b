/*
 * Builds the lookup once in its constructor from two key ranges laid end to end in index space.
 */
package eu.evteza.busscoutny;

import android.util.SparseIntArray;

/**
 * Maps a leg's mode (0-11) or its Means value (97 and above) to the index into
 * JourneyPlanViewer.modeIconRes and modeLabelRes. Keys not listed give 0.
 */
final class ModeIconMap extends SparseIntArray {

	ModeIconMap() {
		super();
		// Modes 0 rail, 1 dlr, 2 underground, 3 overground, 4 tram, 5 and 6 bus, 7 coach, 8 cable,
		// 9 ferry, 10 taxi, 11 bus replacement.
		for (int mode = 0; mode <= 11; mode++) {
			// Mode n maps to n + 1, so rail (0) gives 1 and bus replacement (11) gives 12.
			put(mode, mode + 1);
		}
		// Means 97 stay seated, 98 secure, 99 and 100 walk, 101 ride with bike, 102 walk with
		// bike, 103 bike.
		for (int means = 97; means <= 103; means++) {
			// Means m maps to m - 84, continuing right after the modes: 97 gives 13 and 103 gives
			// 19.
			put(means, means - 84);
		}
	}
}
