/*
 * Handles double taps for LocatorOverlay's gesture detector: it zooms in about the tap point, or,
 * at maximum zoom with zoomStreet set, opens Street View at the tapped spot.
 */
package eu.evteza.busscoutny;

import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Projection;

final class MapGestureListener extends GestureDetector.SimpleOnGestureListener {
	final LocatorOverlay overlay;
	
	MapGestureListener(LocatorOverlay p) {
		overlay = p;
	}

	public final boolean onDoubleTap(MotionEvent e) {
		if (overlay.locator.mapView.getZoomLevel() < overlay.locator.mapView.getMaxZoomLevel()) overlay.locator.mapView.getController().zoomInFixing((int)e.getX(), (int)e.getY());
		else if (overlay.locator.zoomStreet) {
			Projection p = overlay.locator.mapView.getProjection();
			GeoPoint r = p.fromPixels((int)e.getX(), (int)e.getY());
			// E6 coordinates become degrees, so 40712000 gives 40.712; the remaining query values
			// are fixed.
			String fNum = "google.streetview:cbll=" + (r.getLatitudeE6() / 1E6) + "," + (r.getLongitudeE6() / 1E6) + "&cbp=1,0,,0,10&mz=21";
			Intent f = new Intent(Intent.ACTION_VIEW, Uri.parse(fNum));
			try {
				overlay.locator.startActivity(f);
			}
			catch (Exception q) { }
		}
		// Returning true makes LocatorOverlay.onTouchEvent skip the base overlay, even when
		// nothing changed.
		return true;
	}
	
	public final void onLongPress(MotionEvent e) {
	}
}
