package eu.evteza.busscoutny;

import android.text.format.Time;

import java.util.ArrayList;

/**
 * Holds the viewer's title, time, subtitle, items and note by reference. restore puts them back
 * and marks the viewer as restored.
 */
final class ViewStateSnapshot {
    
    private String savedTitle;
    
    private Time savedTime;
    
    private String savedSubtitle;
    
    private ArrayList savedItems;
    
    private String savedNote;
    
    ViewStateSnapshot(TubeStatusViewerLJP viewer) {
        savedTitle = viewer.title;
        savedTime = viewer.time;
        savedSubtitle = viewer.subtitle;
        savedItems = viewer.items;
        savedNote = viewer.note;
    }
    
    final void restore(TubeStatusViewerLJP viewer) {
        viewer.title = savedTitle;
        viewer.time = savedTime;
        viewer.subtitle = savedSubtitle;
        viewer.items = savedItems;
        viewer.restored = true;
        viewer.note = savedNote;
    }
}
