package eu.evteza.busscoutny;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * An object that describes a transport route overlay for the map.  Used as
 * part of the journey planner.
 */
final class RouteOverlay extends Overlay {
	/** Default paint object of this overlay */
	private Paint paint;
	/** Identifier this overlay was created for */
	int routeId;
	/** Search criteria strings for this route */
	private String fromId;
	private String toId;
	private String viaId;
	private String timeString;
	private String dateString;
	private boolean arriveBy;
	/** Local reference to the TransportLocator activity */
	final TransportLocator locator;
	/** Centre point of the bounding box of this route */
	GeoPoint centerPoint;
	/** List of drawable segments representing this route */
	ArrayList segments = new ArrayList();
	/** Highlighted index on this route */
	int selectedIndex = -1;
	/** Time derived from the time specifier for the matching stop */
	Time selectedTime;
	/** Whether to show full route rather than just the relevant leg for a
		specific part of the journey */
	boolean showWholeRoute;
	/** The mode of this route; 3 marks a train at the platform */
	private int routeMode;
	/** Corners of the bounding box for this overlay */
	int minLatE6 = 90000000, minLonE6 = 360000000;
	/**
	 * Bounds start inverted and outside any valid E6 coordinate, so the first point sets both min
	 * and max. A minLatE6 still at 90000000 means no point was added.
	 */
	int maxLatE6 = -90000000, maxLonE6 = -360000000;
	/** The alpha intensity of the background shading of the map */
	int overlayAlpha = 63;

	/**
	 * Constructor for an overlay of a single leg loaded from the stop database.
	 * @param l The TransportLocator activity to associate the overlay with
	 * @param f The identifier of the leg to draw
	 */
	public RouteOverlay(TransportLocator l, int f) {
		locator = l;
		routeId = f;
		fromId = "";
		toId = null;
		viaId = null;
		timeString = null;
		dateString = null;
		arriveBy = false;
		resetState();
		
		// load stops on route embedded in StopDatabase
		Cursor c = null;
		// Any failure opening the database leaves the cursor null. The overlay then has no
		// segments and centres on the current map centre.
		try {
			StopDatabase.getInstance(locator.getApplicationContext());
			c = StopDatabase.getLegCursor((long) routeId);
		} catch (Exception e) {
			// ignore
		}
		if (c != null) {
			StopBatch b = new StopBatch(this, Color.RED, 5);
			segments.add(b);
			// An empty cursor leaves one batch with no stops.
			if (c.moveToFirst()) {
				int startLatE6 = c.getInt(16), startLonE6 = c.getInt(17),
					endLatE6 = c.getInt(24), endLonE6 = c.getInt(25);
				// A service index of 97 or above is taken from column 2 and drops the arrival
				// time. Lower values use column 3 instead.
				int ti = c.getInt(2), ti0 = c.getInt(3);
				RouteStopOverlayItem firstItem = new RouteStopOverlayItem(this,
						c.getString(14), /* name */
						c.getInt(11), /* stop id */
						c.getString(27), /* type */
						startLatE6, startLonE6, /* pos */
						c.getString(15), /* smscode */
						c.getString(18), /* dir */
						null, /* arr */
						c.getString(4), /* dep */
						c.getString(6), /* line */
						c.getString(9), /* plat */
						c.getInt(7), /* seq */
						c.getString(8), /* note */
						new RouteStopOverlayItem(this,
								c.getString(22), /* name */
								c.getInt(19), /* stop id */
								c.getString(28), /* type */
								endLatE6, endLonE6, /* pos */
								c.getString(23), /* smscode */
								c.getString(26), /* dir */
								ti >= 97 ? null : c.getString(5), /* arr */
								null, /* dep */
								null, /* line */
								null, /* plat */
								c.getInt(32), /* seq */
								null, /* note */
								null, /* next */
								ti >= 97 ? ti : ti0, /* service index */
								c.getString(20), /* heading */
								c.getString(21) /* subheading */
								),
						ti >= 97 ? ti : ti0, /* service index */
						c.getString(12), /* heading */
						c.getString(13) /* subheading */
						);
				// The start and end markers use the fixed keys -1 and -2. Every entry added to
				// b.stops is matched by one in b.routes, null where the stop has no route, so the
				// two lists stay index-aligned.
				OffsetItem startItem = new OffsetItem(l, firstItem, true);
				b.itemsByKey.put(-1, startItem);
				b.stops.add(new MarkerRef(this, startItem, 0, 0));
				b.routes.add(null);
				b.itemsByKey.put(firstItem.stopId, firstItem);
				b.stops.add(new MarkerRef(this, firstItem, 0, 0));
				// Column 30 above zero registers the route id from column 0 with an empty stop
				// list.
				if (c.getInt(30) > 0) {
					b.routes.add(c.getInt(0));
					b.stopsById.put(c.getInt(0), new ArrayList());
				} else
					b.routes.add(null);
				// The bounding box covers both the departure and the arrival point of each row.
				if (startLatE6 < minLatE6)
					minLatE6 = startLatE6;
				if (startLatE6 > maxLatE6)
					maxLatE6 = startLatE6;
				if (startLonE6 < minLonE6)
					minLonE6 = startLonE6;
				if (startLonE6 > maxLonE6)
					maxLonE6 = startLonE6;
				if (endLatE6 < minLatE6)
					minLatE6 = endLatE6;
				if (endLatE6 > maxLatE6)
					maxLatE6 = endLatE6;
				if (endLonE6 < minLonE6)
					minLonE6 = endLonE6;
				if (endLonE6 > maxLonE6)
					maxLonE6 = endLonE6;
				// Each row is one leg, from the stop in column 11 to the arrival stop in column
				// 19.
				while (c.moveToNext()) {
					int stopLatE6 = c.getInt(16), stopLonE6 = c.getInt(17),
						arrLatE6 = c.getInt(24), arrLonE6 = c.getInt(25);
					int t = c.getInt(2), t0 = c.getInt(3);
					int stopId = c.getInt(11);
					// When this row does not start where the previous row arrived, that arrival
					// stop becomes its own marker. It gets service index 100, its arrival time
					// copied to departure, and blank line and platform, and the chain continues
					// from it.
					if (firstItem.nextStop.stopId != stopId) {
						firstItem.nextStop.serviceIndex = 100;
						firstItem.nextStop.departureTime = firstItem.nextStop.arrivalTime;
						firstItem.nextStop.lineName = "";
						firstItem.nextStop.platform = "";
						b.itemsByKey.put(firstItem.nextStop.stopId, firstItem.nextStop);
						b.stops.add(new MarkerRef(this, firstItem.nextStop, 0, 0));
						firstItem = firstItem.nextStop;
						b.routes.add(null);
					}
					// If the stop matched, this item replaces the previous row's arrival item and
					// keeps its arrival time. After the gap branch nextStop is null, so the
					// arrival time is null.
					firstItem.nextStop = new RouteStopOverlayItem(this,
							c.getString(14), /* name */
							c.getInt(11), /* stop id */
							c.getString(27), /* type */
							stopLatE6, stopLonE6, /* pos */
							c.getString(15), /* smscode */
							c.getString(18), /* dir */
							firstItem.nextStop == null ? null : firstItem.nextStop.arrivalTime, /* arr */
							c.getString(4), /* dep */
							c.getString(6), /* line */
							c.getString(9), /* plat */
							c.getInt(7), /* seq */
							c.getString(8), /* note */
							new RouteStopOverlayItem(this,
									c.getString(22), /* name */
									c.getInt(19), /* stop id */
									c.getString(28), /* type */
									arrLatE6, arrLonE6, /* pos */
									c.getString(23), /* smscode */
									c.getString(26), /* dir */
									c.getString(5), /* arr */
									null, /* dep */
									null, /* line */
									null, /* plat */
									c.getInt(32), /* seq */
									null, /* note */
									null, /* next */
									t >= 97 ? t : t0, /* service index */
									c.getString(20), /* heading */
									c.getString(21) /* subheading */
									),
							t >= 97 ? t : t0, /* service index */
							c.getString(12), /* heading */
							c.getString(13) /* subheading */
							);
					b.itemsByKey.put(firstItem.nextStop.stopId, firstItem.nextStop);
					b.stops.add(new MarkerRef(this, firstItem.nextStop, 0, 0));
					firstItem = firstItem.nextStop;
					if (c.getInt(30) > 0) {
						b.routes.add(c.getInt(0));
						b.stopsById.put(c.getInt(0), new ArrayList());
					} else
						b.routes.add(null);
					if (stopLatE6 < minLatE6)
						minLatE6 = stopLatE6;
					if (stopLatE6 > maxLatE6)
						maxLatE6 = stopLatE6;
					if (stopLonE6 < minLonE6)
						minLonE6 = stopLonE6;
					if (stopLonE6 > maxLonE6)
						maxLonE6 = stopLonE6;
					if (arrLatE6 < minLatE6)
						minLatE6 = arrLatE6;
					if (arrLatE6 > maxLatE6)
						maxLatE6 = arrLatE6;
					if (arrLonE6 < minLonE6)
						minLonE6 = arrLonE6;
					if (arrLonE6 > maxLonE6)
						maxLonE6 = arrLonE6;
				}
				// lastItem is the arrival item of the final row, and the end marker follows it.
				RouteStopOverlayItem lastItem = firstItem.nextStop;
				b.itemsByKey.put(lastItem.stopId, lastItem);
				b.stops.add(new MarkerRef(this, lastItem, 0, 0));
				b.routes.add(null);
				OffsetItem endItem = new OffsetItem(l, lastItem, false);
				b.itemsByKey.put(-2, endItem);
				b.stops.add(new MarkerRef(this, endItem, 0, 0));
				b.routes.add(null);
			}
			c.close();
		}
		
		// Centre is the midpoint of the box, e.g. latitudes 51500000 and 51520000 give 51510000.
		// With no points the current map centre is used.
		if (minLatE6 < 90000000)
			centerPoint = new GeoPoint((minLatE6 + maxLatE6) / 2, (minLonE6 + maxLonE6) / 2);
		else
			centerPoint = locator.mapView.getMapCenter();
	}

	/**
	 * Constructor for an overlay generated from selected journey criteria
	 * @param l The TransportLocator activity to associate the overlay with
	 * @param f The identifier to query the route for
	 * @param fid The origin specifier
	 * @param tid The destination specifier
	 * @param via The via specifier
	 * @param time The time specifier for this route
	 * @param date The date specifier for this route
	 * @param ab Whether the verified route query is used
	 * @param whole Whether to display the whole drawn route
	 * @param mode The mode of this route
	 * @param selIndex The selected index to show on this map
	 */
	public RouteOverlay(TransportLocator l, int f, String fid, String tid, String via, String time, String date, boolean ab, boolean whole, int mode, int selIndex) {
		locator = l;
		routeId = f;
		fromId = fid;
		toId = tid;
		viaId = via;
		timeString = time;
		dateString = date;
		arriveBy = ab;
		showWholeRoute = whole;
		routeMode = mode;
		selectedIndex = selIndex;
		resetState();
		// The user preference widens either query to the whole route regardless of the whole
		// argument. Only the verified query also honours whole.
		boolean showWhole = PreferenceManager.getDefaultSharedPreferences(l.getApplicationContext()).getBoolean("showWholeRoute", false);
		Cursor c = null;
		try {
			// A negative identifier ignores the journey criteria and loads the routes from
			// getTflRoutes.
			if (f < 0) {
				StopDatabase.getInstance(l.getApplicationContext());
				c = StopDatabase.getTflRoutes(StopDatabase.routeLinkColumns);
			} else if (ab)
				c = StopDatabase.getInstance(l.getApplicationContext()).getVerifiedRouteCursor(locator.authTagFrom, f, fid, tid, via, time, date, StopDatabase.routeLinkColumns, whole || showWhole, false, null);
			else
				c = StopDatabase.getInstance(l.getApplicationContext()).getRouteCursor(locator.authTagFrom, f, fid, tid, via, time, date, StopDatabase.routeLinkColumns, showWhole, false, false, null);
		} catch (Exception e) {
			Log.d("TransportLocator", String.valueOf(e.getMessage()));
		}
		// loadSegments accepts a null cursor and then only sets the centre point.
		loadSegments(c);
	}

	/**
	 * Creates and returns a parcelable object of this RouteOverlay.
	 */
	public final ParcelableRouteOverlay toParcelable() {
		// Only the construction arguments are stored, and segments are rebuilt by the second
		// constructor. selectedIndex may already have been replaced by loadSegments.
		return new ParcelableRouteOverlay(routeId, fromId, toId, viaId, timeString, dateString, arriveBy, showWholeRoute, routeMode, selectedIndex);
	}

	private void loadSegments(Cursor c) {
		// Calls are marked as passed until the selected stop is reached.
		boolean hasPassed = true;
		// generate segments from Cursor
		if (c != null) {
			int timeOffset = 0;
			boolean m = c.moveToFirst();
			int index = -1;
			String prevRoute = "";
			StopBatch b = null;
			while (m) {
				int stopId = c.getInt(0);
				String stopType = c.getString(1);
				int latE6 = c.getInt(3);
				int lonE6 = c.getInt(4);
				String name = c.getString(5);
				String line = c.getString(7);
				String type = c.getString(6);
				String smsCode = c.getString(8);
				boolean seqDest = c.getInt(9) > 0;
				int platNo = c.getInt(10);
				// compute time offset
				int thisOffset = c.getInt(12);
				// A non-negative column 12 makes column 11 an absolute offset in seconds. A
				// negative one makes it relative to the previous row, e.g. 120 then 60 give 180.
				if (thisOffset >= 0)
					timeOffset = c.getInt(11);
				else
					timeOffset = c.getInt(11) + timeOffset;
				// index counts rows from 0 across all batches. The last row flagged in column 9
				// becomes selectedIndex.
				index++;
				if (seqDest)
					selectedIndex = index;
				// A new batch starts whenever column 1 differs from the previous row.
				if (stopType.equals(prevRoute) == false) {
					// needs new segment (determine color/size)
					int color = Color.RED;
					int size = 5;
					// && binds tighter than ||, so a ZZLU code at position 4 qualifies whatever
					// the type. Lines with a known colour are drawn 8 wide, others 5.
					if ("MSW".equals(type) && smsCode.startsWith("MTA") || smsCode.startsWith("ZZLU", 4)) {
						// line specific colour and width
						String tl = null;
						if (smsCode.charAt(3) == 'G' || "MSW".equals(type))
							tl = stopType.substring(0, 3);
						else
							tl = stopType.substring(5, 8);
						Integer colorId = null;
						if (tl != null)
							colorId = TransportMaps.backgroundColors.get(tl);
						if (colorId != null)
							color = locator.getResources().getColor(colorId);
						b = new StopBatch(this, color, colorId != null ? 8 : 5);
					} else
						b = new StopBatch(this, color, size);
					segments.add(b);
				} else
					stopType = prevRoute;
				// look for stop in stop batch
				ArrivalOverlayItem l = (ArrivalOverlayItem) b.itemsByKey.get(stopId);
				if (l == null) {
					l = new ArrivalOverlayItem(this, type, smsCode, stopId, latE6, lonE6, name, line);
					b.itemsByKey.put(stopId, l);
				}
				b.itemsByKey.put(stopId, l);
				// add current line and time details
				ArrivalCall oi = l.addCall();
				oi.offsetSeconds = timeOffset;
				oi.delaySeconds = platNo;
				oi.scheduledTime = index;
				oi.hasRealtime = seqDest;
				oi.isDeparting = hasPassed;
				// Matches a stop whose id equals routeId in two cases. The first is a
				// negative-offset row while no time is selected yet. The second is any row within
				// 59 seconds of the column 12 offset, and later matches override earlier ones.
				if (stopId == routeId && (thisOffset < 0 && selectedTime == null || timeOffset < thisOffset + 60 && timeOffset > thisOffset - 60)) {
					if (routeMode == 3)
						oi.hasArrived = true;
					// Rows after the match are not passed, even if the time below fails to parse.
					hasPassed = false;
					// selectedTime is the time specifier minus this row's offset, e.g. 10:30:00
					// with offset 300 gives 10:25:00, kept in the specifier's time zone. A null or
					// unparsable specifier leaves it null.
					selectedTime = new Time();
					try {
						selectedTime.parse3339(timeString);
						String tz = selectedTime.timezone;
						selectedTime.second -= timeOffset;
						selectedTime.normalize(true);
						selectedTime.switchTimezone(tz);
					} catch (Exception pe) {
						selectedTime = null;
					}
				}
				// add new marker reference
				b.stops.add(new MarkerRef(this, l, c.getInt(15), c.getInt(16)));
				if (latE6 < minLatE6)
					minLatE6 = latE6;
				if (latE6 > maxLatE6)
					maxLatE6 = latE6;
				if (lonE6 < minLonE6)
					minLonE6 = lonE6;
				if (lonE6 > maxLonE6)
					maxLonE6 = lonE6;
				m = c.moveToNext();
				prevRoute = stopType;
			}
			c.close();
		}
		// The train marker goes into the first batch right after the selected stop, and only when
		// a following stop exists. At platform it sits on the stop, otherwise midway to the next
		// one, e.g. latitudes 100 and 300 give 200.
		if (showWholeRoute && selectedIndex >= 0 && !segments.isEmpty())
			// add special overlay for current train position
			if (((StopBatch) segments.get(0)).stops.size() > selectedIndex + 1) {
				GeoPoint p0 = ((MarkerRef) ((StopBatch) segments.get(0)).stops.get(selectedIndex)).item.getPoint();
				GeoPoint p1 = ((MarkerRef) ((StopBatch) segments.get(0)).stops.get(selectedIndex + 1)).item.getPoint();
				MapStopOverlayItem exItem = new StopDotItem(this, "TR", "", routeMode == 3 ? p0.getLatitudeE6() : (p0.getLatitudeE6() + p1.getLatitudeE6()) / 2, routeMode == 3 ? p0.getLongitudeE6() : (p0.getLongitudeE6() + p1.getLongitudeE6()) / 2, "X");
				exItem.title = "Current Train Location";
				exItem.snippet = routeMode == 3 ? "(At platform)" : "(Indicative, based on last report)";
				((StopBatch) segments.get(0)).stops.add(selectedIndex + 1, new MarkerRef(this, exItem, 0, 0));
			}
		if (minLatE6 < 90000000)
			centerPoint = new GeoPoint((minLatE6 + maxLatE6) / 2, (minLonE6 + maxLonE6) / 2);
		else
			centerPoint = locator.mapView.getMapCenter();
	}
	
	/**
	 * Resets the paint and clears all segments of the route overlay.
	 */
	private void resetState() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(255, 0, 255, 0);
		segments.clear();
	}
	
	/**
	 * Draws each segment of this overlay onto the MapView as the background map is
	 * being drawn.
	 * @param canvas The canvas object on which this object is being drawn
	 * @param mapView The MapView object on which this object is being drawn
	 * @param shadow Whether we are currently drawing the shadow overlays
	 */
	@Override
	public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		if (shadow == false) {
			// shade the background map in mode 5
			if (locator.mode == 5)
				canvas.drawARGB(overlayAlpha, 255, 255, 255);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(5);
			// Points count as on canvas within -32 to clipSpan pixels on both axes. clipSpan is at
			// least 2000, e.g. a screenSpan of 2400 gives 2432.
			int clipSpan = Math.max(locator.screenSpan + 32, 2000);
			Projection proj = mapView.getProjection();
			Point pt = new Point();
			for (Iterator i = segments.iterator(); i.hasNext(); ) {
				StopBatch sb = (StopBatch) i.next();
				Path p = new Path();
				// Stroke colour and width are taken per batch from these two fields.
				paint.setColor(sb.centerLatE6);
				paint.setStrokeWidth(sb.centerLonE6);
				// optimise - clip start of route and end of route
				int c = sb.stops.size();
				if (c > 0) {
					int s = 0;
					int lx = 0, ly = 0;
					boolean onCanvas = false;
					MarkerRef ni = null;
					// find the first stop on the canvas or the first segment crossing it
					for ( ; s < c && !onCanvas; ++s) {
						ni = (MarkerRef) sb.stops.get(s);
						proj.toPixels(ni.item.getPoint(), pt);
						if (pt.x >= -32 && pt.x <= clipSpan && pt.y >= -32 && pt.y <= clipSpan)
							onCanvas = true;
						else {
							if (s > 0)
								onCanvas = segmentCrossesClip(lx, ly, pt.x, pt.y, clipSpan);
							lx = pt.x;
							ly = pt.y;
						}
					}
					if (onCanvas) {
						// When a previous stop exists and the leg to it leaves the clip area,
						// start at the clipped point on that leg. s steps back so the found stop
						// is drawn to.
						if (s > 1) {
							MarkerRef oi = (MarkerRef) sb.stops.get(s - 2);
							GeoPoint op = oi.item.getPoint();
							Point npt = new Point();
							proj.toPixels(op, npt);
							float f = clipFactor(pt, npt, clipSpan);
							if (f < 2) {
								--s;
								pt.x -= Math.round((pt.x - npt.x) * f);
								pt.y -= Math.round((pt.y - npt.y) * f);
								ni = oi;
							}
						}
						// Each vertex is shifted by its marker's pixel offsets.
						p.moveTo(pt.x + ni.index, pt.y + ni.count);
						for ( ; s < c; ++s) {
							MarkerRef mi = (MarkerRef) sb.stops.get(s);
							proj.toPixels(mi.item.getPoint(), pt);
							MarkerRef next;
							if (pt.x >= -32 && pt.x <= clipSpan && pt.y >= -32 && pt.y <= clipSpan) {
								if (onCanvas == false) {
									// clip the section entering the canvas
									GeoPoint op = ((MarkerRef) sb.stops.get(s - 1)).item.getPoint();
									Point npt = new Point();
									proj.toPixels(op, npt);
									float f = clipFactor(pt, npt, clipSpan);
									if (f < 2) {
										npt.x -= Math.round((pt.x - npt.x) * f);
										npt.y -= Math.round((pt.y - npt.y) * f);
									}
									p.lineTo(npt.x + mi.index, npt.y + mi.count);
									onCanvas = true;
								}
								p.lineTo(pt.x + mi.index, pt.y + mi.count);
								next = ni;
							} else if (onCanvas) {
								int ox = pt.x, oy = pt.y;
								GeoPoint op = ((MarkerRef) sb.stops.get(s - 1)).item.getPoint();
								Point npt = new Point();
								proj.toPixels(op, npt);
								float f = clipFactor(npt, pt, clipSpan);
								if (f < 2) {
									pt.x = npt.x - Math.round((npt.x - pt.x) * f);
									pt.y = npt.y - Math.round((npt.y - pt.y) * f);
								}
								p.lineTo(pt.x + mi.index, pt.y + mi.count);
								canvas.drawPath(p, paint);
								p.reset();
								onCanvas = false;
								// look for next section
								int k;
								for (k = s + 1; k < c && !onCanvas; ++k) {
									ni = (MarkerRef) sb.stops.get(k);
									proj.toPixels(ni.item.getPoint(), pt);
									if (pt.x >= -32 && pt.x <= clipSpan && pt.y >= -32 && pt.y <= clipSpan)
										onCanvas = true;
									else {
										if (k > 0)
											onCanvas = segmentCrossesClip(ox, oy, pt.x, pt.y, clipSpan);
										ox = pt.x;
										oy = pt.y;
									}
								}
								// Restart from the stop before the one found, clipped toward it
								// when that leg crosses the edge.
								if (onCanvas) {
									next = (MarkerRef) sb.stops.get(k - 2);
									op = next.item.getPoint();
									npt = new Point();
									proj.toPixels(op, npt);
									f = clipFactor(pt, npt, clipSpan);
									if (f < 2) {
										pt.x -= Math.round((pt.x - npt.x) * f);
										pt.y -= Math.round((pt.y - npt.y) * f);
									} else
										next = ni;
								} else
									next = ni;
								p.moveTo(pt.x + next.index, pt.y + next.count);
								// Go on past the scanned stops: from the found stop when the path
								// starts on the leg into it, else from the stop after it.
								s = next == ni ? k - 1 : k - 2;
							} else
								next = ni;
							ni = next;
						}
					}
					// Draws the piece still open when the stops run out.
					if (p.isEmpty() == false)
						canvas.drawPath(p, paint);
				}
			}
		}
	}

	/**
	 * Whether the segment between two points crosses the left, right or top
	 * edge of the clip area within its bounds.
	 */
	private static boolean segmentCrossesClip(int lx, int ly, int pt_x, int pt_y, int m) {
		// Tests the left edge x = -32, the right edge x = m and the top edge y = -32, but not the
		// bottom. Strict signs on both sides keep the divisor non-zero. E.g. (-100, 0) to (100,
		// 200) crosses x = -32 at y = 68, so this returns true.
		if ((lx < -32 && pt_x > -32) || (lx > -32 && pt_x < -32)) {
			float y = -32 - lx;
			y = y * (pt_y - ly) / (pt_x - lx);
			y += ly;
			if (y < m && y > -32)
				return true;
		}
		if ((lx < m && pt_x > m) || (lx > m && pt_x < m)) {
			float y = m - lx;
			y = y * (pt_y - ly) / (pt_x - lx);
			y += ly;
			if (y < m && y > -32)
				return true;
		}
		if ((ly < -32 && pt_y > -32) || (ly > -32 && pt_y < -32)) {
			float x = -32 - ly;
			x = x * (pt_x - lx) / (pt_y - ly);
			x += lx;
			if (x < m && x > -32)
				return true;
		}
		return false;
	}

	/**
	 * Scaled fraction of the way from pt towards npt at which the segment
	 * leaves the clip area; 2 if it does not leave it.
	 */
	private static float clipFactor(Point pt, Point npt, int m) {
		// 2 is the no-crossing value that callers test with f < 2. The 1.1 factor overshoots the
		// edge by 10 per cent so the clipped point lands just outside. E.g. pt.x 100 and npt.x
		// -132 give 132 * 1.1 / 232 ≈ 0.63, moving x to about -45.
		float f = 2.0f, g;
		// Left and right exclude each other, as do top and bottom; the smaller of the x and y
		// factors wins.
		if (pt.x > -32 && npt.x < -32) {
			// clip outside clip rectangle - here LEFT side
			f = Math.min(f, (pt.x + 32) * 1.1f / (pt.x - npt.x));
		} else if (pt.x < m && npt.x > m) {
			// and here RIGHT side
			f = Math.min(f, (m - pt.x) * 1.1f / (npt.x - pt.x));
		}
		if (pt.y > -32 && npt.y < -32) {
			// TOP of clip rectangle
			g = (pt.y + 32) * 1.1f / (pt.y - npt.y);
			if (g < f)
				f = g;
		} else if (pt.y < m && npt.y > m) {
			// BOTTOM of clip rectangle, and return
			g = (m - pt.y) * 1.1f / (npt.y - pt.y);
			if (g < f)
				f = g;
		}
		return f;
	}
}
