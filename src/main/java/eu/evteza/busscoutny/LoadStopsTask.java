/*
 * Loads the stops inside a map rectangle on a background thread, then rebuilds the owning
 * overlay's item list on the UI thread. doInBackground runs queryStops, which keeps the database
 * cursor in a field and returns a status code. onPostExecute reads that cursor into
 * MapStopOverlayItem objects, adds the journey end points and any pending stop, repopulates the
 * overlay and asks for a redraw. The overlay's lookupTask and pendingLookupTask fields chain
 * lookups: when this one finishes, a queued task is started, otherwise the slot is cleared.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

final class LoadStopsTask extends AsyncTask {
    
    /**
     * Set by queryStops on the worker thread and read, then closed, in onPostExecute; stays null
     * if the query throws before it is assigned.
     */
    Cursor cursor = null;
    Context context;
    /**
     * Bounds of the queried area; queryStops only compares their differences, right minus left and
     * bottom minus top.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    final LocatorOverlay owner;
    
    @Override
    protected final Object doInBackground(Object[] params) {
        return queryStops();
    }
    
    @Override
    protected final void onPostExecute(Object errorCode) {
        
        // The code comes from queryStops: 0 for success, 4 for an SQLiteException, 8 for an
        // IllegalStateException, 12 for any other exception. Codes 4 and 8 pass silently, while 12
        // falls to default and shows the connection dialog.
        switch ((Integer) errorCode) {
        
        case 0:
            // success
            try {
                if (cursor != null) {
                    // Items are replaced only while the activity is alive, but the cursor is
                    // closed in either case.
                    if (!owner.locator.isFinishing()) {
                        owner.items.clear();

                        boolean result = cursor.moveToFirst();
                        for (; result; result = cursor.moveToNext()) {
                            // Column indexes must match the order of
                            // TransportLocator.positionColumns used in queryStops; the item
                            // constructor takes columns 4, 0, 6, 1, 2, 3 and 5 in that order.
                            int stopId = cursor.getInt(0);
                            owner.items.add(new MapStopOverlayItem(
                                    owner.locator,
                                    cursor.getString(4),
                                    stopId,
                                    cursor.getString(6), 
                                    cursor.getInt(1),
                                    cursor.getInt(2), 
                                    cursor.getString(3), 
                                    cursor.getString(5),
                                    owner.locator.preferArrows));
                        }
                    }

                    cursor.close(); 
                }
            } catch (Exception e) {}
            break;
            
        case 4:
        case 8:
            break;
            
        default:
            if (!owner.locator.isFinishing()) {
               owner.locator.showDialog(R.id.DIALOG_CONNECTION_PROBLEM);
            }
            break;
        }

        // These run for every status code, so the journey end points stay on the map even when the
        // load failed, while the panel is open or mode is 4 or 0.
        if (owner.locator.journeyPanelOpen || 
              owner.locator.mode == 4 ||
              owner.locator.mode == 0) {
            // mark the start and end points
            if (owner.locator.fromPoint != null) {
               owner.items.add(owner.locator.fromPoint);
            }
            if (owner.locator.toPoint != null) {
               owner.items.add(owner.locator.toPoint);
            }
        }
        
        if (owner.locator.pendingStop != null) {
            // mark the pending stop
            owner.items.add(owner.locator.pendingStop);
        }
        
        owner.resetSelection();
        owner.populate();
        
        // The pending stop is focused once and then cleared, so later reloads do not focus it
        // again.
        if (owner.locator.pendingStop != null) {
            owner.locator.routeOverlay.focusItem(owner.locator.pendingStop);
            owner.locator.pendingStop = null;
        }

        // AsyncTask calls onPostExecute on the UI thread, so runOnUiThread runs the redraw at once
        // rather than queuing it.
        owner.locator.runOnUiThread(new InvalidateMapRunnable(this));
        
        // start the lookup that was queued while this one was running
        if (owner.pendingLookupTask != null) {
            // An AsyncTask can be executed only once, so the queued lookup is a separate instance
            // that becomes the running one.
            owner.lookupTask = owner.pendingLookupTask;
            owner.pendingLookupTask = null;
            owner.lookupTask.execute(new Void[0]);
        }
        else {
            owner.lookupTask = null;
        } 
    }

    LoadStopsTask(LocatorOverlay owner, Context context, int left, int top, int right, int bottom) {
        this.owner = owner;
        this.context = context;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
    
    /**
     * Picks the query from the rectangle's size. Example: a width of 40000 makes tooBig true, so
     * stopListener goes in the types position and auto download is off; 8000 by 9000 with grouping
     * on gives inGroups true and stopTypes; 20000 by 20000 with grouping on gives groupedTypes. A
     * zero width or height counts as tooBig too.
     */
    private Integer queryStops() {
        
        try {       
            // check whether the region is too large or empty
            boolean tooBig = (right - left) > 30000 || 
                             (bottom - top) > 30000 ||
                             (right - left) == 0 || (bottom - top) == 0;
            
            // With grouping off, every size counts as inGroups.
            boolean inGroups = !owner.locator.groupStops || (((right - left) <= 10000) && ((bottom - top) <= 10000));
            
            cursor = StopDatabase.getInstance(context).fetchStopsInArea(owner.locator.handler, left, top, right, bottom,
                    TransportLocator.positionColumns, tooBig ? owner.locator.stopListener : inGroups ?
                    owner.locator.stopTypes : owner.locator.groupedTypes, inGroups, 
                    owner.locator.autoDownload && !tooBig);
        }
        catch (SQLiteException e) {
           return 4;
        }
        catch (IllegalStateException e) {
           return 8;
        }
        catch (Exception e) {
           return 12;
        }
        
        return 0;
    }
}
