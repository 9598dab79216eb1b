/*
 * Holds a TubeStatusViewerNY's update time, timezone, info messages and current tab, and writes
 * them back onto a viewer with restoreTo, which also sets dialogsShowing to true. The Time and the
 * list are held by reference, so later changes to either object show on both viewers.
 */
package eu.evteza.busscoutny;

import android.text.format.Time;

import java.util.ArrayList;

final class NyStateSnapshot {
    private String savedTimeString;
    private Time savedTime;
    private String savedTimezone;
    private ArrayList savedItems;
    private String savedMessage;

    NyStateSnapshot(TubeStatusViewerNY viewer) {
        savedTimeString = viewer.updateTimeString;
        savedTime = viewer.updateTime;
        savedTimezone = viewer.timezone;
        savedItems = viewer.infoMessages;
        savedMessage = viewer.currentTab;
    }

    final void restoreTo(TubeStatusViewerNY viewer) {
        viewer.updateTimeString = savedTimeString;
        viewer.updateTime = savedTime;
        viewer.timezone = savedTimezone;
        viewer.infoMessages = savedItems;
        viewer.dialogsShowing = true;
        viewer.currentTab = savedMessage;
    }
}
