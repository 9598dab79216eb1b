/*
 * Shows the legs of one itinerary, read from StopDatabase by the row ID in the launching intent,
 * in a list backed by an ItineraryAdapter. Tapping a leg opens DeparturesListViewer for its
 * from-stop when that stop's type and Means value allow it; otherwise a toast is shown. The
 * options menu either clears the itinerary's leg notes and requeries the cursor, or opens
 * MapManager for the same itinerary. The cursor is opened in onCreate and closed in onDestroy.
 */
package eu.evteza.busscoutny;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Implements a list view to display the legs of a journey. */
public class ItineraryViewer extends ActionBarActivity implements
		AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener {

	public final String logTag = "ItineraryViewer";

	LinearLayout.LayoutParams itemLayoutParams;
	private Cursor cursor;
	protected static final HashMap cache = new TransportIconMap();

	/**
	 * Set once in onCreate and reused by both menu actions, so they address the same itinerary.
	 */
	private long itineraryId; // row ID of itinerary

	public ItineraryViewer() {
		itemLayoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0.1F);
		cursor = null;
		loaded = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.itin_viewer_menu, menu);
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean okay = true;
		int id = item.getItemId();
		if (id == R.id.menu_delete_notes) {
			StopDatabase.getInstance(getApplicationContext());
			StopDatabase.clearLegNotes(itineraryId);
			// Requery so the list shows the legs without their cleared notes.
			cursor.requery();
		} else if (id == R.id.menu_launch_map) {
			// Copies the launching intent so its extras travel on to the map, then retargets it
			// and sets the itinerary ID explicitly.
			Intent newIntent = new Intent(getIntent());
			newIntent.setClass(getApplicationContext(), MapManager.class);
			newIntent.setAction("ACTION_JRNY");
			newIntent.putExtra("eu.evteza.ITINERARY", itineraryId);
			startActivity(newIntent);
			
		} else {
			okay = false;
		}
		
		return okay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stop_list_layout);

		Intent i = getIntent();

		// read the row ID of the itinerary
		itineraryId = i.getLongExtra("eu.evteza.ITINERARY", 0);

		try {
			StopDatabase.getInstance(getApplicationContext());
			cursor = StopDatabase.getLegCursor(itineraryId);
		} catch (Exception e) {
			// A failed lookup leaves cursor null, and the adapter is still built with it.
			Log.d(logTag, String.valueOf(e.getMessage()));
		}

		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(this);

		ItineraryAdapter itineraryAdapter = new ItineraryAdapter(this, this, cursor);
		lv.setAdapter(itineraryAdapter);
	}	
	
	@Override
	public void onItemClick(AdapterView list, View v, int position, long id) {

		int disposition;
		String stopType;
		boolean loadDepartures;
		String stopAtco;
		
		Cursor cs = (Cursor)
			(list.getAdapter().getItem(position));

		stopType = cs.getString(cs.getColumnIndex("fType"));
		
		// Departures are offered only for standard stop types whose Means value is below 97. For
		// example, Means 96 loads departures, while Means 97 or any non-standard type gives the
		// toast.
		if (StopOverlayItem.standardTypes.contains(stopType)) {
			disposition = cs.getInt(cs.getColumnIndex("Means"));
			if (disposition < 97) {
				loadDepartures = true;
			} else {
				loadDepartures = false;
			}
		} else {
			loadDepartures = false;
		}

		if (loadDepartures) {
			Intent i = new Intent(ItineraryViewer.this, DeparturesListViewer.class);

			i.putExtra("eu.evteza.STOP_ID", cs.getInt(cs.getColumnIndex("frowid")));
			i.putExtra("eu.evteza.STOP_NAME", cs.getString(cs.getColumnIndex("fDesc1")));
			i.putExtra("eu.evteza.STOP_STREET", cs.getString(cs.getColumnIndex("fDesc2")));
			i.putExtra("eu.evteza.STOP_TYPE", stopType);
			// For GRLS stops the to-stop's tAtco is passed as a filter, but only when it starts
			// with 910.
			if (stopType.equals("GRLS")) {
				stopAtco = cs.getString(cs.getColumnIndex("tAtco"));
				if ((stopAtco != null) && stopAtco.startsWith("910")) {
					i.putExtra("eu.evteza.FILTER", cs.getString(cs.getColumnIndex("tAtco")));
				}
			}

			startActivity(i);
		} else {
			Toast.makeText(ItineraryViewer.this, R.string.text_departures_not_available, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		
		onItemClick(parent, v, Long.valueOf(id).intValue(), id);
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
			long id) {

		// Returning true marks every group click as handled, so the default expand and collapse
		// handling does not run.
		return true;
	}


    @Override
    public void onDestroy() {
        super.onDestroy();
        
		// Detach the listener before closing the cursor the adapter reads from.
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(null);
		
		if (cursor != null) cursor.close();
	}	  

	private boolean loaded;
}
