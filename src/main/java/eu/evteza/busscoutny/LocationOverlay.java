package eu.evteza.busscoutny;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

/**
 * An overlay that shows the user's current location (as of the last fix.)
 *
 */
public final class LocationOverlay extends Overlay implements LocationListener {
	
	// Default location (central London)
	private static final double[] DEFAULT_LOCATION = {51.507222, -0.1275};
	
	/** Marker drawable for the current location (to show that it's *current*)*/
	private Drawable markerDrawable;
	
	/** Marker drawable for the current location, in the case that the location is stale */
	private Drawable staleDrawable;
	
	/** The Paint to use for drawing the accuracy circle */
	private Paint paint;
	
	private LocationManager locationManager;
	
	/** The last-known <code>Location</code> */
	private Location lastLocation;
	
	/** The last-known location, converted to a <code>GeoPoint</code> */
	private GeoPoint lastPoint;
	
	/** The <code>MapView</code> that this overlay belongs to */
	protected MapView mapView;
	
	/** A method to run for each accepted fix that is not yet accurate enough to count as the first fix */
	private Runnable onAccurateFix = null;
	
	/** A method to run when the first accurate-within-1000 meters (or within 50 meters by GPS) fix is acquired */
	private Runnable onFirstFix = null;
	
	/** Whether or not the first fix has been reported yet */
	private boolean firstFixSent = false;
	
	/**
	 * Set by startListening when GPS is among the enabled providers; first-fix acceptance then
	 * requires a GPS fix under 50 m.
	 */
	private boolean usingGps = false;
	
	public LocationOverlay(Drawable markerDrawable, Drawable staleDrawable, MapView view, Context c) {
		super();
		
		this.markerDrawable = markerDrawable;
		this.staleDrawable = staleDrawable;
		this.mapView = view;
		
		locationManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);

	}
	
	/**
	 * Null until a location is known, and again after clearLocation().
	 */
	public final GeoPoint getLastPoint() {
		return lastPoint;
	}
	
	public final void stopListening() {
		locationManager.removeUpdates(this);
	}
		
	@Override
	public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if(!shadow) {
			if(lastLocation != null) {
				// A new Paint is created on each draw with a shadow pass skipped.
				paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStrokeWidth(2);
				
	
				Projection proj = mapView.getProjection();
				double lat = lastLocation.getLatitude();
				double lng = lastLocation.getLongitude();
				float acc = lastLocation.getAccuracy();
				float[] res = new float[1];
				// Metres spanned by one degree of longitude at this latitude; near 51.5 degrees
				// about 69 km, so 100 m accuracy is about 0.00145 degrees.
				Location.distanceBetween(lat, lng, lat, lng+1, res);
				float longitudeLineDistance = res[0];
				// A point acc metres west of the fix; its pixel distance from the fix becomes the
				// circle radius. lastPoint is non-null whenever lastLocation is.
				GeoPoint gpLoc = new GeoPoint((int) (lat * 1E6), (int) ((lng - acc/longitudeLineDistance) * 1E6));
			    Point ptLoc = new Point();
			    Point ptLocCircle = new Point();
			    proj.toPixels(gpLoc, ptLocCircle);
			    proj.toPixels(lastPoint, ptLoc);
				// Positive because the western point lies to the left on screen.
				int rad = (ptLoc.x - ptLocCircle.x);
	
			    // The outline is opaque; the fill uses the same colour at alpha 0x18, about 9%.
			    paint.setColor(0xFF6666FF);
			    paint.setStyle(Paint.Style.STROKE);
			    canvas.drawCircle(ptLoc.x, ptLoc.y, rad, paint);
	
			    paint.setColor(0x186666FF);
			    paint.setStyle(Paint.Style.FILL);
			    canvas.drawCircle(ptLoc.x, ptLoc.y, rad, paint);
	
			    // Both drawables are placed using the marker's intrinsic size, centred on the fix.
			    int width = markerDrawable.getIntrinsicWidth();
			    int height = markerDrawable.getIntrinsicHeight();
			    // Fixes older than 60 s use staleDrawable if one was given.
			    if(lastLocation.getTime() < System.currentTimeMillis() - 60000 && staleDrawable != null) {
			    	staleDrawable.setBounds(ptLoc.x - width/2, ptLoc.y - height/2, ptLoc.x + width/2, ptLoc.y + height/2);
			    	staleDrawable.draw(canvas);
			    } else {
			    	markerDrawable.setBounds(ptLoc.x - width/2, ptLoc.y - height/2, ptLoc.x + width/2, ptLoc.y + height/2);
			    	markerDrawable.draw(canvas);
			    }
			    
			}
		}
	}
	
	/**
	 * Registers for every enabled provider with zero minimum time and distance, then seeds the
	 * position from the best last-known location.
	 */
	public final void startListening() {
		List<String> providers;
		int n = 0;
		String last = null;
		usingGps = false;
		
		providers = locationManager.getProviders(true);
		for(String p : providers) {
			last = p;
			locationManager.requestLocationUpdates(p, 0L, 0f, this);
			if(p.equals(LocationManager.GPS_PROVIDER)) {
				usingGps = true;
			}
			n++;
		}
		lastLocation = LocationOverlay.getBestLastLocation(locationManager);
		if(lastLocation != null) lastPoint = LocationOverlay.toGeoPoint(lastLocation);
		
		// With no providers, or only the passive one, the first fix is declared now; onFirstFix
		// runs only if a last-known location exists.
		if((n == 0 || (n == 1 && last.equals(LocationManager.PASSIVE_PROVIDER)))
				&& !firstFixSent) {
			firstFixSent = true;
			if(onFirstFix != null && lastLocation != null) onFirstFix.run();
		}
	}
	
	public final void clearLocation() {
		lastLocation = null;
		lastPoint = null;
	}
	
	public final Location getLastLocation() {
		return lastLocation;
	}

	@Override
	public final void onLocationChanged(Location location) {
		float accuracy = location.getAccuracy(), oldAccuracy = 0f;
		long time = location.getTime(), oldTime = 0L;
		if(lastLocation == null) {
			oldAccuracy = 0f;
		} else {
			oldAccuracy = lastLocation.getAccuracy();
		}
		if(lastLocation == null) {
			oldTime = 0L;
		} else {
			oldTime = lastLocation.getTime();
		}
		
		// Accepted when: there is no previous fix; it comes from the same provider; the previous
		// fix had no accuracy and this one has; it is more accurate and not over 60 s older; it
		// has equal accuracy and is newer; or the previous fix is over 60 s old and this one is at
		// least 60 s newer and under 60 s old.
		if(lastLocation == null || location.getProvider().equals(lastLocation.getProvider())
				|| (oldAccuracy == 0f && accuracy > 0f)
				|| (accuracy > 0f && accuracy < oldAccuracy && time > oldTime-60000L)
				|| (accuracy == oldAccuracy && time > oldTime)
				|| (oldTime < (System.currentTimeMillis() - 60000)
				&& time > oldTime+60000L && time > System.currentTimeMillis()-60000L)) {
			lastLocation = location;
			lastPoint = LocationOverlay.toGeoPoint(location);
			
			// First fix
			if(!firstFixSent) {
				// Without GPS, any fix under 1000 m counts; with GPS only a GPS fix under 50 m
				// does.
				if((!usingGps && location.hasAccuracy() && location.getAccuracy() < 1000)
					|| (location.getProvider().equals(LocationManager.GPS_PROVIDER)
					&& location.hasAccuracy() && location.getAccuracy() < 50f )) {
					firstFixSent = true;
					if(onFirstFix != null && lastLocation != null) onFirstFix.run();
				} else if(onAccurateFix != null) {
					onAccurateFix.run();
				}
			} 
	
			// Redrawn only when a fix is accepted.
			mapView.invalidate();
		}
	}

	@Override
	public final void onProviderDisabled(String provider) {
		// Do nothing
	
	}

	@Override
	public final void onProviderEnabled(String provider) {
		// Do nothing
	
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		// Do nothing
		
	}
	
	/**
	 * Resets firstFixSent so the new callback can fire once.
	 */
	public final void setOnFirstFix(Runnable runMe) {
		this.onFirstFix = runMe;
		firstFixSent = false;
	}
	public final void setOnAccurateFix(Runnable runMe) {
		this.onAccurateFix = runMe;
	}

	@Override
	public final boolean onTap(GeoPoint p, MapView map) {
		// Do nothing
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent e, MapView map) {
		// Do nothing
		return false;
	}

	private static GeoPoint toGeoPoint(Location l) {
		// Microdegrees, truncated toward zero: 51.507222 becomes 51507222.
		int lat = (int) (l.getLatitude()*1E6);
		int lng = (int) (l.getLongitude()*1E6);
		return new GeoPoint(lat, lng);
	}

	/**
	 * Get the best last-known <code>Location</code> from any enabled provider.
	 * 
	 * @param manager An Android <code>LocationManager</code>.
	 * @return A recent <code>Location</code> object, or <code>null</code> if no last
	 * 	location is available
	 */
	static Location getBestLastLocation(LocationManager manager) {
		Location l = null;
		List<String> providers;
		
		providers = manager.getProviders(true);
		for(String p : providers) {
			Location lNew = manager.getLastKnownLocation(p);
			if(lNew != null) {
				// Keep the previous location unless the new one is more accurate, or
				// equally accurate and newer, or clearly newer than a stale one
				float accuracy = lNew.getAccuracy(), oldAccuracy = 0f;
				long time = lNew.getTime(), oldTime = 0L;
				if(l == null) {
					oldAccuracy = 0f;
				} else {
					oldAccuracy = l.getAccuracy();
				}
				if(l == null) {
					oldTime = 0L;
				} else {
					oldTime = l.getTime();
				}
				boolean replace = true;

				// The negation of the acceptance rules in onLocationChanged, without the
				// same-provider clause; the first non-null location is always taken.
				if(l != null
					&& (oldAccuracy != 0f || !(accuracy > 0f))
					&& (!(accuracy > 0f) || !(accuracy < oldAccuracy) || time <= oldTime-60000L)
					&& (accuracy != oldAccuracy || time <= oldTime)
					&& (oldTime >= (System.currentTimeMillis() - 60000L)
					|| time <= oldTime+60000L || time <= System.currentTimeMillis()-60000L)) {
					replace = false;
				}
				if(replace) l = lNew;
			}
		}
		
		return l;
	}
}
