/*
 * Waits on a background thread for the number of milliseconds given as the first execute argument.
 * It then calls the map view's scroll-stop listener, if one is set, on the UI thread.
 */
package eu.evteza.busscoutny;

import android.os.AsyncTask;

final class ScrollDelayTask extends AsyncTask {
    final ScrollCatcherMapView mapView;

    ScrollDelayTask(ScrollCatcherMapView scrollCatcherMapView) {
        mapView = scrollCatcherMapView;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return waitFor(params);
    }

    private static Integer waitFor(Object... objArray) {
        // The first argument must be an Integer, or the cast throws.
        Integer n = (Integer)objArray[0];
        int delay = n.intValue();
        try
        {
            // A failed or interrupted sleep is ignored, so the listener is still notified,
            // possibly early.
            Thread.sleep((long)delay);
        }
        catch (Exception e) {}
        catch (Throwable throwable) {}
        return Integer.valueOf(0);
    }

    @Override
    protected final void onPostExecute(Object object) {
        // notify the listener that scrolling has stopped
        if (mapView.scrollStopListener != null)
        {
            mapView.scrollStopListener.onScrollStopped();
        }
    }
}
