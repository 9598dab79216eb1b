/*
 * Plans a journey between two endpoints and lists the itineraries that come back. Origin and
 * destination reach fromPoint and toPoint from a stored stop, a search result, a map or favourites
 * pick, or the device location; the plans button then starts a JourneyPlanTask, whose
 * onPlanFetched fills the shared itineraries list that the adapter draws. A location lookup runs
 * as locateUser, then requestLocationUpdates, then onLocationChanged or the timed
 * DelayedCallbackTask, then onComplete, then useLocation. Screen state survives rotation through
 * JourneyPlanState and process loss through the Bundle keys written in onSaveInstanceState. A long
 * press picks reminder offsets, and an alarm intent opens a countdown dialog that can loop the
 * alarm sound.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The activity registers itself as the listener for the date and time pickers, location updates,
 * panel dragging, list clicks and spinner selections. It is also the callback for plan fetches,
 * custom time changes and the delayed location wait, so every result comes back to this one object
 * and its fields.
 */
public class JourneyPlanViewer extends ActionBarActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, LocationListener, View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener, JourneyPlanCallback, TimeChangeListener,CompletionCallback {
   
    //Columns read when loading a stop
    public static final String[] STOP_COLUMNS = new String[] {
        "rowid",
        "Atco",
        "Desc1",
        "Desc2",
        "LatE6",
        "LngE6",
        "Type",
        "Bearing",
        "Ind",
        };   
    
    protected static final SparseIntArray modeIconMap = new ModeIconMap();
    
    /**
     * Icon per mode index. It has the same 20 entries in the same order as modeLabelRes, so index
     * 1 pairs the rail icon with the rail label. A new mode must go into both arrays at the same
     * position.
     */
    static int[] modeIconRes = new int[] {  
        R.drawable.marker_stop_dot_green,
        R.drawable.ic_use_rail,
        R.drawable.ic_use_dlr, 
        R.drawable.ic_use_uground, 
        R.drawable.ic_use_overground, 
        R.drawable.ic_use_tram,
        R.drawable.ic_use_bus,
        R.drawable.ic_use_bus,
        R.drawable.ic_use_coach,
        R.drawable.ic_use_cable,
        R.drawable.ic_use_ferry,
        R.drawable.marker_stop_dot_green,
        R.drawable.ic_use_bus,
        R.drawable.marker_airport,
        R.drawable.marker_airport,
        R.drawable.marker_ped_small,
        R.drawable.marker_ped_small,
        R.drawable.marker_airport,
        R.drawable.marker_airport,
        R.drawable.marker_airport,
        };         
    
    /**
     * Label text per mode index, matched entry for entry with modeIconRes.
     */
    static int[] modeLabelRes = new int[] {  
        R.string.mot_texta_bus,
        R.string.mot_texta_rail,
        R.string.mot_texta_dlr, 
        R.string.mot_texta_uground, 
        R.string.mot_texta_oground, 
        R.string.mot_texta_tram,
        R.string.mot_texta_bus,
        R.string.mot_texta_bus,
        R.string.mot_texta_coach,
        R.string.mot_texta_cable,
        R.string.mot_texta_ferry,
        R.string.mot_texta_taxi,
        R.string.mot_texta_busr,
        R.string.mot_texta_stay_seated,
        R.string.mot_texta_secure,
        R.string.mot_texta_walk,
        R.string.mot_texta_walk,
        R.string.mot_texta_ride_with_bike,
        R.string.mot_texta_walk_with_bike,
        R.string.mot_texta_bike,
        };      
    
	 //Reminder offsets before departure in milliseconds
	 static final int[] REMINDER_OFFSETS = new int[]{
		300000, 
		600000,
		900000, 
		1200000, 
		1800000, 
		3600000,
	};    
	 
	 /**List of journey plan itineraries*/
     List itineraries = new ArrayList(); 
     /**
      * Replaced by the fare map from each completed fetch and emptied by the reset button.
      */
     HashMap fareMap = new HashMap();
     
     /**
      * Set to the current time when a fetch completes, and saved under "timestamp".
      */
     Time resultTime = new Time();
     /**
      * The requested departure. The pickers edit it, fetches send it, and fetches and onCreate
      * move it forward to now when it lies in the past.
      */
     Time departureTime = new Time();
     /**
      * Reusable clock value, refreshed with setToNow before each comparison so no new Time is
      * built on every check.
      */
     Time nowTime = new Time();
     /**
      * Taken from departureTime when the object is built, so it holds the default zone that Time
      * starts with.
      */
     String timezone = departureTime.timezone;
     /**
      * InfoMessage objects handed back by a fetch. refreshContent calls show on each one whose
      * shouldShow returns true.
      */
     ArrayList pluginHooks = new ArrayList();
     /**
      * One of two string resources, chosen in onCreate. It is sent with every fetch, and
      * refreshContent compares it with authtag_a to decide whether a banner ad is attached.
      */
     private String authTag;
     
     /**
      * Wraps the very list object held in itineraries, so changes made to that list in place show
      * up after notifyDataSetChanged. This is why onPlanFetched clears and refills the list
      * instead of assigning a new one.
      */
     private BaseAdapter adapter;
     /**
      * Panel holding the journey specification. onTouch slides it by changing its top margin.
      */
     ViewGroup journeySpec;
     /**
      * Expandable part of the panel. Its height sets the drag range, and it starts hidden in
      * landscape.
      */
     ViewGroup journeySpecInner;
     View modeButton;
     /**
      * Raw screen Y, offset so that rawY minus dragStartY gives the panel position used by the
      * move and release steps in onTouch.
      */
     private int dragStartY;
      
     /**
      * The running plan fetch. onPlanFetched sets it back to null.
      */
     JourneyPlanTask fetchTask;
     /**
      * Tells which endpoint the next chosen point fills. Search, map and favourite results go to
      * the destination when toSelected is set, while useLocation fills the origin when
      * fromSelected is set. When both are set, the location becomes the origin, the search result
      * becomes the destination, and the plan is fetched on its own once both exist.
      */
     boolean fromSelected = false;
     boolean toSelected = false;
     /**
      * Origin and destination. A null means no point has been chosen, and the plans button then
      * shows the missing-specification dialog.
      */
     StopOverlayItem fromPoint;
     StopOverlayItem toPoint;
     /**
      * Id of the loaded or fetched journey, or -1 for none. A value of 0 or more makes onDestroy
      * store it and lets onCreate reload it through JourneyLoadTask.
      */
     long journeyId = -1L;
     /**
      * Itinerary id taken from an alarm intent.
      */
     long itineraryId = -1L;
     /**
      * Index into REMINDER_OFFSETS taken from an alarm intent, or -1 when no alarm applies.
      */
     int alarmChoice = -1;
     
     /**
      * Bit mask of planning options. Bit 0 is the depart-at toggle, and the other bits are tested
      * against each ModeInfo flag in showModeIcons. 1023 sets the ten lowest bits.
      */
     int options = 1023;
     /**
      * Indices into itMaxChangesChoices, itMaxWalkTimeChoices and itWalkSpeedChoiceValues. For
      * example, maxChanges 2 sends the third entry of its array. onStart reloads them from
      * preferences.
      */
     int maxChanges = 2;
     int maxWalkTime = 1;
     int walkSpeed = 1;
     /**
      * Message shown in place of the empty list while both endpoints are set.
      */
     int emptyTextRes = R.string.text_jp_start;
     
     /**
      * Read in onResume. When true, useLocation also starts a reverse geocode of the fix.
      */
     boolean autoAddresses = true;
     boolean preferCountdown = false;
     //0 = Android pickers, otherwise the custom picker dialog
 	 int datePickerMode = 1;
     /**
      * Highest Journey.status seen by refreshContent. A value above 0 sends item clicks to
      * ItineraryViewer instead of the map.
      */
     int maxServices = 0;
     
     /**
      * Default slide animations. onTouch replaces both with new instances built from the release
      * position.
      */
     TranslateAnimation slideOutAnimation = new SlideDownAnimation(this);
     TranslateAnimation slideInAnimation = new SlideUpAnimation(this);
     /**
      * True from the touch-down on modeButton until the finger lifts. While it is set, onTouch
      * routes every event to the drag branch.
      */
     boolean dragging = false;
     
     
    /**
     * Non-null while the timed wait for a fix is running. requestLocationUpdates uses it so no
     * second wait is started, and onComplete and stopLocationUpdates reset it.
     */
    DelayedCallbackTask locationTask;
    /**
     * Kept in a field so onLocationChanged can rewrite its message and button text while the
     * search is running.
     */
    ProgressDialog locationDialog;
    /** Where the last known or updated location update is stored*/
    Location lastLocation;
    /**
     * Set when GPS is among the enabled providers. It decides whether onLocationChanged needs a
     * fix under 50 m or accepts one under 1000 m.
     */
    private boolean gpsFound=false;
 
    
    /**
     * Static, so the static stopAlarmPlayer can reach it and one sound at most is playing across
     * activity instances. onCreateDialog builds a new player only while this is null.
     */
    static MediaPlayer alarmPlayer;

    /** Stops and releases the countdown alarm sound, if one is playing. */
    static void stopAlarmPlayer() {
        // The release sits in finally, so the player is freed even when stop throws, for example
        // on a player that was never prepared. Nulling it afterwards lets the next countdown
        // dialog create a fresh player.
        if (alarmPlayer != null) {
            try {
                alarmPlayer.stop();
            } catch (Exception ex) {
                Log.d("JourneyPlanViewer", "failed to stop media player");
            } finally {
                alarmPlayer.release();
            }
            alarmPlayer = null;
        }
    }

    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.jp_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }    
    
    
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		boolean returnVal = true;
		int itemId = item.getItemId();

		if (itemId ==R.id.menu_launch_preferences) {
			intent = new Intent(getApplicationContext(), Preferences.class);
			startActivity(intent);
		} else if (itemId ==R.id.menu_pt_options)  {
			intent = new Intent(this, TransportOptionsManager.class);
			startActivity(intent);
		} else if (itemId ==R.id.menu_launch_map)   {
			// The map copy keeps this activity's intent extras and only changes the target class
			// and action.
			intent = new Intent(getIntent());
			intent.setClass(getApplicationContext(), MapManager.class);
			intent.setAction("ACTION_STOPS");
			startActivity(intent);		
		} else if (itemId ==R.id.menu_launch_my_places)   {
			intent = new Intent(getApplicationContext(),FavouritesListViewer.class);
			startActivity(intent);	
		} else if (itemId ==R.id.menu_launch_my_journeys)   {
			// Request code 1 marks the journey list, whose chosen id is loaded in
			// onActivityResult.
			intent = new Intent(getIntent());
			intent.setClass(getApplicationContext(), JourneyListViewer.class);
			intent.setAction("ACTION_CHOOSE");
			startActivityForResult(intent,1);
		} else if (itemId ==R.id.menu_tube_status)   {
			intent = new Intent(getApplicationContext(),TubeStatusViewer.class);
			startActivity(intent);		
		} else if (itemId ==R.id.menu_tube_map)   {
			// The tube map is opened with a fixed set of extras, a stop id of -1 and the
			// ACTION_TUBE action, instead of the current intent.
			intent = new Intent();
			intent.putExtra("eu.evteza.STOP_ID",-1);
			intent.putExtra("eu.evteza.SERVICE","Tube");
			intent.putExtra("eu.evteza.OPERATOR","LUG");
			intent.putExtra("eu.evteza.DEST","");
			intent.putExtra("eu.evteza.SCHD","01-01-2013");
			intent.putExtra("eu.evteza.LIVE","01-01-2013");
			intent.putExtra("eu.evteza.USELIVE",false);
			intent.putExtra("eu.evteza.VERIFIED",false);			
			intent.putExtra("eu.evteza.JRNY","");
			intent.setClass(this, MapManager.class);
			intent.setAction("ACTION_TUBE");
			startActivity(intent);					
		} else {
			returnVal = false;
		}

		return returnVal;
	}  	
    
	@Override
	public final void onTimeChanged(Time time, int requestCode) {
		departureTime.set(time);
		updateDateTimeButtons();
	}	    

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		departureTime.year = year;
		departureTime.month = monthOfYear;
		departureTime.monthDay = dayOfMonth;
		updateDateTimeButtons();
	}
		
	  @Override
	  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	    departureTime.hour = hourOfDay;
	    departureTime.minute = minute;
	    updateDateTimeButtons();
	  }			
	  
	  @Override
	  public boolean onSearchRequested() {
	    SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
	        
	    if (fromSelected && toSelected) {
	      searchManager.startSearch("  ", true, getComponentName(), null, false);
	    } else {
	      searchManager.startSearch(" ", true, getComponentName(), null, false);
	    }
	    return true;
	  }
	  
	  public void onViewClick(View view) {
		    // Dispatches clicks by view id for every button on the screen.
		    int itemId = view.getId();
		  
		  // Reset empties all plan state and refreshes the list with the new-plan message.
		  // journeyId goes back to -1 last, so onDestroy no longer records a journey.
		  if (itemId ==R.id.reset) {
		        fromPoint = null;
		        toPoint = null;
		        updateFromButton(false);
		        updateToButton(false);
		        departureTime.setToNow();
		        updateDateTimeButtons();
		        itineraries.clear();
		        pluginHooks.clear();
		        fareMap.clear();
		        emptyTextRes = R.string.text_jp_new_plan;
		        refreshContent();
		        journeyId = -1L;
		      } else if (itemId ==R.id.swapFromToButton) {
		        StopOverlayItem temp = fromPoint;
		        fromPoint = toPoint;
		        toPoint = temp;
		        updateFromButton(false);
		        updateToButton(false);
		      } else if (itemId ==R.id.fromText) {
		        fromSelected = true;
		        toSelected = false;
		        onSearchRequested();
		      } else if (itemId ==R.id.toText) {
		        fromSelected = false;
		        toSelected = true;
		        onSearchRequested();
		      } else if (itemId ==R.id.getPlansButton)  {
		        if (fromPoint != null &&  toPoint != null) {
		            
		            boolean alarmsSet = false;
		            Journey item;
		            Iterator iterator = itineraries.iterator();
		            
		            while (iterator.hasNext()) {
		              item = (Journey)iterator.next();
		              
		              if (item.lastUpdate > 0) {
		                alarmsSet = true;
		                break;
		              }
		            }
		            
		            if (alarmsSet) {
		              showDialog(R.id.DIALOG_ALARMS_SET);
		            } else {
		              
		                nowTime.setToNow();
		                
		                // A departure in the past is moved to now before it is sent, and the
		                // buttons show the new value.
		                if (departureTime.before(nowTime)) {
		                  departureTime.setToNow();
		                  updateDateTimeButtons();
		                }
		                
		                // The progress dialog stays up until onPlanFetched removes it.
		                showDialog(R.id.DIALOG_FETCHING_ITINERARIES);
		                fetchTask = new JourneyPlanTask();
		                fetchTask.setListener(this);
		                // The arguments are the context, authTag, both endpoints, the option bits
		                // and the departure time, followed by the string array entries chosen by
		                // the three saved indices.
		                fetchTask.execute(getApplicationContext(),authTag,fromPoint,toPoint,options,departureTime,getResources().getStringArray(R.array.itMaxWalkTimeChoices)[maxWalkTime],getResources().getStringArray(R.array.itMaxChangesChoices)[maxChanges],getResources().getStringArray(R.array.itWalkSpeedChoiceValues)[walkSpeed]);
		          }
		        } else {
		          showDialog(R.id.DIALOG_MISSING_SPEC);
		        }
		      } else if (itemId ==R.id.toDepart) {
		    	  
		        // Sets or clears only bit 0 and writes the whole mask to "jpOptions", which
		        // onStart reads back.
		        if (((ToggleButton)view).isChecked()) {
		        	options |= 1;
		        } else {
		        	options &= ~1;
		        }
		        
		        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		        editor.putInt("jpOptions",options);
		        editor.commit();
		      } else if (itemId ==R.id.getMeSomehere) {
		        // Both flags are set and both endpoints cleared. The location fix then fills the
		        // origin and the searched place the destination, and whichever arrives last starts
		        // the fetch.
		        fromSelected = true;
		        toSelected = true;
		        fromPoint = null;
		        toPoint = null;
		        locateUser(true);
		        onSearchRequested();
		      } else if (itemId ==R.id.optionsMain) {
		          Intent tpIntent = new Intent(this, TransportOptionsManager.class);
		          startActivity(tpIntent);
		      } else if (itemId ==R.id.departuresMain) {
		        Intent intent = new Intent(getIntent());
		        intent.setClass(getApplicationContext(), MapManager.class);
		        intent.setAction("ACTION_STOPS");
		        startActivity(intent);
		      } else if (itemId ==R.id.myJourneysMain) {
		        Intent intent = new Intent(getIntent());
		        intent.setClass(getApplicationContext(), JourneyListViewer.class);
		        intent.setAction("ACTION_CHOOSE");
		        startActivityForResult(intent,1);
		      } else if (itemId ==R.id.tubeStatusMain) {
		        Intent intent = new Intent(getApplicationContext(),TubeStatusViewer.class);
		        startActivity(intent);	                
		      } else if (itemId ==R.id.time) {
		    	  // In custom picker mode, the date and time ids both build a
		    	  // JourneyTimePickerDialog, which edits the date and time together.
		    	  showDialog(R.id.DIALOG_TIME_PICKER);
		      } else if (itemId ==R.id.date) {
			      showDialog(R.id.DIALOG_DATE_PICKER);
		      } else if (itemId ==R.id.usingText || itemId ==R.id.options || itemId ==R.id.mobOptionsText || itemId ==R.id.mobOptions || itemId ==R.id.needingText || itemId ==R.id.needingOptions) {
		        Intent intent = new Intent(this,TransportOptionsManager.class);
		        startActivity(intent);                 
		      }
	  }	  
	  
	    @Override 
	    public Dialog onCreateDialog(int id) {
	      Dialog dialog;
	      
	      // The message names the origin when fromPoint is null and the destination otherwise.
	      if (id ==R.id.DIALOG_MISSING_SPEC) {
	        dialog = new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(R.string.title_warning)
	        .setPositiveButton(R.string.option_ok, null)
	        .setMessage(fromPoint == null?R.string.text_from_needed:R.string.text_to_needed)
	        .create();
	      } else if (id ==R.id.DIALOG_DATE_PICKER) {
	        // Mode 0 uses the platform pickers, which take their start values here. Any other mode
	        // uses the custom dialog, which onPrepareDialog configures each time it opens.
	        switch (datePickerMode) {
	        case 0: 
	          dialog = new DatePickerDialog(this, this, departureTime.year, departureTime.month, departureTime.monthDay);
	          break;
	          
	        default: 
	          dialog = new JourneyTimePickerDialog(this);
	          break;
	        }
	      } else if (id ==R.id.DIALOG_TIME_PICKER) {
	        switch (datePickerMode) {
	          case 0: 
	            // The last argument selects a 24-hour clock.
	            dialog = new TimePickerDialog(this, this, departureTime.hour, departureTime.minute, true);
	            break;
	            
	          default:
	            dialog = new JourneyTimePickerDialog(this);
	            break;
	        }    		   
	      } else if (id ==R.id.DIALOG_CONNECTION_PROBLEM) {
	          dialog = new AlertDialog.Builder(this)
	          .setIcon(android.R.drawable.ic_dialog_alert)
	          .setTitle(R.string.title_warning)
	          .setMessage(R.string.message_no_internet)
	          .setPositiveButton(R.string.option_check_settings, new ConnectionSettingsListener(this))
	          .setNegativeButton(R.string.option_cancel, null)
	          .create();	    	  
	      } else if (id ==R.id.DIALOG_FETCHING_ITINERARIES) {
	        // ProgressDialog.show displays the dialog as soon as it is built. It has no title,
	        // spins without end and can be cancelled.
	        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.text_fetching_itinaries), true, true);
	      } else if (id ==R.id.DIALOG_SEARHCING_FOR_ADDRESS) {
	        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.message_searching_for_address), true, true);
	      } else if (id ==R.id.DIALOG_RETRIEVING_JRNY) {
	        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.text_retrieving), true, true);
	        // Placed at the bottom left so it does not cover the centre of the screen.
	        dialog.getWindow().setGravity(Gravity.BOTTOM|Gravity.LEFT);
	      } else if (id ==R.id.DIALOG_NO_LOCATION) {
	        dialog = new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(R.string.title_warning)
	        .setMessage(R.string.message_no_location)
	        .setPositiveButton(R.string.option_check_settings, new LocationSettingsListener(this))
	        .setNegativeButton(R.string.option_cancel, null)
	        .create();
	      } else if (id ==R.id.DIALOG_OLD_LOCATION) {
	        String ageText = "";
	        if (lastLocation != null) {
	          // The cast applies before the division, so the age is whole seconds with any
	          // fraction dropped.
	          final int ageInSeconds = (int)(System.currentTimeMillis() - lastLocation.getTime()) / 1000;
	          
	          // Ages up to 119 seconds show as seconds and longer ones as whole minutes. For
	          // example, 90 s gives "90 secs" and 150 s gives "2 mins".
	          if (ageInSeconds > 119) {
	            ageText = ageInSeconds / 60 + " mins";
	          } else {
	            ageText = ageInSeconds + " secs";
	          }
	        }
	        
	        dialog = new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(R.string.title_warning)
	        .setMessage(lastLocation != null && lastLocation.hasAccuracy()?String.format(this.getResources().getString(R.string.message_old_location_acc), ageText,(int)lastLocation.getAccuracy()):String.format(this.getResources().getString(R.string.message_old_location), ageText))
	        .setPositiveButton(R.string.option_yes, new JourneyPlanRetryListener(this))
	        .setNeutralButton(R.string.option_check_settings, new LocationSourceSettingsListener(this))
	        .setNegativeButton(R.string.option_cancel, null)
	        .create();	        
	      } else if (id ==R.id.DIALOG_SEARCHING_FOR_LOCATION) {
	          // The button added with setButton is the positive button, which onLocationChanged
	          // later relabels. The Cancel click and a back-press cancel go to two separate
	          // listeners.
	          locationDialog = new ProgressDialog(this);
	          locationDialog.setIndeterminate(true);
	          locationDialog.setMessage(this.getResources().getString(R.string.message_searching_for_location));
	          locationDialog.setButton(this.getResources().getString(R.string.option_cancel), new JourneyPlanCancelListener(this));
	          locationDialog.setCancelable(true);
	          locationDialog.setOnCancelListener(new CancelSearchListener(this));
	          dialog = locationDialog;                
	      } else if (id ==R.id.DIALOG_COUNTDOWN_NOTIFY) {
	        // The minutes shown come from the chosen offset. For example, alarmChoice 2 gives
	        // 900000 / 60000 = 15.
	        dialog = new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(R.string.title_attention)
	        .setMessage(String.format(getResources().getString(R.string.message_itinerary_to_start),REMINDER_OFFSETS[alarmChoice] / 60000))
	        .setPositiveButton(getResources().getString(R.string.option_ok), new CountdownDialogListener(this))
	        .create();

	        // Sound starts only when no player exists, so building this dialog again does not
	        // stack a second alarm.
	        if (alarmPlayer == null) {
	          alarmPlayer = new MediaPlayer();
	          // Falls back from the alarm tone to the notification tone, then to the ringtone,
	          // when a default is missing.
	          Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	          
	          if (soundUri == null) {
	            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	            
	            if (soundUri == null) {
	              soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
	            }
	          }
	          
	          try  {
	            alarmPlayer.setDataSource(this, soundUri);
	            AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	            
	            // The alarm plays only when the alarm stream volume is above zero. Otherwise the
	            // dialog shows without sound, and the player is left unprepared until
	            // stopAlarmPlayer releases it.
	            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)  {
	              alarmPlayer.setAudioStreamType(AudioManager.STREAM_ALARM );
	              alarmPlayer.prepare();
	              alarmPlayer.setLooping(true);
	              //Play for whole loops up to 90 seconds
	              final int maxTime = 90000;
	              final int minimum = 1;
	              int duration = alarmPlayer.getDuration();
	              // Rounds playback down to whole loops within 90 s, with at least one loop. A
	              // 4000 ms tone gives 90000 / 4000 = 22 loops, so 88000 ms. A 120000 ms tone
	              // gives 0, raised to 1 loop, then capped at 90000 ms.
	              duration = Math.min(maxTime, duration * Math.max(minimum, maxTime / duration));
	              alarmPlayer.start();
	              // PollTimer is given this activity and the computed playing time in
	              // milliseconds.
	              PollTimer pollTimer = new PollTimer(this, duration);
	              pollTimer.start();
	            }
	          } catch (Exception ex){
	          	System.out.println("OOPS");
	          }
	        }
	      } else if (id ==R.id.DIALOG_ALARMS_SET) {
	        dialog = new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(R.string.title_warning)
	        .setPositiveButton(R.string.option_ok, null)
	        .setMessage(R.string.message_alarms_set) 
	        .create();                
	      } else {
		        // Any other id gets a generic warning whose two buttons have no listeners, so they
		        // only dismiss it.
		        dialog = new AlertDialog.Builder(this)
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(R.string.title_warning)
		        .setPositiveButton(R.string.option_check_settings, null)
		        .setNegativeButton(R.string.option_retry, null)
		        .setMessage(R.string.message_unknown)
		        .create();
	      }
	      
	      return dialog;
	    }
	
	    @Override 
	    public void onPrepareDialog(int id, Dialog dialog) {
	      if (id ==R.id.DIALOG_OLD_LOCATION) {
	        if (lastLocation != null) {
	          final int ageInSeconds = (int)(System.currentTimeMillis() - lastLocation.getTime()) / 1000;
	          AlertDialog locationDialog = (AlertDialog)dialog;
	          String message;
	          
	          if (lastLocation.hasAccuracy()) {
	            // Uses the same 119-second rule for seconds or minutes as onCreateDialog, and adds
	            // the accuracy in metres when the fix has one.
	            message = String.format(getResources().getString(R.string.message_old_location_acc),ageInSeconds > 119?ageInSeconds / 60 + " mins":ageInSeconds + " secs",(int)lastLocation.getAccuracy());
	          } else {
	            message = String.format(getResources().getString(R.string.message_old_location),ageInSeconds > 119?ageInSeconds / 60 + " mins":ageInSeconds + " secs");
	          }
	          
	          locationDialog.setMessage(message);
	        }
	      } else if (id ==R.id.DIALOG_DATE_PICKER || id ==R.id.DIALOG_TIME_PICKER) {
	        switch (datePickerMode) {
	        case 0: 
	          break;
	          
	        default: 
	          ((JourneyTimePickerDialog)dialog).configure(this,departureTime, this, 0);
	          break;    
	        }
	      }
	    }	    
	    
	  @Override
	  public Object onRetainNonConfigurationInstance() {
	    return new JourneyPlanState(this, this);
	  }

	  @Override
	  public void onSaveInstanceState(Bundle outState) {
	    if (fromPoint != null) {
	      outState.putInt("fromId", fromPoint.stopId);
	    }
	    
	    if (toPoint != null) {
	      outState.putInt("toId", toPoint.stopId);
	    }
	    
	    if (resultTime != null) {
	      // toMillis(true) ignores the DST flag when converting the Time to milliseconds.
	      outState.putLong("timestamp", resultTime.toMillis(true));
	    }
	    
	    if (departureTime != null) {
	      outState.putLong("departingAt", departureTime.toMillis(true));
	    }

	    outState.putLong("journeyId", journeyId);
	    outState.putBoolean("inFrom", fromSelected);
	    outState.putBoolean("inTo", toSelected);
	    outState.putInt("options", options);
	    outState.putInt("maxChanges", maxChanges);
	    outState.putInt("maxWalkTime", maxWalkTime);
	    outState.putInt("walkSpeed", walkSpeed);
	    outState.putInt("textRes", emptyTextRes);
	    outState.putLong("itineraryId", itineraryId);
	    outState.putInt("alarmChoice", alarmChoice);
	  }   
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    // When asked to create a home-screen shortcut, it returns a launcher intent with the
	    // ACTION_S_CUT action, a name and an icon as the result, then finishes.
	    if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
	      final Intent.ShortcutIconResource iconResouce = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launch_fav);
	      final Intent returnIntent = new Intent();
	      Intent launchIntent = new Intent(this, AppEntryPoint.class); 
	      launchIntent.setAction("ACTION_S_CUT");
	      returnIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,launchIntent);
	      returnIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getResources().getString(R.string.title_last_journey));
	      returnIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,iconResouce);
	      setResult(RESULT_OK, returnIntent);
	      finish();
	    }         
	    
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.journey_plans);
	    
	    ListView listView = (ListView)findViewById(R.id.listView);
	    listView.setOnItemClickListener(this);
	    listView.setOnItemLongClickListener(this);
	    
	    journeySpec = (ViewGroup)findViewById(R.id.journeySpec);
	    journeySpecInner = (ViewGroup)findViewById(R.id.journeySpecInner);
	    modeButton = findViewById(R.id.jpModeButton);
	    modeButton.setOnTouchListener(this);
		
	    // Landscape starts with the inner panel hidden, and onTouch opens it by dragging.
	    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	journeySpecInner.setVisibility(View.GONE);
	    }
	    
		// The list container goes below the specification panel. addRule with 0 removes the top
		// alignment, and onTouch reverses both rules when the panel is closed.
		ViewGroup listViewContainer = (ViewGroup)findViewById(R.id.listViewContainer);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listViewContainer.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
		lp.addRule(RelativeLayout.BELOW,R.id.journeySpec);
		listViewContainer.setLayoutParams(lp);

	    // A road-free status of 4 or more selects authtag_b, and any lower value selects
	    // authtag_a.
	    authTag = Preferences.getRoadFreeStatus(getApplicationContext(), false) >= 4?getString(R.string.authtag_b):getString(R.string.authtag_a);
	    JourneyPlanState state = (JourneyPlanState)getLastNonConfigurationInstance();
	    
	    if (state != null) {
	      // The restored state includes the itineraries, so a new adapter is bound to the restored
	      // list.
	      state.restore(this);
	      adapter = new JourneyPlanAdapter(this,this,itineraries);
	      listView.setAdapter(adapter);
	    } else {
	    	
	      // A fresh list is bound here, and later loads fill this same object in place.
	      itineraries = new ArrayList();
	      adapter = new JourneyPlanAdapter(this,this,itineraries);
	      listView.setAdapter(adapter);
	      long id;
	      
	      if (savedInstanceState != null) {
	        // A saved journey id of 0 or more is reloaded in the background with JourneyLoadTask
	        // given false.
	        journeyId = id = savedInstanceState.getLong("journeyId", -1L);
	        
	        if (id >= 0) {
	          (new JourneyLoadTask(this,false)).execute(id);
	        }
	        
	        final int fromId = savedInstanceState.getInt("fromId", -1);
	        
	        // StopDatabase.getInstance is called with the application context before each
	        // loadStop, and its return value is not used. loadStop then reads through the static
	        // StopDatabase calls.
	        if (fromId >= 0) {
	          StopDatabase.getInstance(getApplicationContext());
	          fromPoint = JourneyPlanViewer.loadStop(fromId);            
	        } 
	        
	        final int toId = savedInstanceState.getInt("toId", -1);
	        
	        if (toId >= 0) {
	          StopDatabase.getInstance(getApplicationContext());
	          toPoint = JourneyPlanViewer.loadStop(toId);
	        }
	        
	        // -1 stands for a missing key, so only saved times overwrite the defaults.
	        final long timeInMillis = savedInstanceState.getLong("timestamp", -1); 
	        
	        if (timeInMillis >= 0) {
	          resultTime.set(timeInMillis);
	        }
	        
	        final long dateInMilis = savedInstanceState.getLong("departingAt", -1); 
	        
	        if (dateInMilis >= 0) {
	          departureTime.set(dateInMilis);
	        }
	        
	        fromSelected = savedInstanceState.getBoolean("inFrom",fromSelected);
	        toSelected = savedInstanceState.getBoolean("inTo",fromSelected);
	        options = savedInstanceState.getInt("options", options);
	        maxChanges = savedInstanceState.getInt("maxChanges", maxChanges);
	        maxWalkTime = savedInstanceState.getInt("maxWalkTime", maxWalkTime);
	        walkSpeed = savedInstanceState.getInt("walkSpeed", walkSpeed);
	        emptyTextRes = savedInstanceState.getInt("textRes", emptyTextRes);
	        itineraryId = savedInstanceState.getLong("itineraryId",itineraryId);
	        alarmChoice = savedInstanceState.getInt("alarmChoice",alarmChoice);            
	      } else {
	        Intent intent = getIntent();
	        
	        // Starts a quiet location lookup with no dialog. Both endpoint flags are still false
	        // at this point, so useLocation leaves the endpoints unset unless a flag is set later.
	        locateUser(false);	        

	        // A journey id in the intent is loaded with JourneyLoadTask given true. Otherwise the
	        // departure is moved up to now and any stop ids in the extras become the endpoints.
	        journeyId = intent.getLongExtra("eu.evteza.JOURNEY_ID",-1L);
	        
	        if (journeyId >= 0) {
	          (new JourneyLoadTask(this,true)).execute(journeyId);
	        } else {
	            nowTime.setToNow();
	            
	            if (departureTime.before(nowTime)) {
	              departureTime.setToNow();
	            }

	          int stopId = intent.getIntExtra("eu.evteza.FROM_STOP_ID",-1);
	          
	          if (stopId >= 0) {
	            StopDatabase.getInstance(getApplicationContext());
	            fromPoint = JourneyPlanViewer.loadStop(stopId);
	            updateFromButton(false);
	          }
	          
	          stopId = intent.getIntExtra("eu.evteza.TO_STOP_ID",-1);
	          
	          if (stopId >= 0) {
	            StopDatabase.getInstance(getApplicationContext());
	            toPoint = JourneyPlanViewer.loadStop(stopId);
	            updateToButton(false);
	          } 
	          
	          // ACTION_NEW clears the plan unless both endpoints came with the intent.
	          if ((fromPoint == null || toPoint == null) &&  "ACTION_NEW".equals(getIntent().getAction())) 
	          {
	            clearPlan();
	          }
	        }
	      }
	    }
	    // With changed false, an alarm intent never reloads a journey here. It only records the
	    // itinerary and offset, then shows the countdown when a journey is already set.
	    if ("ACTION_ALARM".equals(getIntent().getAction()))    {
	      handleAlarmIntent(getIntent(),false);
	    }
	  }

    @Override
	public boolean onTouch(View v, MotionEvent event) {
			boolean returnVal = true;
    	
			if (v == modeButton && !dragging) {
				RelativeLayout.LayoutParams lp;
	    		
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
	        		//If the journeySpecInner is not showing move it to the start of the layout.
	        		lp = (RelativeLayout.LayoutParams)journeySpec.getLayoutParams();
	        		
	        		// When the panel is hidden, its icons are filled and it is made visible with a
	        		// top margin of -500, placing it above the screen edge. dragStartY then equals
	        		// the touch point, so the first move maps position 0 to a fully hidden panel.
	        		if (journeySpecInner.getVisibility() != View.VISIBLE) {
		        		showModeIcons(this, findViewById(R.id.journeySpecInner),  options);
		        		journeySpecInner.setVisibility(View.VISIBLE);
		        		
		        		lp.topMargin = -500;
		        		journeySpec.setLayoutParams(lp);
		        		journeySpec.invalidate();
	        			dragStartY = (int)event.getRawY();
	        		} else {
	        		    // When the panel is already open, the start point is shifted so that
	        		    // position equals topMargin plus height. A fully open 300 px panel starts
	        		    // at 300 and follows the finger from there without jumping.
	        		    dragStartY = (int)event.getRawY() - ((RelativeLayout.LayoutParams)journeySpec.getLayoutParams()).topMargin - journeySpecInner.getHeight();
	        		}
					
	        		dragging = true;
	    			break;
	  	      }
			} else if (dragging) {
				
				int positionY = (int)event.getRawY() - dragStartY ;
				
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_MOVE: {
		    			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)journeySpec.getLayoutParams();
		    			final int height = journeySpecInner.getHeight();
		    			
		    			// Height is 0 until the panel has been laid out, so margins are not
		    			// changed before then.
		    			if (height > 0) {
		    				// Keeps the margin between -height and 0. With a 300 px panel, a
		    				// position of 120 gives a margin of -180, and any position above 300
		    				// gives 0.
		    				lp.topMargin = Math.min(positionY ,height) - height;
		    				journeySpec.setLayoutParams(lp);
		    				journeySpec.invalidate();      			
		    			}
						break;
					}
					case MotionEvent.ACTION_UP: {
						 dragging = false;
		    			//Show the modes
			    		showModeIcons(this, findViewById(R.id.journeySpecInner),  options);
			    		journeySpecInner.setVisibility(View.VISIBLE);
						int height = journeySpecInner.getHeight();
			    		//Dragged no more than half way closes the panel, otherwise it opens fully
						if (positionY <= height / 2) {
							// The visible part of the panel is height plus its negative margin.
							// The slide-in animation moves the panel up by that much while the
							// list is pinned to the top of the layout.
							int positionY2 = height + ((RelativeLayout.LayoutParams)journeySpec.getLayoutParams()).topMargin;		    			

				    		//For the hidden spec the list goes to the top of the layout
							FrameLayout listContainer = (FrameLayout)findViewById(R.id.listViewContainer);
							
				    		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)listContainer.getLayoutParams();
				    		lp2.addRule(RelativeLayout.BELOW,0);
				    		lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				    		listContainer.setLayoutParams(lp2);
				    		listContainer.invalidate();		    			
				    		slideInAnimation = new SlideAnimation(this, -positionY2);
				    		slideInAnimation.setAnimationListener(new ListLayoutAnimationListener(this,listContainer));
				    		journeySpec.startAnimation(slideInAnimation);
						} else {
							RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)journeySpec.getLayoutParams();
							// Opening animates the panel down by minus its top margin, which
							// reaches margin 0 in 200 ms. The listener then handles the layout
							// once the animation ends.
							positionY = -lp2.topMargin;
							slideOutAnimation = new TranslateAnimation(0,0,0,positionY);
							slideOutAnimation.setDuration(200L);
							slideOutAnimation.setAnimationListener(new LayoutResetAnimationListener(this));
							journeySpec.startAnimation(slideOutAnimation);
						}
						break;
					}
					}
			} else {
				returnVal = false;
			}
			
    		return returnVal;
	}	
	  
	  private void clearPlan() { 
	    // Clears the same plan fields as the reset button but redraws nothing and leaves
	    // pluginHooks and fareMap untouched. The onResume that follows calls refreshUi.
	    journeyId = -1L;
	    itineraries.clear();
	    fromPoint = null;
	    toPoint = null;
	    departureTime.setToNow();
	    emptyTextRes = R.string.text_jp_new_plan;
	  }
	  
	  @Override
	  public void onNewIntent(Intent intent) {
	    String action = intent.getAction();
	    
	    if (Intent.ACTION_VIEW.equals(action)) {
	      //This should just be handled as a view request
	      Uri data = intent.getData();
	      handleViewUri(data);
	    } else if (Intent.ACTION_SEARCH.equals(action)) {
	      String query = intent.getStringExtra(SearchManager.QUERY);
	      // Queries the app's own suggestion provider at the standard suggest-query path, with at
	      // most 50 results, and runs an AddressSearchTask on the typed text.
	      Uri uri = Uri.parse("content://" + getString(R.string.search_authority) +"/fv/" + SearchManager.SUGGEST_URI_PATH_QUERY + "?limit=50");
	      showDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
	      (new AddressSearchTask(this,uri,query)).execute();
	    } else if ("ACTION_NEW".equals(action)) {
	      clearPlan();
	    } else if ("ACTION_ALARM".equals(action))    {
	      // With changed true, an alarm for a different journey reloads that journey before the
	      // countdown is shown.
	      handleAlarmIntent(intent,true);
	    }	    
	  }
	  
	  void handleViewUri(Uri data) {
	    //The last path segment tells which kind of point was chosen
	    String pointId = data.getLastPathSegment();
	    Intent intent;
	    
	    if (pointId.equals("I")) {
	      locateUser(true);
	    } else if (pointId.equals("M"))  {
	      intent = new Intent(getApplicationContext(), MapManager.class);
	      intent.setAction("ACTION_CHOOSE");
	      startActivityForResult(intent,0);
	    } else if (pointId.equals("F"))  {
	      intent = new Intent(getApplicationContext(), FavouritesListViewer.class);
	      intent.setAction("ACTION_CHOOSE");
	      startActivityForResult(intent,0);
	    } else if (!pointId.startsWith("R", 0) && !pointId.startsWith("S", 0))   {
	      Cursor cursor = getContentResolver().query(data, null, null, null, null);
	      
	      if (cursor.getCount() > 0) {
	        cursor.moveToFirst();
	        final int latitude = cursor.getInt(cursor.getColumnIndex("LATITUDE"));
	        
	        // A row whose latitude is 999000000 sets no endpoint. The cursor is still closed, and
	        // the automatic fetch check still runs.
	        if (latitude != 999000000) {
	          final int longitude = cursor.getInt(cursor.getColumnIndex("LONGITUDE"));
	          final String desc1 = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
	          final String desc2 = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2));
	          // The code joins the E6 coordinates as text after "L1". A latitude of 51500000 and a
	          // longitude of -120000 give "L151500000-120000".
	          String atco = "L1"+latitude + longitude;
	          int rowId = -1;
	          
	          try{
	            StopDatabase.getInstance(getApplicationContext());
	            StopDatabase.getInstance(this);
	            // The place is stored as a favourite stop. If the insert throws, rowId stays -1
	            // and the point is still used with that id.
	            rowId = StopDatabase.insertStop(atco,desc1,desc2, latitude, longitude, "F", "L1", "", null, null,true);
	            StopDatabase.addFavStop(rowId);
	          } catch (Exception ex) {
	            
	          }
	          
	          StopOverlayItem temp = new StopOverlayItem("L1",rowId,atco,latitude,longitude,"X",null,false);
	          temp.title = desc1;
	          temp.snippet = desc2;
	          
	          // toSelected takes priority, so in get-me-somewhere mode the searched place becomes
	          // the destination.
	          if (toSelected) {
	            toPoint = temp;
	            updateToButton(false);
	          } else {
	            fromPoint = temp;
	            updateFromButton(false);
	          }
	        }
	      }
	      
	      cursor.close();
	      
	      // When both flags are set and the origin is known, the plan is fetched right away, just
	      // as a click on the plans button would do.
	      if (fromSelected && toSelected && fromPoint != null) {
	        onViewClick(findViewById(R.id.getPlansButton));
	      }
	    } else {
	      StopDatabase.getInstance(getApplicationContext());
	      pointId = pointId.substring(1);
	      final int id = Integer.valueOf(pointId).intValue();            
	      final StopOverlayItem temp = JourneyPlanViewer.loadStop(id);
	      
	      if (toSelected) {
	        toPoint = temp;
	        updateToButton(false);
	      } else {
	        fromPoint = temp;
	        updateFromButton(false);
	      }  
	      
	      if (fromSelected && toSelected && fromPoint != null) {
	        onViewClick(findViewById(R.id.getPlansButton));
	      }
	    }                
	  }
	  
	  private void locateUser(boolean showDialog) {
	    // A last known fix less than 60000 ms old is used straight away. A missing or older fix
	    // starts live updates, and the dialog appears only when showDialog is true.
	    LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	    lastLocation = LocationOverlay.getBestLastLocation(locationManager);
	    
	    if (lastLocation == null) {
	      requestLocationUpdates(locationManager,showDialog);
	    } else if (lastLocation.getTime() < System.currentTimeMillis() - 60000L) {
	      requestLocationUpdates(locationManager,showDialog);
	    } else {
	      useLocation(lastLocation);
	    }
	    
	  }
	  
	  private void requestLocationUpdates(LocationManager locationManager, boolean showDialog) {
	    // Registers for updates on every enabled provider with no minimum time or distance, and
	    // counts them. After the loop, locationProvider holds the last provider seen.
	    Iterator iterator = locationManager.getProviders(true).iterator();
	    int locProviders = 0;
	    String locationProvider = null;
	    gpsFound=false;
	    
	    while (iterator.hasNext()) {
	      locationProvider = (String)iterator.next();
	      locationManager.requestLocationUpdates(locationProvider, 0,0,this);            
	      gpsFound = gpsFound || locationProvider.equals(LocationManager.GPS_PROVIDER);
	      locProviders = locProviders + 1;
	    }      
	    
	    // With no enabled provider, or only the passive one, nothing can produce a fix, so
	    // onComplete runs at once and shows the no-location or old-location warning.
	    if (locProviders == 0 || (locProviders == 1 && locationProvider.equals(LocationManager.PASSIVE_PROVIDER))) {
	      onComplete();
	    } else {
	      if (showDialog) {
	        showDialog(R.id.DIALOG_SEARCHING_FOR_LOCATION);
	      }
	      
	      //Wait up to 30 seconds for a fix, without creating the task more than once
	      if (locationTask == null) {
	        locationTask = new DelayedCallbackTask();
	        locationTask.setCallback(this);
	        // Off the serial executor, so the wait that opening the planner starts does not hold up the plan fetch.
	        locationTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, 0, 30000);
	      }
	    }                
	  }
	  
	  @Override
	  public final void onComplete() {
	    locationTask = null;
	    ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	    
	    try {
	      removeDialog(R.id.DIALOG_SEARCHING_FOR_LOCATION);                
	    } catch (Exception ex)  {
	      
	    }
	    
	    if (!isFinishing()) {
	      if (lastLocation == null) {
	        showDialog(R.id.DIALOG_NO_LOCATION);
	      } else if (lastLocation.getTime() < System.currentTimeMillis() - 60000L) {
	        showDialog(R.id.DIALOG_OLD_LOCATION);
	      } else {
	        useLocation(lastLocation);
	      }
	    }
	  }       
	  
	  /** Stops the location search; a later request starts a new wait. */
	  final void stopLocationUpdates() {
	    // Unlike onComplete, it shows no dialog and keeps lastLocation as it is.
	    locationTask = null;
	    ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	  }
	  
	  @Override
	  public void onLocationChanged(Location location) {
	    final float accuracy = location.getAccuracy();
	    final long time = location.getTime();
	    // Without a current fix, accuracy 0 and time 0 stand in, and the null test ahead of them
	    // has already accepted the fix.
	    final float lastAccuracy = lastLocation == null?0:lastLocation.getAccuracy();
	    final long lastTime = lastLocation == null?0:lastLocation.getTime();
	    
	    if (lastLocation == null || //This is always a winner
	        location.getProvider().equals(lastLocation.getProvider()) || //Always an improvement from the same provider
	        (lastAccuracy == 0 && accuracy > 0) || //A find with known accuracy is better than one without
	        (accuracy > 0 && accuracy < lastAccuracy && time > lastTime - 60000L) || //More accurate and not much older
	        accuracy == lastAccuracy && time > lastTime || //No improvement in accuracy time must be better
	        (lastTime < System.currentTimeMillis() - 60000L && time > lastTime + 60000L && time > System.currentTimeMillis() - 60000L)) //Time is very bad and this is less bad
	    {
	      lastLocation = location;
	      
	      // Ends the wait early on a fix under 1000 m when GPS is not available, or on a GPS fix
	      // under 50 m. For example, with GPS available, a 20 m GPS fix finishes at once, while a
	      // 300 m network fix only updates the dialog.
	      if ((!gpsFound && location.hasAccuracy() && location.getAccuracy() < 1000) || (location.getProvider().equals(LocationManager.GPS_PROVIDER) && location.hasAccuracy() && location.getAccuracy() < 50)) {
	        if (locationTask != null) {
	          locationTask.cancel(true);
	        }
	        
	        onComplete();
	      } else if (locationDialog != null) {
	        // The positive button is the Cancel button added in onCreateDialog. Relabelling it
	        // lets the user accept the fix found so far.
	        locationDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.option_accept);
	        
	        if (location.hasAccuracy()) {
	          locationDialog.setMessage(String.format(this.getResources().getString(R.string.text_location_obtained), (int)location.getAccuracy()));
	        } else {
	          locationDialog.setMessage(this.getResources().getString(R.string.text_location_rough));
	        }
	      }
	    }                
	  }
	  
	  @Override
	  public void onProviderDisabled(String provider) {
	    
	  }
	  
	  @Override
	  public void onProviderEnabled(String provider) {
	    
	  }
	  
	  @Override
	  public void onStatusChanged(String provider, int status, Bundle extras) {
	  }
	  
	  protected final void useLocation(Location location) {
	    // Does nothing unless an endpoint flag is set. Coordinates are stored as whole
	    // microdegrees, so 51.5074 becomes 51507400.
	    if (fromSelected || toSelected) {
	      final int latitude = (int)(location.getLatitude() * 1E6);
	      final int longitude = (int)(location.getLongitude() * 1E6);
	      final Time locationTime = new Time();
	      locationTime.set(location.getTime());
	      
	      String atcoCode = "L1" + latitude + longitude;
	      final String desc1 = getResources().getString(R.string.text_my_current_loc);
	      final String desc2 = locationTime.format(getResources().getString(R.string.text_your_location));
	      
	      if (autoAddresses) {
	        // The address progress dialog appears only when a single endpoint is being chosen, not
	        // in get-me-somewhere mode.
	        if (!fromSelected || !toSelected) {
	          showDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
	        }
	        
	        // The reverse geocode runs in the background alongside the insert below, and its
	        // callback is given the same generated code and time text.
	        AddressSearchCallback callback = new AddressSearchCallback(this,atcoCode,desc2);
	        ReverseGeocodeTask reverseTask = new ReverseGeocodeTask();
	        reverseTask.setCallback(callback);
	        reverseTask.execute(getApplicationContext(),latitude,longitude);
	      }
	      
	      try {
	        StopDatabase.getInstance(getApplicationContext());
	        final int rowId = StopDatabase.insertStop(atcoCode,getResources().getString(R.string.text_my_current_loc), desc2, latitude, longitude,"F", "L1", "", null,null, true);
	        StopDatabase.addFavStop(rowId);
	        
	        StopOverlayItem stop = new StopOverlayItem("L1",rowId,atcoCode, latitude, longitude, "M", null, false);
	        stop.title = desc1;
	        stop.snippet = desc2;
	        
	        // fromSelected takes priority here, the reverse of handleViewUri, so in
	        // get-me-somewhere mode the current location becomes the origin.
	        if (fromSelected) {
	          fromPoint = stop;
	          updateFromButton(true);
	        } else {
	          toPoint = stop;
	          updateToButton(true);
	        }
	        
	        // The plan is fetched automatically only once the destination is set as well.
	        if (fromSelected && toSelected && toPoint != null) {
	          onViewClick(findViewById(R.id.getPlansButton));
	        }
	      } catch (Exception ex) {
	        
	      }
	    }
	  }    
	  
	  @Override
	  protected void onStart() {
	    super.onStart();

	    SharedPreferences preferences   = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    
	    options = preferences.getInt("jpOptions", options);
	    maxWalkTime = preferences.getInt("maxWalkTime", maxWalkTime);
	    maxChanges = preferences.getInt("maxChanges", maxChanges);
	    walkSpeed = preferences.getInt("walkSpeed", walkSpeed);
	    // The custom picker is used unless "useCustomDatePicker" is false.
	    datePickerMode =  preferences.getBoolean("useCustomDatePicker", true)?1:0;
	    
	    try {
	      removeDialog(R.id.DIALOG_DATE_PICKER);
	    } catch (Exception ex) {
	      
	    }
	    
	    try {
	        removeDialog(R.id.DIALOG_TIME_PICKER);
	      } catch (Exception ex) {
	        
	      }    
	  }
	  
	  @Override
	  public void onResume() {
		  SharedPreferences preferences   = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		  autoAddresses = preferences.getBoolean("autoAddresses", true);
		  preferCountdown = preferences.getBoolean("preferCountdown", false);
	    refreshUi();
	    super.onResume();
	  }
	  
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    if (resultCode == RESULT_OK) {
	      switch (requestCode) {
	        case 0:
	          final int stopId = intent.getIntExtra("eu.evteza.STOP_ID",-1);
	          
	          if (stopId >= 0) {
	            StopOverlayItem stop;
	            final int latitude = intent.getIntExtra("eu.evteza.STOP_LAT",0);
	            
	            if (latitude == 0) {
	              StopDatabase.getInstance(getApplicationContext());
	              stop = JourneyPlanViewer.loadStop(stopId);
	            } else {
	              stop = new StopOverlayItem(intent.getStringExtra("eu.evteza.STOP_TYPE"),stopId,intent.getStringExtra("eu.evteza.STOP_ATCO"),latitude,intent.getIntExtra("eu.evteza.STOP_LNG",0), intent.getStringExtra("eu.evteza.STOP_BRNG"), null, false);
	              stop.title = intent.getStringExtra("eu.evteza.STOP_NAME");
	              stop.snippet = intent.getStringExtra("eu.evteza.STOP_STREET");
	            }
	          
	            if (stop != null) {
	              if (toSelected) {
	                toPoint = stop;
	                updateToButton(true);
	              } else {
	                fromPoint = stop;
	                updateFromButton(true);
	              }
	            }
	          
	            // As in handleViewUri, both flags set with a known origin start the fetch right
	            // away.
	            if (fromSelected && toSelected && fromPoint != null) {
	              onViewClick(findViewById(R.id.getPlansButton));
	            }
	            break;
	          }
	          
	          // When no stop came back, search opens again. A cancelled chooser reaches the same
	          // point through the else branch.
	          onSearchRequested();
	          break;
	        case 1:
	          this.journeyId = intent.getLongExtra("eu.evteza.JOURNEY_ID", -1L);
	          
	          if (journeyId >= 0) {
	            // The old itineraries are cleared and drawn empty before the chosen journey loads
	            // in the background.
	            itineraries.clear();
	            adapter.notifyDataSetChanged();
	            (new JourneyLoadTask(this,true)).execute(journeyId);
	          }
	          
	          break;
	      }
	      
	    } else {
	      switch (requestCode) {
	        case 0:
	          onSearchRequested();
	          break;
	      }
	    }
	  }
	  
	  @Override
	  public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
	    boolean handled=false;
	    Journey journey = (Journey) itineraries.get(position);
	    long mask = journey.lastUpdate;
	    boolean[] checked = new boolean[REMINDER_OFFSETS.length];
	    final int length = checked.length;
	    int limit = 0;
	    nowTime.setToNow();
	    // A reminder must fall at least one minute after now to be offered.
	    long alarmMinTime = nowTime.toMillis(true) + 60000L;
	    
	    for (int index = 0; index < length; index ++) {
	        checked[index] = (mask & (1 << index))>0;
	        // limit grows to cover every ticked offset and every offset whose reminder time is
	        // still more than a minute ahead. For a departure 25 minutes away, offsets of 5 to 20
	        // minutes are offered, so limit is 4. A ticked 60-minute bit raises it to 6 so that
	        // entry can still be unticked.
	        limit = checked[index]?index+1:limit;
	        // This local departureTime is the itinerary's own departure and hides the field of the
	        // same name.
	        long departureTime =  journey.departTime.toMillis(true);
	        limit = departureTime - REMINDER_OFFSETS[index] > alarmMinTime?index+1:limit;
	    }
	    
	    if (limit > 0) {
	      boolean[] checked2 = new boolean[limit];
	      System.arraycopy(checked, 0, checked2, 0, limit);          
	      // countdownChoices is cut to the same first limit entries, so its order must match
	      // REMINDER_OFFSETS.
	      String[] choices = getResources().getStringArray(R.array.countdownChoices);
	      String[] choices2 = new String[limit];
	      System.arraycopy(choices, 0, choices2, 0, limit);
	      new AlertDialog.Builder(this)
	      .setIcon(android.R.drawable.ic_dialog_alert)            
	      .setTitle(R.string.message_set_itinerary_alarm)
	      .setMultiChoiceItems(choices2,checked2, new AlarmMultiChoiceListener(this,checked))
	      .setPositiveButton(R.string.option_ok, new AlarmChoiceListener(this,checked,journey,view))
	      .setNegativeButton(R.string.option_cancel, null)
	      .show();
	      handled=true;
	    }                
	    
	    return handled;
	  }

	  @Override
	  public void onItemClick(AdapterView parent, View view, int position, long id) {
		  Intent intent = new Intent();
	    
	    if (this.maxServices > 0) {
	      intent.setClass(this,ItineraryViewer.class);
	    } else {
	      intent.setClass(getApplicationContext(), MapManager.class);
	      intent.setAction("ACTION_JRNY");
	    }
	    
	    intent.putExtra("eu.evteza.ITINERARY",((Journey)itineraries.get(position)).journeyId);
	    startActivity(intent);
	  }

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		final int viewId = parent.getId();

		if (viewId == R.id.itMaxWalkTime) {
			maxWalkTime = position;
		} else if (viewId == R.id.itMaxChanges) {
			maxChanges = position;
		} else if (viewId == R.id.itWalkSpeed) {
			walkSpeed = position;
		}		
		
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
	
	  @Override
	  public void onDestroy() {
	    super.onDestroy();
	    
	    if(isFinishing() && journeyId >= 0) {
	    	try{
	          SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	          SharedPreferences.Editor editor = preferences.edit();
	          editor.putLong("lastJourney",journeyId);
	          editor.commit();
	    	} catch (Exception ex) {
	    		
	    	}
	    }
	  }  


	  protected final void refreshUi() {
	    
	    updateFromButton(false);
	    updateToButton(false);
	    updateDateTimeButtons();
	    ToggleButton toggleButton = (ToggleButton)findViewById(R.id.toDepart);
	    toggleButton.setChecked((options & 1) != 0);
	    showModeIcons(this, findViewById(R.id.contentRoot),  options);
	    refreshContent();
	  }
	  
	  private void refreshContent() {
	    // Each plugin message decides on its own whether to show.
	    nowTime.setToNow();
	    
	    if (pluginHooks != null) {
	      InfoMessage listener;
	      
	      for (Object item : pluginHooks)  {
	        listener = (InfoMessage)item;
	        
	        if (listener.shouldShow(this)) {
	          listener.show(this);
	        }
	      }
	    }
	    
	    AdManager adManager = AdManager.getInstance();

	    // A banner ad is attached only for the authtag_a tag and when an ad type other than -1 is
	    // set. It is placed at the destination, converted from microdegrees back to degrees, or at
	    // zero coordinates when there is no destination.
	    if (getString(R.string.authtag_a).equals(authTag) && -1 != adManager.adType) {
	      Location location = new Location(LocationManager.GPS_PROVIDER);
	      
	      if (toPoint != null) {
	        GeoPoint point = toPoint.getPoint();
	    
	        location.setLatitude(point.getLatitudeE6()*1e-06);
	        location.setLongitude(point.getLongitudeE6()*1e-06);
	      }
	      
	      adManager.attachAd(this,(ViewGroup)findViewById(R.id.bannerAdArea),location);
	    }
	    
	    TextView creditView = (TextView)findViewById(R.id.credit_text);
	  
	    // The credit line is hidden while there are no results. Otherwise it shows the departure
	    // day, month and time, and maxServices is raised to the highest status among the results.
	    if (itineraries.isEmpty()) {
	      creditView.setVisibility(View.GONE);
	    } else {
	      creditView.setVisibility(View.VISIBLE);
	      creditView.setText(String.format(getResources().getString(R.string.text_credit_jp), "Example Apps",departureTime.format("%d %b"),departureTime.format("%H:%M")));
	      Journey journey;
	      
	      for (Object item : itineraries)  {
	        journey = (Journey)item;
	        maxServices = Math.max(maxServices, journey.status);
	      }
	    }
	    
	    
	    ListView listView = (ListView)findViewById(R.id.listView);
	    ((ArrayAdapter<?>)listView.getAdapter()).notifyDataSetChanged();
	    
	    TextView textView = (TextView)findViewById(R.id.text);
	    LinearLayout buttonPanel = (LinearLayout)findViewById(R.id.buttonPanel);
	  
	    // The shortcut button panel shows only while both endpoints are empty, and in that case
	    // the message text is hidden as well.
	    if (fromPoint == null && toPoint == null) {
	      buttonPanel.setVisibility(View.VISIBLE);
	    } else {
	      buttonPanel.setVisibility(View.GONE);
	      
	      // With only one endpoint set, the new-plan message replaces any other.
	      if (fromPoint == null || toPoint == null) {
	        emptyTextRes = R.string.text_jp_new_plan;
	      }      
	          
	      // An empty list leaves the message visible and returns early; a filled list hides it.
	      if (itineraries == null || itineraries.isEmpty())  {
	        textView.setText(emptyTextRes);
	        textView.setVisibility(View.VISIBLE);  
	        return;
	      }
	    }
	    
	    textView.setVisibility(View.GONE);
	  }        
	  
	  final void updateFromButton(boolean swap) {
	    // Shows the origin's title, or the prompt text when there is none. With swap true, it also
	    // asks for a redraw through postInvalidate.
	    Button fromButton = (Button)findViewById(R.id.fromText);     
	    
	    if (fromPoint != null) {
	      fromButton.setText(fromPoint.getTitle());
	    } else {
	      fromButton.setText(R.string.text_jrny_from);
	    }
	    
	    if (swap) {
	      fromButton.postInvalidate();
	    }
	    
	  }
	  
	  final void updateToButton(boolean swap) {
	    // Shows the destination's title, or the prompt text when there is none. With swap true, it
	    // also asks for a redraw through postInvalidate.
	    Button toButton = (Button)findViewById(R.id.toText);     
	    
	    if (toPoint != null) {
	      toButton.setText(toPoint.getTitle());
	    } else {
	      toButton.setText(R.string.text_jrny_to);
	    }
	    
	    if (swap) {
	      toButton.postInvalidate();
	    }
	    
	  }        
	  
	  private void updateDateTimeButtons() {
	    // The date button reads "today" only when the date-only RFC 3339 strings of now and the
	    // departure match. Otherwise it shows day and month.
	    nowTime.setToNow();
	    Button text = (Button)findViewById(R.id.date);
	    
	    if (nowTime.format3339(true).equals(departureTime.format3339(true))) {
	      text.setText(R.string.text_today);
	    } else {
	      text.setText(departureTime.format("%d %b"));
	    }
	    
	    Button timeText = (Button)findViewById(R.id.time);
	    timeText.setText(departureTime.format("%H:%M"));
	    
	    // Whole minutes until departure, rounded toward zero. 90 s ahead gives 1 and a past time
	    // gives 0 or less, both shown in red, while 5 minutes ahead shows in black.
	    if (Long.valueOf((departureTime.toMillis(false) - nowTime.toMillis(false)) / 60000L).intValue() <= 1)   {
	      text.setTextColor(getResources().getColor(R.color.red));
	      timeText.setTextColor(getResources().getColor(R.color.red));
	    } else {
	      text.setTextColor(getResources().getColor(R.color.black)); 
	      timeText.setTextColor(getResources().getColor(R.color.black));
	    }
	  }
	  
	  protected static void showModeIcons(Context context, View contentView, int options) { 
		    // Static so it can draw into either the whole content view or just the inner panel.
		    // Each icon gets an equal share of the row, is aligned to the top and has a 20 px
		    // right margin.
		    LinearLayout.LayoutParams rprms = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
		    rprms.gravity=Gravity.TOP;
		    rprms.setMargins(0, 0, 20, 0);
		    LinearLayout iconPanel = (LinearLayout)contentView.findViewById(R.id.options);
		    iconPanel.removeAllViews();
		    TextView label = (TextView)contentView.findViewById(R.id.usingText);
		    int length = TransportModes.defaultModes.size();
		    boolean show = true;
		    
		    ModeInfo mode;
		    
		    // Default modes appear when their flag bit is clear in options, so the icons list the
		    // modes left out. If every default mode's bit is set, the label and panel are hidden.
		    for (int index=0; index < length; index ++) {
		        mode = TransportModes.defaultModes.get(index);
		        
		        if ((mode.flag & options) == 0) {
		        	ImageView iconView = new ImageView(context);
		        	iconView.setImageResource(mode.icon);
		        	iconPanel.addView(iconView, rprms);
		        	show = false;
		        }
		    }
		    
		    if (show) { 
		      label.setVisibility(View.GONE);
		      iconPanel.setVisibility(View.GONE);
		    } else {
		      label.setVisibility(View.VISIBLE);
		      iconPanel.setVisibility(View.VISIBLE);
		    }
		    
		    iconPanel = (LinearLayout)contentView.findViewById(R.id.mobOptions);
		    iconPanel.removeAllViews();
		    show = false;
		    label = (TextView)contentView.findViewById(R.id.mobOptionsText);
		    length = TransportModes.verticalAccessModes.size();
		    
		    // Vertical access modes are the opposite of the default modes: each one appears when
		    // its bit is set, and the row hides when none is set.
		    for (int index=0; index < length; index ++) {
		        mode = TransportModes.verticalAccessModes.get(index);
		        
		        if ((mode.flag & options) != 0) { 
		        	ImageView iconView = new ImageView(context);
		        	iconView.setImageResource(mode.icon);
		        	iconPanel.addView(iconView, rprms);
		          show = true;
		        }
		    }
		    
		    if (show) {
			  label.setVisibility(View.VISIBLE);
		      iconPanel.setVisibility(View.VISIBLE);
		    } else {
			  label.setVisibility(View.GONE);
		      iconPanel.setVisibility(View.GONE);
		    }        
		    
		    iconPanel = (LinearLayout)contentView.findViewById(R.id.needingOptions);
		    iconPanel.removeAllViews();
		    length = TransportModes.levelAccessModes.size();
		    show = false;
		    
		    // Level access modes also appear when their bit is set, and the row hides when none is
		    // set.
		    for (int index=0; index < length; index ++) {
		        mode = TransportModes.levelAccessModes.get(index);
		        
		        if ((mode.flag & options) != 0) { 
		        	ImageView iconView = new ImageView(context);
		        	iconView.setImageResource(mode.icon);
		        	iconPanel.addView(iconView, rprms);
		          show = true;
		        }
		    }
		    
		    label = (TextView)contentView.findViewById(R.id.needingText);
		    
		    if (show) {
			  label.setVisibility(View.VISIBLE);
		      iconPanel.setVisibility(View.VISIBLE);
		    } else {
			  label.setVisibility(View.GONE);
		      iconPanel.setVisibility(View.GONE);
		    }
	  }        
	  
	  // Negative journey ids are error codes
	  @Override
	  public final void onPlanFetched(long journeyId, List itineraries, HashMap fares,ArrayList hooks) {
	    // Removing the progress dialog can fail if it is gone, and that failure is caught. Codes
	    // -12 and -8 show the connection warning and keep the old results. Any other id, including
	    // other negative ones, replaces the results in the list the adapter holds.
	    try {      
	      removeDialog(R.id.DIALOG_FETCHING_ITINERARIES);                
	    } catch (Exception ex)  { 
		    
	    }
	    
	    fetchTask = null;
	    
	    if (!isFinishing()) {
	      switch ((int)journeyId) {
	        case -12:      
	        case -8: 
	          showDialog(R.id.DIALOG_CONNECTION_PROBLEM);
	          break;
	        default:
	          this.journeyId = journeyId;
	          this.itineraries.clear();
	          this.itineraries.addAll(itineraries);
	          this.fareMap = fares;
	          this.pluginHooks = hooks;

		      // An empty result or a negative id shows the no-itineraries message both as a toast
		      // and as the list text.
		      if (itineraries.isEmpty() || journeyId < 0) {
		          emptyTextRes = R.string.text_no_itineraries;
			      Toast.makeText(this, R.string.text_no_itineraries, Toast.LENGTH_SHORT).show();	        
		      } else {
		    	  emptyTextRes = R.string.text_jp_start;
		      }
	          break;
	      }
	      
	      // resultTime is set and the screen refreshed after every completed fetch, including ones
	      // that ended with the connection warning.
	      resultTime.setToNow();
	      refreshContent();
	    }              
	  }        
	  
	 protected static StopOverlayItem loadStop(int stopRowId) {
	    // Reads one stop row by id through the STOP_COLUMNS projection. It returns null when no
	    // row matches or when any step throws, and callers such as updateFromButton show the
	    // prompt text for null.
	    Cursor cursor = null;
	    StopOverlayItem stop = null;
	    
	    try {
	      cursor = StopDatabase.getStopById(stopRowId,JourneyPlanViewer.STOP_COLUMNS);
	      
	      if (cursor != null) {
	        if (cursor.moveToFirst()) {
	          // The Type, Bearing and Ind columns go straight into the item, and Desc1 and Desc2
	          // become its title and snippet.
	          stop = new StopOverlayItem(
	                    cursor.getString(cursor.getColumnIndex("Type")),
	                    cursor.getInt(cursor.getColumnIndex("rowid")),
	                    cursor.getString(cursor.getColumnIndex("Atco")),
	                    cursor.getInt(cursor.getColumnIndex("LatE6")),
	                    cursor.getInt(cursor.getColumnIndex("LngE6")),
	                    cursor.getString(cursor.getColumnIndex("Bearing")),
	                    cursor.getString(cursor.getColumnIndex("Ind")),
	                    false);
	          stop.title = cursor.getString(cursor.getColumnIndex("Desc1"));
	          stop.snippet =  cursor.getString(cursor.getColumnIndex("Desc2")) ;
	        }
	        
	        cursor.close();
	      }
	    }
	    catch (Exception ex)
	    {
	    	
	    }
	    
	    
	    return stop;
	 }    

	private void handleAlarmIntent(Intent intent, boolean changed) {
		      // The countdown opens only when a journey is set, either the current one or the one
		      // being reloaded. The alarm offset and itinerary are taken from every alarm intent,
		      // even when no journey reload is needed.
		      long journeyId = intent.getLongExtra("eu.evteza.JOURNEY_ID",-1L);
		      
		      if (changed && journeyId != this.journeyId && journeyId >= 0) {
		        this.journeyId = journeyId;
		        itineraries.clear();
		        adapter.notifyDataSetChanged();
		        (new JourneyLoadTask(this,true)).execute(this.journeyId);
		      }
		      
		      itineraryId = intent.getLongExtra("eu.evteza.ITINERARY",-1L);
		      alarmChoice = intent.getIntExtra("eu.evteza.ALARM_CHOICE", -1);      
		      
		      if (this.journeyId >= 0) {
		        showDialog(R.id.DIALOG_COUNTDOWN_NOTIFY);
		      }		
	}
}
