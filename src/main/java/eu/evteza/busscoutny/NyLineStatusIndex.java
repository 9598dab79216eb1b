/*
 * Maps each line code to its list in TubeStatusViewerNY.lineStatuses, so a LineStatus added
 * through the map lands in that group; code 4, for example, reaches lineStatuses[1]. The array
 * must be filled before construction, or the values are null.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

final class NyLineStatusIndex extends HashMap {
    NyLineStatusIndex() {
        put("1", TubeStatusViewerNY.lineStatuses[0]);
        put("4", TubeStatusViewerNY.lineStatuses[1]);
        put("7", TubeStatusViewerNY.lineStatuses[2]);
        put("A", TubeStatusViewerNY.lineStatuses[3]);
        put("B", TubeStatusViewerNY.lineStatuses[4]);
        put("G", TubeStatusViewerNY.lineStatuses[5]);
        put("J", TubeStatusViewerNY.lineStatuses[6]);
        put("N", TubeStatusViewerNY.lineStatuses[7]);
        put("L", TubeStatusViewerNY.lineStatuses[8]);
        put("S", TubeStatusViewerNY.lineStatuses[9]);
        put("R", TubeStatusViewerNY.lineStatuses[10]);
    }
}
