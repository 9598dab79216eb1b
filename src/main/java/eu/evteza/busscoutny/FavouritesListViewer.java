/*
 * Favourite-stops list that also adds favourites from VIEW intents, address searches, a map
 * chooser and the device location. loadFromUri picks the route from the URI's last path segment.
 * The location route registers with every enabled provider and keeps the best fix in lastLocation.
 * It ends through onComplete in one of three ways: a good fix, a DelayedCallbackTask, or the
 * progress dialog. searchNearbyStops then stores the fix as a favourite with a placeholder address
 * and starts a reverse geocode. Dialogs are built by id in onCreateDialog, and the old-fix text is
 * refreshed in onPrepareDialog.
 */
package eu.evteza.busscoutny;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.Iterator;

public class FavouritesListViewer extends StopListViewer implements LocationListener, CompletionCallback {

	/**
	 * Projection for favourite-stop queries. The rowid is aliased to _id, as cursor adapters
	 * require, and SELECTED is a constant 0 column.
	 */
	static final String[] STOP_COLUMNS = {"Stops.rowid AS _id", "Desc1", "Desc2", "Type", "Bearing", "Sequence", "0 AS SELECTED",
			"LatE6", "LngE6", "Lines", "Ind", "Atco", "Parent"};

	@Override
	public final String getFavouriteType() {
    	return "FavStops2";
    }
	
	@Override
	public final Cursor queryStops() { // Queries the StopDatabase for favourite stops
		// The returned instance is discarded. Throughout this class the call is made before any
		// static StopDatabase method.
		StopDatabase.getInstance(getApplicationContext());
		// The boolean argument is false only when the activity was launched with
		// ACTION_CREATE_SHORTCUT, and true for any other action.
		return StopDatabase.getFavStopsCursor(STOP_COLUMNS, 0, !Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction()));
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fav_menu, menu);
        return super.onCreateOptionsMenu(menu);    	
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
    	boolean result = true;
        int itemID = item.getItemId();
        if (itemID == R.id.menu_launch_preferences) {
            Intent preferencesIntent = new Intent( getApplicationContext(), Preferences.class);
        	startActivity(preferencesIntent);
        } else if (itemID == R.id.menu_launch_map) {
            Intent mapIntent = new Intent( getApplicationContext(), MapManager.class );
            mapIntent.setAction("ACTION_STOPS");
            startActivity(mapIntent);
        } else if (itemID == R.id.menu_launch_history) {
            Intent historyIntent = new Intent( getApplicationContext(), RecentStopsViewer.class );
	        startActivity(historyIntent);
        } else if (itemID == R.id.menu_locationSearch) {
         	onSearchRequested();
        } else if (itemID == R.id.menu_clear) {
            // Dialog 1 is the clear-all confirmation built in onCreateDialog.
            showDialog(1);
        } else if (itemID == R.id.menu_delete) {
        	showDeleteFavouritesDialog();
        } else {
            // An unrecognised item returns false, so the framework can keep handling it.
            result = false;
        }
        return result;
    }
    
    /**
     * These drag-reorder and drop-remove listeners for the sortable list are attached in onCreate
     * and detached in onDestroy.
     */
    private OnItemMovedListener sortMoveListener = new FavouritesReorderListener(this);
    private OnItemSelectedListener sortDropListener = new FavouriteRemoveListener(this);
    /**
     * Set by requestLocation when GPS is among the enabled providers. In that case
     * onLocationChanged needs a tighter fix before it stops the search early.
     */
    private boolean gpsAvailable = false;


    @Override
    public Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	if (id == 1) {
    		dialog = new AlertDialog.Builder(this)
    		.setIcon(android.R.drawable.ic_dialog_alert)
    		.setTitle(R.string.title_warning)
    		.setMessage(R.string.message_confirm_delete_fav)
    		.setPositiveButton(R.string.option_yes, new ClearFavouritesListener(this))
    		.setNegativeButton(R.string.option_cancel, null)	
    		.create();
    	} else  if (id == R.id.DIALOG_CLEARING) {
    		// Indeterminate, cancelable progress dialog with no title.
    		dialog = ProgressDialog.show(this, "", getResources().getString(R.string.message_clearing), true, true);
    	} else if (id == R.id.DIALOG_SEARHCING_FOR_ADDRESS) {
    		dialog = ProgressDialog.show(this, "", getResources().getString(R.string.message_searching_for_address), true, true);
    	} else if (id == R.id.DIALOG_NO_LOCATION) {
    		dialog = new AlertDialog.Builder(this)
    		.setIcon(android.R.drawable.ic_dialog_alert)
    		.setTitle(R.string.title_warning)
    		.setMessage(R.string.message_no_location)
    		.setPositiveButton(R.string.option_check_settings, new LocationSettingsClickListener(this))
    		.setNegativeButton(R.string.option_cancel, null)	
    		.create();
    	} else if (id == R.id.DIALOG_OLD_LOCATION) {
    		// The age text stays empty when there is no fix.
    		String ageString = "";
    		if (lastLocation != null) {
    			int age = (int)((System.currentTimeMillis() - lastLocation.getTime()) / 1000);
    			// Ages of 120 seconds or more are shown in whole minutes: 185 s gives "3 mins",
    			// while 119 s stays "119 secs".
    			if (age > 119) {
    				ageString = age / 60 + " mins";
    			}
    			else {
    				ageString = age + " secs";
    			}
    		}
    		dialog = new AlertDialog.Builder(this)
    		.setIcon(android.R.drawable.ic_dialog_alert)
    		.setTitle(R.string.title_warning)
    		.setMessage(lastLocation != null && lastLocation.hasAccuracy() ?
    				String.format(getResources().getString(R.string.message_old_location_acc), ageString, (int)lastLocation.getAccuracy()) : String.format(getResources().getString(R.string.message_old_location), ageString))
    		.setPositiveButton(R.string.option_yes, new RetryClickListener(this))
    		.setNeutralButton(R.string.option_check_settings, new LocationSettingsDialogListener(this))
    		.setNegativeButton(R.string.option_cancel, null)	
    		.create();    		
    	} else if (id == R.id.DIALOG_SEARCHING_FOR_LOCATION) {
    		(progressDialog = new ProgressDialog(this)).setIndeterminate(true);
    		progressDialog.setMessage(getResources().getString(R.string.message_searching_for_location));
    		// This single button is the positive button, which onLocationChanged relabels as
    		// accept once a usable fix arrives.
    		progressDialog.setButton(getResources().getString(R.string.option_cancel), new CancelLocationSearchClickListener(this));
    		progressDialog.setCancelable(true);
    		progressDialog.setOnCancelListener(new CancelLocationSearchCancelListener(this));
    		dialog = progressDialog;
    	} else {
    		// Any unknown id gets a generic warning with only a cancel button.
    		dialog = new AlertDialog.Builder(this)
    		.setTitle(R.string.title_warning)
    		.setMessage(R.string.message_unknown)
    		.setNegativeButton(R.string.option_cancel, null)	
    		.create();    
    	}
    
		return dialog;
    }
    
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
    	// Managed dialogs are built once and reused, so the fix age is recomputed here on every
    	// show. With no fix, the message built in onCreateDialog stays.
    	if (id == R.id.DIALOG_OLD_LOCATION && lastLocation != null) {
    		int age = (int)((System.currentTimeMillis() - lastLocation.getTime()) / 1000);
    		String message;
    		if (lastLocation.hasAccuracy()) {
    			message = String.format(getResources().getString(R.string.message_old_location_acc),
    					age > 119 ? age / 60 + " mins" : age + " secs",
    					(int)lastLocation.getAccuracy());
    		}
    		else {
    			message =  String.format(getResources().getString(R.string.message_old_location),
    					age > 119 ? age / 60 + " mins" : age + " secs");
    		}
    		((AlertDialog)dialog).setMessage(message);
    	}
    }
    
    ProgressDialog progressDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list must be a SortableListView, or these casts throw ClassCastException.
        ListView activityList = (ListView)findViewById(android.R.id.list);
        ((SortableListView)activityList).setItemMovedListener(sortMoveListener);
        ((SortableListView)activityList).setItemSelectedListener(sortDropListener);
    }
    
    @Override
    public void onDestroy() {
    	ListView activityList = (ListView)findViewById(android.R.id.list);
   		// The listeners are cleared before destruction. The null check covers the case where the
   		// list view is not found.
   		if (activityList != null) {
   			((SortableListView)activityList).setItemMovedListener((OnItemMovedListener)null);
   			((SortableListView)activityList).setItemSelectedListener((OnItemSelectedListener)null);
   		}      		
        super.onDestroy();
    }
    
    @Override
    public void onNewIntent(Intent newIntent) {
    	// VIEW adds a favourite through loadFromUri. SEARCH runs a geocoder lookup on the typed
    	// query.
    	if (Intent.ACTION_VIEW.equals(newIntent.getAction())) {
    		loadFromUri(newIntent.getData());
    	}
		else if (Intent.ACTION_SEARCH.equals(newIntent.getAction())) {
			String query = newIntent.getStringExtra(SearchManager.QUERY);
			
		  	// Suggestions come from the app's own search authority, capped at 50 rows.
		  	Uri searchURI = Uri.parse("content://" + getString(R.string.search_authority) + "/fv/search_suggest_query?limit=50");
		  	showDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
		  	new GeocoderSearchTask(this, searchURI, query).execute();
		}       
    }
    
    Location lastLocation;
    DelayedCallbackTask locationSearchTask;
    
    @Override
    public boolean onSearchRequested() {
		SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		
		// Opens search with a single space as the selected initial query, no app data and a local,
		// not global, search.
		searchManager.startSearch(" ", true, getComponentName(), null, false);

		return true;    	
    }
    
    /**
     * Routes on the URI's last path segment. "I" uses the device location and "M" opens the map to
     * choose a stop. "R" or "S" plus a number adds that stop directly, so "S1234" adds stop 1234.
     * Anything else is queried as a content URI for a geocoded place. The segment must not be
     * null.
     */
    void loadFromUri(Uri geoURI) {
    	String geoText = geoURI.getLastPathSegment();
    	if (geoText.equals("I")) {
    		// Get a last location fix of a suitable age
      		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        	lastLocation = LocationOverlay.getBestLastLocation(locationManager);
        	// A cached fix from the last 60 seconds is used directly. A missing or older fix
        	// starts a fresh location request.
        	if (lastLocation == null) { // There are no last known locations
        		requestLocation(locationManager);
        	}
        	else if (lastLocation.getTime() < (System.currentTimeMillis() - 60000)) { // fix is too old
        		requestLocation(locationManager);
        	}
        	else {
        		searchNearbyStops(lastLocation);
        	}
    	}
    	else if (geoText.equals("M")) {
    		Intent intentToStart = new Intent(getApplicationContext(), MapManager.class);
            intentToStart.setAction("ACTION_CHOOSE");
			// The chosen stop comes back in onActivityResult under request code 0.
			startActivityForResult(intentToStart, 0);
    	}
		else if (geoText.startsWith("R", 0) || geoText.startsWith("S", 0)) {
    		StopDatabase.getInstance(getApplicationContext());
    		try {
    			// A non-numeric suffix is swallowed and no stop is added, but the list is still
    			// reloaded.
    			int stopID = Integer.valueOf(geoText.substring(1)).intValue();
    			StopDatabase.addFavStop(stopID);
    		}
    		catch (Exception e) {
    			
    		}
    		reloadCursor();
    	}
    	else {
    		Cursor cursor = getContentResolver().query(geoURI, null, null, null, null);
    		// Only the first row is used, and an empty result adds nothing.
    		if (cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			int latE6 = cursor.getInt(cursor.getColumnIndex("LATITUDE"));
    			// Rows whose latitude equals 999000000 are skipped and add nothing.
    			if (latE6 != 999000000) {
	        		int lngE6 = cursor.getInt( cursor.getColumnIndex("LONGITUDE"));
	        		String desc1 = cursor.getString(cursor.getColumnIndex("suggest_text_1"));
	        		String desc2 = cursor.getString(cursor.getColumnIndex("suggest_text_2"));
	    			// The key is "L1" followed by the two E6 values. For example, 51500000 and
	    			// -500000 give "L151500000-500000". searchNearbyStops builds its key the same
	    			// way.
	    			String key = "L1" + latE6 + lngE6;
	           		try {
	             		StopDatabase.getInstance(getApplicationContext());
	             		StopDatabase.getInstance(this);
	           			// Any failure while inserting or adding the favourite is swallowed, and
	           			// the list reloads regardless.
	           			int rowID = StopDatabase.insertStop(key, desc1, desc2, latE6, lngE6, "F", "L1", "", null, null, true);
	           			StopDatabase.addFavStop(rowID);
	           		}
	           		catch (Exception e) {
	           			
	           		}
    			}
    		}
    		cursor.close();
    		reloadCursor();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == Activity.RESULT_OK) {
    		// Request 0 is the map chooser. A stop id of 0 or more becomes a favourite. A missing
    		// id, or a chooser that did not return RESULT_OK, falls back to the search UI.
    		switch (requestCode) {
    		case 0:
    			int stopID = data.getIntExtra("eu.evteza.STOP_ID", -1);
    			if (stopID >= 0) {
    				try {
	    				StopDatabase.getInstance(this);
	    				StopDatabase.addFavStop(stopID);
	    				reloadCursor();
    				}
    				catch (Exception e) {}
    			}
    			else {
        			onSearchRequested();    				
    			}
    			break;
    		default:
    			break;
    		}    		
    	}
    	else {
    		switch (requestCode) {
    		case 0:
    			onSearchRequested();
    			break;
    		default:
    			break;
    		}
    	}
    }
    
    /**
     * Shows the searching dialog and registers this listener with each enabled provider, asking
     * for updates at any interval or distance. It also records whether GPS is one of the
     * providers.
     */
    private void requestLocation(LocationManager locationManager) {
    	Iterator<String> providers;
    	String provider = null;
    	int count = 0;
    	showDialog(R.id.DIALOG_SEARCHING_FOR_LOCATION);      		
    	gpsAvailable = false;
    	for (providers = locationManager.getProviders(true).iterator(); providers.hasNext();) {
    		provider = providers.next();
    		locationManager.requestLocationUpdates(provider, 0L, 0f, this);
    		if (provider.equals(LocationManager.GPS_PROVIDER)) {
    			gpsAvailable = true;
    		}    		
    		count++;
    	}
    	// With no providers, or only the passive one, there is nothing to wait for. onComplete
    	// ends the search at once, and it also removes the passive registration.
    	if (count == 0 || (count == 1 && provider.equals(LocationManager.PASSIVE_PROVIDER))) {
    		onComplete(); // No location providers available
    		return;
    	}
    	locationSearchTask = new DelayedCallbackTask();
    	// With this set as its completion callback, the task can end the search through
    	// onComplete. A good fix cancels it first in onLocationChanged.
    	locationSearchTask.setCallback(this);
    	locationSearchTask.execute(0, 30000);
    }

    /**
     * Stops the location updates and ends the search with the fix held so far, as the cancel and
     * accept buttons expect.
     */
    final void stopLocationUpdates() {
    	onComplete();
    }

    @Override
    public final void onComplete() {
    	((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		try {
			removeDialog(R.id.DIALOG_SEARCHING_FOR_LOCATION);			
		}
		catch (Exception e) {}
		if (!isFinishing()) {
    		if (lastLocation == null) {
    			showDialog(R.id.DIALOG_NO_LOCATION);
    		}
    		else if (lastLocation.getTime() < (System.currentTimeMillis() - 60000)) { // fix is too old
    			showDialog(R.id.DIALOG_OLD_LOCATION);
    		}
    		else {
    			searchNearbyStops(lastLocation);
    		}
		}
    }
    
	@Override
	public void onLocationChanged(Location location) { // Keeps the new fix if there is none yet, it has the same provider, or it is more accurate or newer
		float newAccuracy = location.getAccuracy();
		long newTime = location.getTime();
		// Without a previous fix, the last accuracy and time both count as 0.
		float lastAccuracy = lastLocation == null ? 0.0f : lastLocation.getAccuracy();
		long lastTime = lastLocation == null ? 0L : lastLocation.getTime();
    	// A fix from the same provider is always kept, even if it is less accurate. A network fix
    	// of 100 m followed by a GPS fix of 40 m is kept by the accuracy rule when its time is
    	// later than 60 seconds before the old one. The final rule replaces a held fix over a
    	// minute old with one at least a minute newer that is itself under a minute old.
    	if (
    	lastLocation == null ||
    	location.getProvider().equals(lastLocation.getProvider()) ||
    	(lastAccuracy == 0 && newAccuracy > 0) ||
    	(newAccuracy > 0 && newAccuracy < lastAccuracy && newTime > (lastTime - 60000)) ||
    	(newAccuracy == lastAccuracy && newTime > lastTime) ||
    	(lastTime < (System.currentTimeMillis() - 60000) &&
    	newTime > (lastTime + 60000) &&
    	newTime > (System.currentTimeMillis() - 60000))
    	) {
    		lastLocation = location;
	        // The search stops early for a fix under 1000 m when GPS is not enabled, or for a GPS
	        // fix under 50 m. Otherwise the dialog, if built, shows the accuracy so far.
	        if ((!gpsAvailable && location.hasAccuracy() && location.getAccuracy() < 1000) ||
	        (location.getProvider().equals(LocationManager.GPS_PROVIDER) && location.hasAccuracy() && location.getAccuracy() < 50)) {
	        	if (locationSearchTask != null) {
	        		// The pending timeout task is cancelled before completion here.
	        		locationSearchTask.cancel(true);
	        	}
	        	onComplete(); // Location OK - stop looking now
	        } else if (progressDialog != null) {
	        	progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.option_accept);
		        if (location.hasAccuracy()) {
		        	progressDialog.setMessage(String.format(getResources().getString(R.string.text_location_obtained), (int)location.getAccuracy()));
		        }
		        else {
		        	progressDialog.setMessage(getResources().getString(R.string.text_location_rough));
		        }
	    	}
    	}
	}

	/**
	 * These empty provider callbacks are required by LocationListener. Provider changes do not
	 * alter the search.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
	 * Converts degrees to E6 integers by truncation, so 51.5 gives 51500000. It then starts an
	 * address lookup and stores the point as a favourite immediately.
	 */
	protected final void searchNearbyStops(Location location) {
		int latE6 = (int)(location.getLatitude() * 1000000);
		int lngE6 = (int)(location.getLongitude() * 1000000);
		Time time = new Time();
		time.set(location.getTime());
		String stopCode;
		
	    String key = "L1" + latE6 + lngE6;
	    // The label is the fix time formatted with the text_your_location pattern.
	    stopCode = time.format(getResources().getString(R.string.text_your_location));
		showDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
		ReverseGeocodeTask task = new ReverseGeocodeTask();
    	// AddressLookupCallback receives the same key and label used for the stored row.
    	task.setCallback(new AddressLookupCallback(this, key, stopCode));
    	task.execute(getApplicationContext(), latE6, lngE6);
    	
		try {
    		StopDatabase.getInstance(getApplicationContext());
    		// A row with the text_unknown_address placeholder is stored and made a favourite
    		// without waiting for the lookup. Any failure here is swallowed.
    		int rowID = StopDatabase.insertStop(key, getResources().getString(R.string.text_unknown_address), stopCode, latE6, lngE6, "F", "L1", "", null, null, true);
    		StopDatabase.addFavStop(rowID);
		}
		catch (Exception e) {
		}
		reloadCursor();
	}
}
