package eu.evteza.busscoutny;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import com.google.android.maps.GeoPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import android.app.AlertDialog;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = LocationSearchProviderTest.PlatformGeocoder.class)
public class MapExploreTest {
	static void settle() throws Exception { for (int k = 0; k < 12; k++) { Thread.sleep(100); ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); } }
	static void tap(View v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
	static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}
	@org.junit.Before public void before() { Robolectric.setupContentProvider(LocationSearchProvider.class, RuntimeEnvironment.getApplication().getString(R.string.search_authority)); backend.BackendServer.ensureStarted(); StopDatabase.releaseInstance(); }
	@Test
	public void more() throws Exception {
		Intent i = new Intent("ACTION_STOPS").setClass(RuntimeEnvironment.getApplication(), TransportLocator.class);
		TransportLocator tl = Robolectric.buildActivity(TransportLocator.class, i).setup().get();
		settle(); settle();
		System.out.println("items " + tl.routeOverlay.items.size());
		// tube
		shadowOf(tl).clickMenuItem(R.id.menu_tube_map);
		Intent t = shadowOf(tl).getNextStartedActivity();
		System.out.println("tube intent " + t + " " + t.getAction());
		t.setClass(tl, TransportLocator.class);
		tl.onNewIntent(t); tl.onResume(); settle();
		RouteOverlay ro = (RouteOverlay) tl.overlays.get(1);
		System.out.println("tube mode " + tl.mode + " segments " + ro.segments.size() + " zoom " + tl.mapView.getZoomLevel() + " title " + tl.getTitle());
		// search
		LocationSearchProviderTest.PlatformGeocoder.byName.add(LocationSearchProviderTest.address("US", "NY", 40.7068, -74.0112, "11 Wall St", "New York"));
		Intent se = new Intent(Intent.ACTION_SEARCH); se.putExtra(android.app.SearchManager.QUERY, "Wall Street");
		tl.onNewIntent(se); settle(); settle(); settle();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) if (e.getKey().getName().startsWith("AsyncTask")) { System.out.println("THREAD " + e.getKey().getName()); for (StackTraceElement el : e.getValue()) if (el.getClassName().startsWith("eu.")) System.out.println("   " + el); }
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("search dialog " + d + " " + ShadowDialog.getLatestDialog());
		if (d != null) { shadowOf(d).clickOnItem(0); settle(); }
		System.out.println("center after search " + tl.mapView.getMapCenter().getLatitudeE6() + "," + tl.mapView.getMapCenter().getLongitudeE6());
		// plan
		StopDatabase.getInstance(tl);
		Intent st = new Intent("ACTION_STOPS"); tl.onNewIntent(st); tl.mapController.setCenter(new GeoPoint(40708500, -74011500)); tl.onResume(); settle(); settle(); settle();
		shadowOf(tl).clickMenuItem(R.id.menu_launch_planner); settle();
		StopOverlayItem3 a = null, b = null;
		for (Object o : tl.routeOverlay.items) { StopOverlayItem3 it = (StopOverlayItem3)o; if ("MTA_400101".equals(it.stopName)) a = it; if ("MTA_400102".equals(it.stopName)) b = it; }
		System.out.println("a " + a + " b " + b + " items " + tl.routeOverlay.items.size());
		tl.routeOverlay.onFromHereClick(a); tl.routeOverlay.onToHereClick(b);
		tl.findViewById(R.id.getPlansButton).performClick();
		for (int k = 0; k < 5; k++) settle();
		Intent jp = shadowOf(tl).getNextStartedActivity();
		System.out.println("plan " + jp + " " + (jp == null ? "" : jp.getExtras()) + " dialog " + ShadowDialog.getLatestDialog());
		android.database.Cursor lc = StopDatabase.db.rawQuery("SELECT ItinId FROM Legs", null);
		if (lc.moveToFirst()) {
			Intent j = new Intent("ACTION_JRNY"); j.putExtra("eu.evteza.ITINERARY", lc.getLong(0));
			tl.onNewIntent(j); tl.onResume(); settle();
			RouteOverlay r2 = (RouteOverlay) tl.overlays.get(1);
			System.out.println("itin mode " + tl.mode + " title " + tl.getTitle() + " segments " + r2.segments.size() + " items " + ((StopBatch)r2.segments.get(0)).itemsByKey.size());
		}
	}
	public void stopsAndRoute() throws Exception {
		Intent i = new Intent("ACTION_STOPS").setClass(RuntimeEnvironment.getApplication(), TransportLocator.class);
		TransportLocator tl = Robolectric.buildActivity(TransportLocator.class, i).setup().get();
		settle(); settle();
		System.out.println("center " + tl.mapView.getMapCenter().getLatitudeE6() + "," + tl.mapView.getMapCenter().getLongitudeE6() + " span " + tl.mapView.getLatitudeSpan() + " items " + tl.routeOverlay.items.size() + " dlg " + ShadowDialog.getLatestDialog());
		for (Object o : tl.routeOverlay.items) { StopOverlayItem3 it = (StopOverlayItem3)o; System.out.println(" " + it.stopName + " " + it.type + " " + it.getTitle() + " res " + tl.getResources().getResourceEntryName(it.markerResId)); }
		int id = StopDatabase.findStopId("MTA_400101");
		android.database.Cursor tc = StopDatabase.db.rawQuery("SELECT MinLat, MinLng FROM Tiles", null);
		while (tc.moveToNext()) System.out.println("tile " + tc.getInt(0) + "," + tc.getInt(1));
		tc = StopDatabase.db.rawQuery("SELECT rowid, Atco, Type, LatE6, LngE6, Parent, typeof(LatE6), Bearing, Ind FROM Stops WHERE Atco LIKE 'MTA_4%'", null);
		while (tc.moveToNext()) System.out.println("row " + tc.getString(0) + " " + tc.getString(1)+ " " + tc.getString(2)+ " " + tc.getString(3)+ " " + tc.getString(4)+ " [" + tc.getString(5)+ "] " + tc.getString(6) + " " + tc.getString(7) + " " + tc.getString(8));
		System.out.println("ids " + id + " " + StopDatabase.findStopId("MTA_400102") + " lookup " + tl.routeOverlay.lookupTask + " pending " + tl.routeOverlay.pendingLookupTask);
		Intent r = new Intent("ACTION_ROUTE").setClass(RuntimeEnvironment.getApplication(), TransportLocator.class);
		r.putExtra("eu.evteza.STOP_ID", id); r.putExtra("eu.evteza.SERVICE", "M55"); r.putExtra("eu.evteza.OPERATOR", "MTA NYCT");
		r.putExtra("eu.evteza.DEST", "SOUTH FERRY"); r.putExtra("eu.evteza.SCHD", RouteViewerTest.at(10, 10)); r.putExtra("eu.evteza.JRNY", "");
		tl.onNewIntent(r);
		settle();
		System.out.println("title " + tl.getTitle() + " overlays " + tl.overlays + " zoom " + tl.mapView.getZoomLevel() + " center " + tl.mapView.getMapCenter().getLatitudeE6());
		RouteOverlay ro = (RouteOverlay) tl.overlays.get(1);
		System.out.println("segments " + ro.segments.size() + " sel " + ro.selectedTime);
		ClusteredOverlay co = (ClusteredOverlay) tl.overlays.get(2);
		for (Object o : co.items) { StopOverlayItem3 it = (StopOverlayItem3)o; System.out.println(" " + it.stopName + " " + it.getTitle() + " / " + it.getSnippet()); }
	}
	public void pin() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("autoDownload", false).putBoolean("autoAddresses", false).commit();
		Intent i = new Intent("ACTION_STOPS").setClass(RuntimeEnvironment.getApplication(), TransportLocator.class);
		TransportLocator tl = Robolectric.buildActivity(TransportLocator.class, i).setup().get();
		settle();
		shadowOf(tl).clickMenuItem(R.id.menu_launch_planner);
		settle();
		System.out.println("panel " + tl.journeyPanelOpen + " pinbox " + tl.pinBoxView.getVisibility() + " " + tl.pinBoxView.getLeft() + "," + tl.pinBoxView.getTop());
		View root = tl.getWindow().getDecorView();
		int[] loc = new int[2]; tl.pinBoxView.getLocationInWindow(loc);
		int[] mloc = new int[2]; tl.mapView.getLocationInWindow(mloc);
		System.out.println("pinbox in window " + loc[0] + "," + loc[1] + " map " + mloc[0] + "," + mloc[1] + " size " + tl.mapView.getWidth() + "x" + tl.mapView.getHeight());
		touch(root, MotionEvent.ACTION_DOWN, loc[0] + 5, loc[1] + 5);
		System.out.println("placing " + tl.routeOverlay.placingPin + " drag " + tl.pinDragView.getVisibility());
		touch(root, MotionEvent.ACTION_MOVE, 150, 250);
		touch(root, MotionEvent.ACTION_MOVE, 160, 260);
		touch(root, MotionEvent.ACTION_UP, 160, 260);
		settle();
		System.out.println("placing " + tl.routeOverlay.placingPin + " items " + tl.routeOverlay.items + " focused " + tl.routeOverlay.focusedItem);
		StopOverlayItem3 pin = (StopOverlayItem3) tl.routeOverlay.items.get(0);
		System.out.println("pin " + pin.type + " " + pin.stopId + " " + pin.getTitle() + " " + pin.getPoint().getLatitudeE6()+","+pin.getPoint().getLongitudeE6());
		View b = tl.mapView.getChildAt(0);
		System.out.println("from vis " + b.findViewById(R.id.balloon_from_here).getVisibility());
		b.findViewById(R.id.balloon_from_here).performClick();
		settle();
		System.out.println("from " + tl.fromPoint + " label " + ((android.widget.Button)tl.findViewById(R.id.fromText)).getText());
		tl.findViewById(R.id.getPlansButton).performClick();
		System.out.println("dialog " + ShadowDialog.getLatestDialog());
	}
	public void xexplore() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("autoDownload", false).commit();
		StopDatabase.getInstance(RuntimeEnvironment.getApplication());
		int id = StopDatabase.insertStop("490000001", "Test Stop", "Test Street", 51507222, -127500, "N", "BCT", "", null, "A", true);
		Intent i = new Intent("ACTION_STOPS").setClass(RuntimeEnvironment.getApplication(), TransportLocator.class);
		TransportLocator tl = Robolectric.buildActivity(TransportLocator.class, i).setup().get();
		settle();
		Point p = tl.mapView.getProjection().toPixels(new GeoPoint(51507222, -127500), null);
		System.out.println("pt " + p + " items " + tl.routeOverlay.items.size());
		tap(tl.mapView, p.x, p.y);
		settle();
		System.out.println("children " + tl.mapView.getChildCount() + " focused " + tl.routeOverlay.focusedItem);
		View b = tl.mapView.getChildAt(0);
		System.out.println("title " + ((android.widget.TextView)b.findViewById(R.id.balloon_item_title)).getText() + " / " + ((android.widget.TextView)b.findViewById(R.id.balloon_item_snippet)).getText());
		b.findViewById(R.id.balloon_disclosure).performClick();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) if (e.getKey().getName().startsWith("AsyncTask")) { System.out.println("THREAD " + e.getKey().getName()); for (StackTraceElement el : e.getValue()) if (el.getClassName().startsWith("eu.")) System.out.println("   " + el); }
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("menu " + d + " " + (d == null ? "" : shadowOf(d).getItems().length));
		b.findViewById(R.id.balloon_get_departures).performClick();
		Intent next = shadowOf(tl).getNextStartedActivity();
		System.out.println("started " + next + " " + next.getExtras());
	}
}
