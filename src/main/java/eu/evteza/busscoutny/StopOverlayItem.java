/*
 * Overlay item for one stop, placed at a GeoPoint built from microdegree coordinates. The
 * constructors store id, name and type, pick a marker resource id with resolveMarker and derive a
 * heading from the bearing code. applyMarker then loads that resource and sets bounds that anchor
 * it on the point. Static sets and maps shared by all items classify stop types and hold the
 * marker lookups.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.HashMap;
import java.util.HashSet;

class StopOverlayItem extends OverlayItem {

	/**
	 * The same keys as the L0 to L6 entries in StopTypeMarkerMap.
	 */
	public final static String[] layerCodes = {"L0","L1","L2","L3","L4","L5","L6"};
	
	String title;
	String snippet;
	
	public final static HashSet standardTypes = new StandardStopTypes();
	public final static HashSet groupTypes = new GroupStopTypes();

	private final static HashMap bearingMarkers = new BearingMarkerMap();
	private final static HashMap indicatorMarkers = new BusMarkerMap();
	private final static HashMap typeMarkers = new StopTypeMarkerMap();
	/**
	 * Values are read as Integer codes; the heading uses them modulo 8.
	 */
	final static HashMap bearingCodes = new BearingCodeMap();

	String detail;
	String type;
	int stopId;
	String stopName;
	int markerResId;
	int heading;
	String indicator;

	public String getTitle() {
		// Neither constructor sets title or snippet, so these placeholders show until a caller
		// assigns them.
		return title !=null ? title : "name";
	}

	public String getSnippet() {
		return snippet!=null ? snippet : "street";
	}
	
	public Spanned getSnippetSpanned() {
		return new SpannedString(getSnippet());
	}

	protected void onReset() {
	}

	public boolean onBalloonTap(View balloonView) {
		return false;
	}

	public boolean isClickable() {
		return true;
	}

	public boolean isStandardType() {
		return standardTypes.contains(type);
	}

	/**
	 * Fixed type BCT, the station marker, heading -45 and a null indicator, regardless of the
	 * stop's real bearing.
	 */
	public StopOverlayItem (int stopId, String stopName, int latMicro, int lonMicro) {
		super(new GeoPoint(latMicro, lonMicro), null, null);
		type = "BCT";
		this.stopId = stopId;
		this.stopName = stopName;
		markerResId = R.drawable.marker_bus_station;
		heading = -45;
	}

	public StopOverlayItem (String stopType, int stopId, String stopName, int latMicro, int lonMicro, String bearing, String indicator, boolean showBearing) {
		super(new GeoPoint(latMicro, lonMicro), null, null);
		type = stopType;
		this.stopId = stopId;
		this.stopName = stopName;
		this.indicator = indicator;
		markerResId = resolveMarker(stopType, bearing, indicator, showBearing);
		final Integer code = (Integer)bearingCodes.get(bearing);
		// A missing code becomes -1, and -1 % 8 is -1 in Java, giving -45; code 2 gives 90, and
		// code 9 gives 45.
		heading = 45*((code!=null?code.intValue():-1) % 8);
	}

	public final int getHeading() {
		return heading;
	}

	public final boolean isGroupType() {
		return groupTypes.contains(type);
	}

	/**
	 * The type's entry decides the strategy: yellow-stop types choose between bearing and
	 * indicator markers, bus-stand types use the indicator marker, other listed types use their
	 * own marker, and unlisted or null types get the green dot.
	 */
	public static int resolveMarker(String stopType, String bearing, String indicator, boolean showBearing) {
		int markerResId;
		final Integer typeResId = (Integer)typeMarkers.get(stopType);
		if (typeResId!=null) {
			// The Integer is unboxed, so resource ids are compared by value.
			if (typeResId==R.drawable.marker_stop_n_yellow) {
				// Bearing first, then indicator, then bus stand; type "BCT" with bearing "NE"
				// gives marker_stop_ne_yellow.
				if (showBearing) {
					final Integer bearingResId = (Integer)bearingMarkers.get(bearing);
					if (bearingResId!=null) {
						markerResId = bearingResId.intValue();
					}
					else {
						final Integer indicatorResId = (Integer)indicatorMarkers.get(indicator);
						markerResId = indicatorResId!=null ? indicatorResId.intValue() : R.drawable.marker_bus_stand;
					}
				}
				else {
					// Without showBearing the order flips: indicator first, then bearing, then bus
					// stand.
					final Integer indicatorResId = (Integer)indicatorMarkers.get(indicator);
					if (indicatorResId!=null) {
						markerResId = indicatorResId.intValue();
					}
					else {
						final Integer bearingResId = (Integer)bearingMarkers.get(bearing);
						markerResId = bearingResId!=null ? bearingResId.intValue() : R.drawable.marker_bus_stand;
					}
				}
			}
			else if (typeResId==R.drawable.marker_bus_stand) {
				// Bearing is ignored here; no indicator match falls back to the bus stand.
				final Integer indicatorResId = (Integer)indicatorMarkers.get(indicator);
				markerResId = indicatorResId!=null ? indicatorResId.intValue() : R.drawable.marker_bus_stand;
			}
			else {
				markerResId = typeResId.intValue();
			}
		}
		else {
			markerResId = R.drawable.marker_stop_dot_green;
		}
		return markerResId;
	}

	public final void applyMarker(Context c) {
		final Drawable icon = c.getResources().getDrawable(markerResId);
		final int w = icon.getIntrinsicWidth();
		final int h = icon.getIntrinsicHeight();
		// The green pin sits with its bottom centre on the point; others are centred. A 40x60 icon
		// gets (-20,-60,20,0) versus (-20,-30,20,30).
		if (markerResId == R.drawable.marker_pin_green) {
			icon.setBounds(-w/2, -h, w/2, 0);
		}
		else {
			icon.setBounds(-w/2, -h/2, w/2, h/2);
		}
		setMarker(icon);
	}
}
