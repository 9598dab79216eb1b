/*
 * Lists saved journeys from StopDatabase through a JourneyListAdapter and opens JourneyPlanViewer
 * for the tapped one. The options menu opens preferences, a new journey or the stops map, clears
 * all itineraries and reloads the list, or shows a multi-choice delete dialog. That dialog builds
 * journeyLabels and checkedItems from the current cursor in cursor order, and hands this activity
 * to its confirm, cancel and choice listeners. deleteCheckedJourneys then walks a cursor in the
 * same order, so a check index and a row position match.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

public class JourneyListViewer extends ActionBarActivity implements AdapterView.OnItemClickListener {

	protected Cursor cursor = null;
	CursorAdapter adapter = null;
	String [] journeyLabels = null;
	boolean[] checkedItems = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.jp_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean okay = true;
		
		int id = item.getItemId();
		if (id == R.id.menu_launch_preferences) {
			Intent i;
			i = new Intent(getApplicationContext(), Preferences.class);
			startActivity(i);
		} else if (id == R.id.menu_clear) {
			try {
				StopDatabase.getInstance(getApplicationContext());
				StopDatabase.clearItineraries();
				StopDatabase.getInstance(getApplicationContext());
				// A fresh cursor is fetched after clearing, and changeCursor swaps it in and
				// closes the previous one. Any failure here is ignored.
				cursor = StopDatabase.getJourneys();
				adapter.changeCursor(cursor);
			} catch (Exception e) {}
		} else if (id == R.id.menu_delete) {
			showDeleteDialog();
		} else if (id == R.id.menu_new) {
			Intent newIntent = new Intent(getIntent());
			newIntent.setClass(getApplicationContext(), JourneyPlanViewer.class);
			newIntent.setAction("ACTION_NEW");
			startActivity(newIntent);
		} else if (id == R.id.menu_launch_map) {
			Intent newIntent = new Intent(getIntent());
			newIntent.setClass(getApplicationContext(), MapManager.class);
			newIntent.setAction("ACTION_STOPS");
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

		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener (this);

		adapter = new JourneyListAdapter(this);
		lv.setAdapter(adapter);
		try {
			StopDatabase.getInstance(getApplicationContext());
			cursor = StopDatabase.getJourneys();
			adapter.changeCursor(cursor);
			lv.invalidate();
		} catch (Exception e) {
			Log.d("JourneyListViewer", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Expects cBoxStates to hold at least one entry per cursor row, with index i matching row i.
	 * With states {false, true} on two rows, only the second row's _id is deleted. The list itself
	 * is not refreshed here.
	 */
	public final void deleteCheckedJourneys (Cursor cs, boolean[] cBoxStates) {

		int i = 0;
		int rowId;

		// Rewind to before the first row so the loop starts at row 0, whatever position the dialog
		// or list left the cursor at.
		cs.moveToPosition(-1);
		while (cs.moveToNext()) {
			if (cBoxStates[i]) {
				rowId = cs.getInt(cs.getColumnIndex("_id"));
				StopDatabase.getInstance(getApplicationContext());
				StopDatabase.deleteItinerary((long) rowId);
			}
			i++;
		}
	}

	@Override
	public void onItemClick(AdapterView list, View v, int position, long id) {

		long rowId;
		Cursor cs = (Cursor)
			(list.getAdapter().getItem(position));
		// Column 0 of the journey cursor is taken as its row ID.
		rowId = cs.getLong(0);


		Intent intent = new Intent (this.getApplicationContext(), JourneyPlanViewer.class);
		intent.setAction("ACTION_NEW");
		intent.putExtra("eu.evteza.JOURNEY_ID", rowId);

		startActivity(intent);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cursor != null) cursor.close();
	}


	private void showDeleteDialog() {

		Resources rsr = this.getResources();
		
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this)
			.setTitle(R.string.text_select_journeys)
			.setCancelable(true);

		builder.setPositiveButton(R.string.menu_delete,
				new JourneyListConfirmListener (this));
		builder.setNegativeButton(R.string.option_cancel,
				new JourneyListCancelListener (this));

		// Both arrays are sized from the current row count. Three journeys give three labels, all
		// unchecked, since a new boolean array starts false.
		journeyLabels = new String[cursor.getCount()];
		checkedItems = new boolean[journeyLabels.length];

		for (int i = 0; i < journeyLabels.length; i++) {
			cursor.moveToPosition(i);
			// Each label reads as the from description, the localized to word, and the to
			// description.
			journeyLabels[i] = cursor.getString(cursor.getColumnIndex("fDesc1"))
				+ " " + rsr.getString(R.string.text_to) + " " +
				cursor.getString(cursor.getColumnIndex("tDesc1"));
			
		}

		builder.setMultiChoiceItems(journeyLabels, checkedItems,
				new JourneyListChoiceListener(this));

		builder.show();

	}
} // end of class
