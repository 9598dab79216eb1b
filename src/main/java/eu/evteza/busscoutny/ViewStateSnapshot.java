/*
 * Captures five fields of a TubeStatusViewerLJP, and restore puts them back on a viewer while also
 * setting dialogPending to true. The Time and the list are kept by reference, so changes made to
 * those objects after capture show up in the restored state.
 */
package eu.evteza.busscoutny;

import android.text.format.Time;

import java.util.ArrayList;

final class ViewStateSnapshot {
    
    private String savedTitle;
    
    private Time savedTime;
    
    private String savedSubtitle;
    
    private ArrayList savedItems;
    
    private String savedNote;
    
    ViewStateSnapshot(TubeStatusViewerLJP viewer) {
        savedTitle = viewer.updateTimeString;
        savedTime = viewer.updateTime;
        savedSubtitle = viewer.timezone;
        savedItems = viewer.listeners;
        savedNote = viewer.currentTabTag;
    }
    
    final void restore(TubeStatusViewerLJP viewer) {
        viewer.updateTimeString = savedTitle;
        viewer.updateTime = savedTime;
        viewer.timezone = savedSubtitle;
        viewer.listeners = savedItems;
        viewer.dialogPending = true;
        viewer.currentTabTag = savedNote;
    }
}
