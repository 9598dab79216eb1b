package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Iterator;

/**
* The Class StopListViewer.
* This activity shows a list of stops.
*/
public abstract class StopListViewer 
	extends ActionBarActivity 
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TimeChangeListener {
	
	/** The cursor. */
	protected Cursor cursor = null;
	
	/** The adapter. */
	CursorAdapter adapter = null;
	
	/** The stop names. */
	String[] stopNames = null;
	
	/** The selected stops. */
	boolean[] selectedStops = null;
	
	/** The date time. */
	Time dateTime = null;
	
	/** The list view. */
	AdapterView listView = null;
	
	/** The selected position. */
	int selectedPosition = -1;	
	
	/** The date string. */
	String dateString = null;
	
	/**
	 * Instantiates a new stop list viewer.
	 */
	public StopListViewer() {}
	
	@Override
	protected void onCreate(Bundle icicle) {
		int launchChoice = 0;
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String str = String.valueOf(launchChoice);
		// The "fontSet" preference is stored as a string. A missing or non-numeric value leaves
		// launchChoice at 0, the default theme.
		try {
			launchChoice = Integer.parseInt(mPrefs.getString("fontSet", str));
		}
		catch (Exception f) {
			Log.d("StopListViewer", "Invalid launch choice string in xml?");
		}
		
		// setTheme only takes effect before super.onCreate and setContentView build the views, so
		// the font theme is chosen first. Any value other than 1 or 2 keeps the default theme.
		switch (launchChoice) {
		case 0:	// Default
			break;
		case 1: // Medium font
			setTheme(R.style.AppTheme_Med);
			break;
		case 2: // Large Font
			setTheme(R.style.AppTheme_Large);
			break;
		}
				
	    super.onCreate(icicle);
	    
	    setContentView(R.layout.stop_list_layout);
	    
	    ListView lv = (ListView) findViewById(android.R.id.list);
	    
	    lv.setOnItemClickListener(this);
	    lv.setOnItemLongClickListener(this);
	    lv.setDivider(null);
	    lv.setSelector(R.drawable.list_selector_background);
	    
  	    // The adapter is attached before the query runs, so a failing queryStops still leaves an
  	    // empty list with an adapter in place.
  	    adapter = new StopListAdapter(this, this);
	    
	    lv.setAdapter(adapter);
	    
	    // A failure here is only logged. The list stays empty and the title keeps its original
	    // text.
	    try {
	    	cursor = queryStops();
	    	adapter.changeCursor(cursor);
	    	int scount = cursor.getCount();
	    	// The plural form is picked from the row count, and the current title is passed in as
	    	// a format argument.
	    	setTitle(this.getResources().getQuantityString(R.plurals.stops_list_message, scount, this.getTitle()));
	    }
	    catch (Exception e) {
	    	Log.d("StopListViewer", String.valueOf(e.getMessage()));
	    }

	    Intent intent = getIntent();
	    String action = intent.getAction();
	    // In shortcut mode this title replaces the stop-count title set above.
	    if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
	    	Toast.makeText(this, "Choose a stop for your shortcut", Toast.LENGTH_LONG).show();
	    	setTitle(R.string.title_choose_for_shortcut);
	    }

	    return;
	}
	
	/**
	 * Query stops.
	 *
	 * @return the cursor
	 */
	public abstract Cursor queryStops();
	
	/**
	 * Gets the favourite type.
	 *
	 * @return the favourite type
	 */
	public abstract String getFavouriteType();
	
	/**
	 * Reload cursor.
	 */
	protected final void reloadCursor() {
		// Failures are swallowed, so the adapter keeps showing the previous cursor. changeCursor
		// closes the cursor it replaces.
		try {
			cursor = queryStops();
			adapter.changeCursor(cursor);
		}
		catch (Exception e) {
			
		}
	}
	
	/**
	 * Deletes the checked favourites and updates the widget if any were deleted.
	 *
	 * @param cursor the cursor
	 * @param boolList the bool list
	 */
	public final void saveFavourites(Cursor cursor, boolean[] boolList) {
		// boolList is indexed by cursor row, so it needs at least as many entries as the cursor
		// has rows, in the same order. The widget is told to update once, and only when at least
		// one row was deleted.
		int i = 0;
		int changed = 0;
		// Rewind so the loop starts at row 0 whatever position the cursor was left at.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			if (boolList[i]) {
				int stopid = cursor.getInt(0);
				// Delete
				StopDatabase.getInstance(getApplicationContext());
				StopDatabase.deleteStopFromTable(getFavouriteType(), stopid);
				changed = 1;
			}
			i++;
		}
		if (changed != 0)
			sendWidgetUpdate(this);
	}

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
    	// getItem returns the adapter's cursor moved to this row. Every column is read now, before
    	// anything moves it again.
    	Cursor item = (Cursor)parent.getAdapter().getItem(position);
    	
    	final int dbStopId = item.getInt(item.getColumnIndex("_id"));
    	final String atco = item.getString(item.getColumnIndex("Atco"));
    	final String stopName = item.getString(item.getColumnIndex("Desc1"));
    	final String stopColumn = item.getString(item.getColumnIndex("Type"));
    	final int lat = item.getInt(item.getColumnIndex("LatE6"));
    	final int lon = item.getInt(item.getColumnIndex("LngE6"));
    	final int bearing = bearingIndex(item.getString(item.getColumnIndex("Bearing")));
    	
		// A Type starting with 'L' selects the pin menu. An empty Type throws here.
		boolean isPinCode = stopColumn.charAt(0) == 'L';

    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
        .setTitle(stopName)
        .setItems(this.getResources().getStringArray(isPinCode ? R.array.pinSelectChoices : R.array.stopSelectChoices),
        		new StopItemMenuListener(this, stopColumn, parent, view, position, id, bearing, lat, lon,
        				dbStopId, item, atco, stopName));
    	dialogBuilder.show();
    	return true;
    }
    
    /**
     * Send widget update intent
     */    
    public static void sendWidgetUpdate(Context context) {
		// Notify the app widget to update itself
		Intent intent = new Intent(context.getPackageName());
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		context.sendBroadcast(intent);
    }

	/**
	 * Takes the time picked in the time picker.
	 *
	 * @param time the time
	 * @param y unused
	 */
	@Override
	public final void onTimeChanged(Time time, int y) {
    	
    	// Nothing happens until dateTime has been created. If a row was already selected, the
    	// click is replayed so departures open for the chosen time.
    	if (dateTime != null) {
    		dateTime.set(time);
    		dateString = dateTime.format3339(false);

    		if ((listView != null) && (selectedPosition >= 0)) {
    			dateString = dateTime.format3339(false);
        		onItemClick(listView, null, selectedPosition, 0);
    		}
    	}
    	    	
    	return;
    }


   /**
    * On item click.
    *
    * @param parent the parent
    * @param view the view
    * @param position the position
    * @param id the id
	*/
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
    	Cursor item = (Cursor)parent.getAdapter().getItem(position);
    	int stopNumber = item.getInt(0);
		String action = this.getIntent().getAction();
		
		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
		    	// Get the icon that makes you go to the departures list page
				Intent.ShortcutIconResource iconResource;
				iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launch_fav);
				Intent shortcutToStart = new Intent();

				Intent launchIntent = new Intent(this, DeparturesListViewer.class);
				launchIntent.putExtra("eu.evteza.STOP_ID", stopNumber);

				shortcutToStart.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
				shortcutToStart.putExtra(Intent.EXTRA_SHORTCUT_NAME, 
						item.getString(item.getColumnIndex("Desc1")));
				
				shortcutToStart.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		        setResult(RESULT_OK, shortcutToStart);
		        
		        finish();
		}
		else if ("ACTION_CHOOSE".equals(action)) {
	        Intent shortcutToStart = new Intent();
	        shortcutToStart.putExtra("eu.evteza.STOP_ID", stopNumber);
	        setResult(RESULT_OK, shortcutToStart);
	
	        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        SharedPreferences.Editor mPEdit = mPrefs.edit();
	        // The stop is saved as a long. commit writes synchronously, before finish.
	        mPEdit.putLong("selStop", stopNumber);
	        mPEdit.commit();
	        
	        finish();
		}
		else {
			
			boolean isGroupStop = false;
			Iterator iter = StopOverlayItem.groupTypes.iterator();
			while (iter.hasNext()) {
				String gt = (String) iter.next(); 
				// Type is read from the field cursor. The adapter holds that same cursor, and
				// getItem has just moved it to this row.
				if (gt.equals(cursor.getString(cursor.getColumnIndex("Type")))) {
					isGroupStop = true;
					break;
				}
			}
			
			if (isGroupStop) {
				Cursor groupCursor = null; 
				try {		
					StopDatabase.getInstance(this.getApplicationContext());
					groupCursor = StopDatabase.getStopsByParent(stopNumber);
					int choices = groupCursor.getCount();
					// 0 children opens the group stop itself, 1 child opens that child directly,
					// and more shows a chooser. The chooser and its listeners receive groupCursor,
					// so on that path it stays open here.
					switch (choices) {
					case 0:
						startDepartures(stopNumber, item.getString(1), item.getString(2));
						groupCursor.close();
						break;
					case 1:
						groupCursor.moveToPosition(0);
						startDepartures(groupCursor.getInt(0), groupCursor.getString(1), groupCursor.getString(2));
						groupCursor.close();
						break;
					default:
			    		Dialog choiceDialog = new AlertDialog.Builder(this)
		    			.setAdapter( 
				    		new StopCursorAdapter(this, groupCursor),
				    		new StopChoiceListener(this, groupCursor)
				    	).create();
	
			    		choiceDialog.setOnDismissListener(new StopChoiceCursorCloseListener(this, groupCursor));
			    	    
			    		choiceDialog.show();
			    	    
					}
					
				}
				catch (Exception e) {
					Log.d("StopListViewer", String.valueOf(e.getMessage()));
				}
			}
			else {
				startDepartures(stopNumber, item.getString(1), item.getString(2));
			}
		}
	}
    
    /**
     * Start departures.
     *
     * @param stopNumber the stop number
     * @param stopName the stop name
     * @param stopStreet the stop street
     */
    final void startDepartures(int stopNumber, String stopName, String stopStreet) {
		Intent intent = new Intent(getApplicationContext(), DeparturesListViewer.class);
		intent.putExtra("eu.evteza.STOP_ID", stopNumber);
		intent.putExtra("eu.evteza.STOP_NAME", stopName);
		intent.putExtra("eu.evteza.STOP_STREET", stopStreet);
		// The chosen date is used for one launch only. It is then cleared, so later taps show
		// current departures.
		if (dateString != null) {
			intent.putExtra("eu.evteza.DATESTR", dateString);
			dateString = null;
		}
		startActivity(intent);
	}
	
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// The list is cast to SortableListView, so the layout must use that class. The last cursor
    	// is closed here.
    	ListView lv = (ListView) findViewById(android.R.id.list);
    	if (lv != null) {
    	    ((SortableListView)lv).setOnItemClickListener(null);
    	    ((SortableListView)lv).setOnItemLongClickListener(null);
    	}
  	    
  	    if (cursor != null) {
	    	cursor.close();
	    }
    }
	
	/**
	 * Show delete favourites dialog.
	 */
	protected final void showDeleteFavouritesDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Select favourites to delete").setCancelable(true);
		
		 // Add the buttons
		 builder.setPositiveButton("Delete", new StopListSaveListener(this));
        
		 builder.setNegativeButton("Cancel", new CancelClickListener(this));
		 
		 // Both arrays are sized from the current cursor. Index i of stopNames and selectedStops
		 // matches cursor row i, and the loop leaves the cursor on the last row.
		 stopNames = new String[cursor.getCount()];
		 selectedStops = new boolean[stopNames.length];
		 for (int i = 0; i < stopNames.length; i += 1) {
			cursor.moveToPosition(i);
			stopNames[i] = cursor.getString(cursor.getColumnIndex("Desc1"));		 
		 }
		 
		 builder.setMultiChoiceItems(stopNames, selectedStops, new StopSelectionListener(this));
		 
		 builder.show();	
	}


	/** The index 0-7 of a bearing letter code (N, NE, ... NW) in StopOverlayItem's codes; any other value gives 0. */
	static int bearingIndex(String code) {
		Integer index = (Integer) StopOverlayItem.bearingCodes.get(code);
		return index != null ? index.intValue() : 0;
	}
}
