/*
 * Maps thirteen one-letter keys to the elements of TubeStatusViewerLJP.lineStatuses, in array
 * order from index 0 to 12.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

final class LineLetterMap extends HashMap
{
    /**
     * Reads the array once, so it must be filled first; elements replaced in the array later are
     * not seen by this map.
     */
    LineLetterMap() {

        put("B", TubeStatusViewerLJP.lineStatuses[0]);
        put("C", TubeStatusViewerLJP.lineStatuses[1]);
        put("R", TubeStatusViewerLJP.lineStatuses[2]);
        put("D", TubeStatusViewerLJP.lineStatuses[3]);
        put("L", TubeStatusViewerLJP.lineStatuses[4]);
        put("H", TubeStatusViewerLJP.lineStatuses[5]);
        put("J", TubeStatusViewerLJP.lineStatuses[6]);
        put("M", TubeStatusViewerLJP.lineStatuses[7]);
        put("N", TubeStatusViewerLJP.lineStatuses[8]);
        put("O", TubeStatusViewerLJP.lineStatuses[9]);
        put("P", TubeStatusViewerLJP.lineStatuses[10]);
        put("V", TubeStatusViewerLJP.lineStatuses[11]);
        put("W", TubeStatusViewerLJP.lineStatuses[12]);
    }
}
