/*
 * Activity that shows a departure's route as a list. It reads the route's values from the intent,
 * sets a title from the time or the service, and queries StopDatabase through either the verified
 * or the plain route query before handing the cursor to a RouteStopAdapter. The menu starts
 * refresh or verify tasks with the same five route values, taps open DeparturesListViewer for a
 * stop and long taps open a stop menu. A picked time, kept in dateString, goes to the next
 * departures launch. On finishing, the cursor is closed and RouteDeleteTask runs.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Lists the stops of a departure's route with their call times. It is started by RouteLoadTask or
 * RouteChoiceListener with the route's query values as extras.
 */
public class RouteViewer extends ActionBarActivity
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TimeChangeListener {

	/**
	 * Defaults to 0 when the intent has no stop id extra.
	 */
	int stopId;
	String service;
	String operator;
	String destination;
	String scheduledTime;
	String estimatedTime;
	String journey;
	/** The date the route is stored under: the scheduled time, else the live one. */
	String date;
	boolean useEstimates;
	boolean verified;
	boolean isRail;
	boolean isVehicleTracked;
	int trainStatus;
	/**
	 * Flipped by the show-durations menu entry, which then asks the adapter to redraw.
	 */
	boolean showDurations = false;

	Cursor routeCursor = null;
	RouteStopAdapter routeAdapter = null;

	/**
	 * With pickerTime set, onTimeChanged replays a tap on selectedPosition in selectedAdapterView;
	 * this happens only when both are set and the position is 0 or more.
	 */
	AdapterView selectedAdapterView = null;
	int selectedPosition = -1;
	Time pickerTime = null;
	/**
	 * Picked time in RFC 3339 form, used by the next onItemClick and then cleared.
	 */
	String dateString = null;

	public RouteViewer() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_viewer_layout);

		Intent intent = getIntent();
		stopId = intent.getIntExtra("eu.evteza.STOP_ID", 0);
		service = intent.getStringExtra("eu.evteza.SERVICE");
		operator = intent.getStringExtra("eu.evteza.OPERATOR");
		destination = intent.getStringExtra("eu.evteza.DEST");
		scheduledTime = intent.getStringExtra("eu.evteza.SCHD");
		estimatedTime = intent.getStringExtra("eu.evteza.LIVE");
		// RouteLoadTask sends no scheduled time only when the live one stands in for it.
		if (scheduledTime == null) {
			scheduledTime = estimatedTime;
		}
		date = scheduledTime;
		useEstimates = intent.getBooleanExtra("eu.evteza.USELIVE", false);
		verified = intent.getBooleanExtra("eu.evteza.VERIFIED", false);
		journey = intent.getStringExtra("eu.evteza.JRNY");
		// A vehicle code sends RouteLoadTask down the verified path, as here the whole section.
		isVehicleTracked = (journey != null) && (journey.length() > 1);
		isRail = intent.getBooleanExtra("eu.evteza.ISRAIL", false);
		trainStatus = intent.getIntExtra("eu.evteza.JSTAT", 0);

		// Rail routes are titled by the scheduled time rather than the service. Example: a
		// scheduled time falling at 09:30 local time fills the title with "09:30" and the
		// destination. A failed parse is ignored and t is formatted as it stands.
		if (isRail) {
			Time t = new Time();
			String tz = t.timezone;
			try {
				t.parse3339(scheduledTime);
			} catch (Exception e) {
			}
			t.switchTimezone(tz);
			setTitle(String.format(getString(R.string.title_route_list), t.format("%H:%M"), destination));
		} else {
			setTitle(String.format(getString(R.string.title_route_list), service, destination));
		}

		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);

		// Any query or download error is logged at debug level and treated as no route.
		try {
			routeCursor = loadRouteCursor();
		} catch (Exception e) {
			Log.d("RouteViewer", String.valueOf(e.getMessage()));
			routeCursor = null;
		}
		// The adapter reads the first row when built, so an empty route shows the connection
		// dialog instead.
		if (routeCursor == null || routeCursor.getCount() == 0) {
			showDialog(R.id.DIALOG_CONNECTION_PROBLEM);
		} else {
			routeAdapter = new RouteStopAdapter(this, this, routeCursor);
			lv.setAdapter(routeAdapter);
		}
	}

	/**
	 * Queries the stored route (downloading it if absent) with the values the viewer was started
	 * with.
	 */
	final Cursor loadRouteCursor() {
		// The verified query gets one flag that is true for rail or tracked vehicles; the plain
		// query gets isVehicleTracked alone plus two fixed false flags.
		StopDatabase sdb = StopDatabase.getInstance(getApplicationContext());
		String signature = getString(R.string.authtag_b);
		if (verified) {
			return sdb.getVerifiedRouteCursor(signature, stopId, service, operator, destination, date, journey,
					StopDatabase.routeStopColumns, isRail || isVehicleTracked, false, null);
		}
		return sdb.getRouteCursor(signature, stopId, service, operator, destination, date, journey,
				StopDatabase.routeStopColumns, isVehicleTracked, false, false, null);
	}

	/**
	 * Later loadRouteCursor calls then take the verified query.
	 */
	final void markRouteVerified() {
		verified = true;
	}

	/**
	 * Order is service, operator, destination, date, journey; RouteDeleteTask reads its arguments
	 * by index, so this order and length of five must hold.
	 */
	private String[] routeArgs() {
		return new String[] { service, operator, destination, date, journey };
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.route_viewer_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_refresh) {
			// The progress dialog is shown before the task starts; both tasks get the same five
			// route values.
			showDialog(R.id.DIALOG_DOWNLOADING_ROUTE);
			new RouteRefreshTask(this).execute((Object[]) routeArgs());
		} else if (id == R.id.menu_verify_route) {
			showDialog(R.id.DIALOG_VERIFYING_ROUTE);
			new RouteVerifyTask(this).execute((Object[]) routeArgs());
		} else if (id == R.id.menu_show_durations) {
			showDurations = !showDurations;
			if (routeAdapter != null) {
				routeAdapter.notifyDataSetChanged();
			}
		} else {
			// Unhandled menu entries go to the superclass, whose result is returned.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Unknown ids give null. ProgressDialog.show also displays the dialog at once.
		Dialog dialog = null;
		if (id == R.id.DIALOG_DOWNLOADING_ROUTE) {
			dialog = ProgressDialog.show(this, "", getString(R.string.message_fetching_route), false);
		} else if (id == R.id.DIALOG_VERIFYING_ROUTE) {
			dialog = ProgressDialog.show(this, "", getString(R.string.message_verifying_route), false);
		} else if (id == R.id.DIALOG_CONNECTION_PROBLEM) {
			dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.title_warning)
				.setMessage(R.string.message_no_internet)
				.setPositiveButton(R.string.option_check_settings, new RouteWirelessSettingsListener(this))
				.setNegativeButton(R.string.option_cancel, null)
				.create();
		}
		return dialog;
	}

	/**
	 * Opens the departures of the tapped stop, at the picked time if one was chosen.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		Intent intent = new Intent(getApplicationContext(), DeparturesListViewer.class);
		// Column 0 is the stop id; Desc1 and Desc2 hold the stop's name and street.
		intent.putExtra("eu.evteza.STOP_ID", c.getInt(0));
		intent.putExtra("eu.evteza.STOP_NAME", c.getString(c.getColumnIndex("Desc1")));
		intent.putExtra("eu.evteza.STOP_STREET", c.getString(c.getColumnIndex("Desc2")));
		// The picked time is used for one launch only.
		if (dateString != null) {
			intent.putExtra("eu.evteza.DATESTR", dateString);
			dateString = null;
		}
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		String type = c.getString(c.getColumnIndex("Type"));
		String name = c.getString(c.getColumnIndex("Desc1"));
		// Types starting with 'L' get the pin choices and all others the stop choices; an empty
		// type would throw at charAt.
		new AlertDialog.Builder(this)
			.setTitle(name)
			.setItems(getResources().getStringArray(type.charAt(0) == 'L' ? R.array.pinDetailChoices : R.array.stopDetailChoices),
				new StopMenuClickListener(this, type, parent, view, position, id,
					StopListViewer.bearingIndex(c.getString(c.getColumnIndex("Bearing"))), c.getInt(c.getColumnIndex("LatE6")), c.getInt(c.getColumnIndex("LngE6")),
					c.getInt(0), name, c.getString(c.getColumnIndex("Desc2"))))
			.show();
		return true;
	}

	@Override
	public final void onTimeChanged(Time time, int requestCode) {
		// Without pickerTime the picked time is ignored.
		if (pickerTime != null) {
			pickerTime.set(time);
			// format3339(false) keeps the time of day, not just the date.
			dateString = pickerTime.format3339(false);
			if (selectedAdapterView != null && selectedPosition >= 0) {
				// The replayed tap passes a null view and id 0; onItemClick uses neither.
				onItemClick(selectedAdapterView, null, selectedPosition, 0);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (routeCursor != null) {
			routeCursor.close();
		}
		// Dated routes left from earlier departures are purged when the list is closed.
		if (isFinishing()) {
			new RouteDeleteTask(this).execute((Object[]) routeArgs());
		}
	}
}
