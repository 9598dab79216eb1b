package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Displays the departures list for a stop. You can click on an
 * entry to get its route.
 */

@SuppressWarnings("unchecked")
public class DeparturesListViewer extends ActionBarActivity
  implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener,
  ExpandableListView.OnGroupClickListener {
  
	// Departures sorting
	static final GroupKeyComparator MODE_SORT_LINE_IMPL = new ServiceSorter();
	static final GroupKeyComparator MODE_DEST_SORT_IMPL = new ServiceSorter();
	static final GroupKeyComparator MODE_DEST_NOFEST_IMPL = new CompositeSorter();
	static final GroupKeyComparator MODE_SCHED_SORT_IMPL = new DestinationSorter();
	static final GroupKeyComparator MODE_FEST_SORT_IMPL = new PlatformSorter();
	static final GroupKeyComparator MODE_SORT_IMPL = new ScheduledTimeSorter();
	static final GroupKeyComparator MODE_TRACK_SORT_IMPL = new LiveTimeSorter();
	
	// Columns returned by queries
	public static final String[] DEPARTURE_COLUMNS = 
		new String[]{"Atco",
		"LatE6", "LngE6",
		 "Desc1", "Desc2",
		 "rowid", "Type"
		};
	
	/**
	 * sortModes and sortGrouped are parallel arrays indexed by railSortIndex, so both must keep
	 * the same length and railSortIndex must stay within 0..3. Non-rail stops keep index 0, where
	 * sortGrouped is false, so their grouping follows sortByTime alone.
	 */
	static GroupKeyComparator[] sortModes = {MODE_SORT_IMPL, MODE_TRACK_SORT_IMPL,
		MODE_SCHED_SORT_IMPL, MODE_FEST_SORT_IMPL };
	static boolean [] sortGrouped = {false, false, true, true };

	/**
	 * Full parsed list; departures holds the filtered, sorted subset the adapters show.
	 */
	List fetchedDepartures = new ArrayList();
	List departures;
	HashMap lineFilter;
	ArrayAdapter listAdapter;
	BaseExpandableListAdapter expandableAdapter;
	DepartureFetchTask fetchTask;
	Dialog dialog;
	// Stop id
	int stopId;
	// ATCO code for the stop whose departures are being displayed.
	String atcoCode;
	// Name of the stop.
	String stopName;
	// What street it's on - necessary info if the name is generic.
	String stopStreet;
	// Location
	int latE6;
	int lngE6;
	// Type of stop
	String stopType;	
	// Problems reported with one or more lines.
	List incidents = new ArrayList();
	
	List activityHooks = new ArrayList();
	
	String authTag;
	
	// Filter on a stop or line
	String filterArg;
	String filterLine;
	
	/**
	 * 0 shows live times, any other value shows scheduled times.
	 */
	int timeMode = 0;
	/**
	 * elapsedRealtime of the last display that had departures; 0 means none yet.
	 */
	long lastFetchTime = 0;
	// Historical departures
	String searchDate;
	
	// Is the current stop a rail stop?
	boolean railMode;
	// Is this a subway station
	boolean subwayMode;
	// Are we showing a truncated list?
	boolean truncated;
	
	final static String TAG = "DeparturesListViewer";	
	boolean sortByTime = false;
	boolean showOperator = false;
	int railSortIndex = 0;

	Time now = new Time();
	Time tmpTime = new Time();
	/**
	 * Default time zone at construction, used to display historical search times.
	 */
	String timezone = tmpTime.timezone;
	boolean dialogsPending = false;
	
	/**
	 * Start row of each section when grouping.
	 */
	int [] sectionStarts;
	// Line choices pending in the filter dialog
	boolean [] lineChoices;
	
	/**
	 * Number of valid entries at the start of sectionStarts.
	 */
	int sectionCount;
	
	// Which app one uses to display routes
	int routeViewMode = 0; 
	
	/**
	 * Convert a density-scaled pixel measurement to an actual one.
	 */
	private int dpToPixels(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel, e.g. 6 dp at density 2.625 gives 15.75+0.5, truncated to
		// 16.
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Formats a departure in a readable form
	 */
	String formatDeparture(Departure d, String prefix) {
		String text;
		if (d.expectedTime != null) {
		  // Whole minutes from the board time to the estimate. Division truncates toward zero, so
		  // 125 minutes gives "2h 5 m", 59 gives "59 min", and anything under one minute or in the
		  // past shows as "now".
		  int mills = Long.valueOf((d.expectedTime.toMillis(false) - now.toMillis(false))/60000).intValue();
		  if (mills > 59) {
			int hours = mills/60;
			int mins = mills%60;
		    text = ((prefix==null)?"":(prefix + "in ")) + hours + "h " + mins + " m";
		  }
		  else if (mills > 0) {
		    text = ((prefix==null)?"":(prefix + "in ")) + mills + " min";
		  }
		  else {
		    text = ((prefix==null)?"":(prefix + "due ")) + "now";
		  }
		}
		else if (d.scheduledTime != null){
		  // The scheduled time is used only when there is no live estimate; with neither, the text
		  // is empty.
		  text = ((prefix==null)?"":(prefix + "at ")) + d.scheduledTime.format("%H:%M");
		}
		else {
		  text = "";	
		}
		return text;
	}

	/**
	 * Lists the times of the departures following the first one in a section,
	 * looking at no more than three departures of the section.
	 */
	CharSequence getSectionSummary(int section) {
		int start = sectionStarts[section];
		int end;
		if (sectionCount > section + 1) {
			end = sectionStarts[section + 1];
		}
		else {
			end = departures.size();
		}
		// Caps the section at three rows. The first row is shown on its own, so the summary covers
		// at most the next two, e.g. rows 10, 11 and 12 give "11's time and 12's time".
		if (end - start > 3) {
			end = start + 3;
		}
		StringBuilder summary = new StringBuilder();
		if (start + 1 < end) {
			summary.append(formatDeparture((Departure) departures.get(start + 1), null));
		}
		for (int row = start + 2; row < end - 1; row++) {
			summary.append(", ").append(formatDeparture((Departure) departures.get(row), null));
		}
		// A section of exactly two rows yields just one time, and a single-row section yields an
		// empty summary.
		if (start + 2 < end) {
			summary.append(" and ").append(formatDeparture((Departure) departures.get(end - 1), null));
		}
		return summary;
	}

	/**
	 * Parses the fetched departures feed into the departure, incident and hook lists,
	 * and records the board time and whether the list was truncated.
	 */
	void parseDepartures(InputSource source) {
		// Any parse failure is swallowed, and now and truncated keep their previous values.
		try {
			StopXmlHandler handler = new StopXmlHandler(fetchedDepartures, incidents, activityHooks);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Android's own parser reports local names; other parsers do so only when namespace-aware.
			factory.setNamespaceAware(true);
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			// Refuse external entities where the parser supports it
			try {
				// setFeature throws for features the parser does not recognise; that is ignored so
				// parsing goes ahead.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			}
			catch (Exception e) {
			}
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception e) {
			}
			xmlReader.setContentHandler(handler);
			xmlReader.parse(source);
			// The feed's board time replaces the device time, so relative times in formatDeparture
			// are measured from the feed's own clock.
			now = handler.getTime();
			truncated = !handler.isFinished();
		}
		catch (Exception e) {
		}
	}


	/**
	 * Creates the default menu for the activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.dep_menu, menu);	
		return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * Responds to menu items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
	    switch (item.getItemId()) {
	    	case R.id.menu_refresh:
	    		// A new fetch starts only when no fetch task is still running.
	    		if (fetchTask == null || fetchTask.getStatus() == AsyncTask.Status.FINISHED ||
	    				  fetchTask.isCancelled()) {
	    			// A historical board, or one fetched within the last 30 seconds, is not
	    			// refetched; DialogDelayTask runs instead.
	    			if (searchDate != null || lastFetchTime >= SystemClock.elapsedRealtime()-30000) {
	    				new DialogDelayTask(DeparturesListViewer.this).execute();
	    			}
	    			else {
	    				// Fetch non-historical updates.
	    				fetchTask = new DepartureFetchTask(DeparturesListViewer.this);
	    				fetchTask.execute(atcoCode, String.valueOf(timeMode), authTag, null, filterLine);
	    			}
	    		}
	    	    handled = true;
	    		break;
	    	case R.id.menu_launch_preferences:
	    		startActivity(new Intent(getBaseContext(), Preferences.class));;
	    		handled = true;
	    		break;
	    	case R.id.menu_add_to_favourites:
	    		try {
	    			StopDatabase.getInstance(getApplicationContext());
	    			StopDatabase.addFavStop(stopId);
	    			FavouritesListViewer.sendWidgetUpdate(DeparturesListViewer.this);
	    		}
	    		catch (Throwable e) {
	    			// The confirmation is shown either way
	    		}
	    		Toast.makeText(this, R.string.message_favourite_added, Toast.LENGTH_SHORT).show();
	    		handled = true;
	    		break;
	    	case R.id.menu_change_sort:
	    		if (railMode) {
	    			showDialog(R.id.DIALOG_CHANGE_DEP_SORT_RAIL);
	    		}
	    		else {
	    			// Non-rail stops just flip between flat and grouped views and save the choice
	    			// as "bsort".
	    			sortByTime = !sortByTime;
	    	    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
	    	    	editor.putBoolean("bsort", sortByTime);
	    	    	editor.commit();
	    	    	if (subwayMode) {
				    	sortDepartures(MODE_SORT_LINE_IMPL, sortByTime);
	    			}
	    			else {
	    				sortByTime();
	    			}
	    			refreshAdapters();
		    	}
	    	    handled = true;
	    		break;
	    	case R.id.menu_show_operator:
	    		showOperator = !showOperator;
	    		refreshDisplay(null);
	    		// Store the operator display setting in preferences
	    		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
	    		editor.putBoolean("showOperator", showOperator);
	    		editor.commit();
	    	    handled = true;
	    	    break;
	    	case R.id.menu_define_filter:
	    		if (railMode) {
	    		  onSearchRequested();
	    		}
	    		else {
	    		  if (lineFilter.isEmpty()) {
	    			  Toast.makeText(this, R.string.message_no_lines, Toast.LENGTH_SHORT).show();
	    		  }
	    		  else {
				    // Build filter options for that stop
				    final AlertDialog.Builder builder = new AlertDialog.Builder(DeparturesListViewer.this);
				    builder.setTitle(R.string.text_select_to_show);
				    CharSequence [] lines = new CharSequence[lineFilter.size()];
				    boolean [] lineStates = new boolean[lineFilter.size()];
				    int i = 0;
				    // Copying into a TreeMap lists the lines in key order, and lines and
				    // lineStates share that index so the listeners can map choices back.
				    for (Iterator iter = new TreeMap(lineFilter).entrySet().iterator(); iter.hasNext();) {
				    	Map.Entry pairs = (Map.Entry) iter.next();
				    	lines[i] = pairs.getKey().toString();
				    	lineStates[i]= ((Boolean) pairs.getValue()).booleanValue();
				    	i++;
					}
				    builder.setMultiChoiceItems(lines, lineStates, new MultiChoiceListener(this));
				    builder.setPositiveButton(R.string.option_save, new RouteFilterSaveListener(this, lines));
				    builder.setNeutralButton(R.string.option_apply, new ApplyFilterListener(this, lines));
				    builder.setNegativeButton(R.string.option_cancel, new CancelFilterListener(this));
				    AlertDialog alert = builder.create();
				    alert.show();
	    		  }
	    		}
	    		handled = true;
	    		break;
	        case R.id.menu_give_feedback:
	        	FeedbackDialog f = new FeedbackDialog(DeparturesListViewer.this, atcoCode, stopStreet);
	        	f.show();
	    		handled = true;
	    		break;
	    }
	    return handled;
	}
	  
	  
	public void onAlertButtonClicked(View v) {
		showDialog(R.id.DIALOG_LINE_STATUS_DETAIL);
	}

	 
	/**
	 * Define the dialogs & set some of their elements.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
	    // Managed dialogs are created once per id and reused until removeDialog, so content built
	    // here reflects the state at first display.
	    switch(id) {
	    	case R.id.DIALOG_CONNECTION_PROBLEM:
	    		dialog = new AlertDialog.Builder(DeparturesListViewer.this)
	    		    .setIcon(android.R.drawable.ic_dialog_alert)
	    		    .setTitle(R.string.title_warning)
	    		    .setMessage(R.string.message_no_internet)
	    		    .setPositiveButton(R.string.option_check_settings, new WirelessSettingsClickListener(this))
	    		    .setNegativeButton(R.string.option_cancel, null)
	    		    .create();
	    	    break;
	    	case R.id.DIALOG_DOWNLOADING:
	    		dialog = ProgressDialog.show(DeparturesListViewer.this, "",
	    		  	       getResources().getString(R.string.message_fetching_departures), false);
	    		break;
	    	case R.id.DIALOG_NO_LOCATION:
			    dialog = new AlertDialog.Builder(this)
			    	.setIcon(android.R.drawable.ic_dialog_alert)
		    		.setTitle(R.string.title_warning)
		    		.setMessage(R.string.message_no_location)
		    		.setPositiveButton(R.string.option_check_settings, new LocationSettingsListener(this))
		    		.setNegativeButton(R.string.option_cancel, null)
		    		.create();
			    break;
	    	case R.id.DIALOG_DOWNLOADING_ROUTE:
	    		dialog = ProgressDialog.show(DeparturesListViewer.this, "",
	    		  	       getResources().getString(R.string.message_fetching_route), false);
	    		break;
	    	// Prepare a list of alerts & display it
	    	case R.id.DIALOG_LINE_STATUS_DETAIL:
	    		String [] messageList;
	    		messageList = new String [incidents.size()];
	    		int i = 0;
	    		for (LineStatus incident : (List<LineStatus>) incidents) {
	    			// Line "S" marks a station-wide incident, which has no line name; others take
	    			// their name from TransportMaps.letterNames.
	    			messageList[i++] = incident.line.equals("S")?
	    					String.format(getResources().getString(R.string.text_incident_station), incident.status,  incident.details) :
	    					        String.format(getResources().getString(R.string.text_incident_line), TransportMaps.letterNames.get(incident.line), incident.status, incident.details);
	    		}
	    		ListView alertList = new ListView(this);
	    		// A single item is shown as the message, several as a list.
	    		ArrayAdapter<String> listAdapter = 
	    			new ArrayAdapter<String>(this, R.layout.incident_alert_list_item, R.id.incidentText, messageList);
	    		alertList.setAdapter(listAdapter);
	    		AlertDialog.Builder builder = new AlertDialog.Builder(DeparturesListViewer.this)
	    		    .setIcon(android.R.drawable.ic_dialog_alert)
	    		    .setTitle(R.string.title_attention)
	    		    .setNegativeButton(R.string.option_ok, null);
	    		// A single incident is shown as the dialog message; any other count is shown as a
	    		// list.
	    		if (messageList.length==1) {
	    		  builder.setMessage(messageList[0]);
	    		}
	    		else {
	    		  builder.setView(alertList);
	    		}
	    		dialog = builder.create();
	    		break;
	    	// Sort departures (rail)
	    	case R.id.DIALOG_CHANGE_DEP_SORT_RAIL:
		    	String [] displayValues = getResources().getStringArray(R.array.departureSortOptions);
		    	String [] sortValues = getResources().getStringArray(R.array.departureSortOptionValues);
		    	int s;
		    	// Set the default index into the value array to match the current sort
		    	for (s=0; s<sortValues.length; s++) {
		    		// Selects the option whose value equals railSortIndex; if none matches, the
		    		// loop ends at length and is pulled back to the last option.
		    		if (railSortIndex == Integer.parseInt(sortValues[s])) {
		    			break;
		    		}
		    	}
		    	// Ensure that the selector doesn't point past end of list
		    	if (s==sortValues.length) s--;
		    	dialog = new AlertDialog.Builder(DeparturesListViewer.this)
		    	  .setTitle(R.string.message_choose_tracking_interval)
	              .setSingleChoiceItems(displayValues, s, new SortRailClickListener(this, sortValues))
	              .create();
	    	    break;
	    	default:
		    	dialog = new AlertDialog.Builder(DeparturesListViewer.this)
	    	      	.setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(R.string.title_warning)
				    .setMessage(R.string.message_unknown)
				    .setPositiveButton(R.string.option_check_settings, new WirelessSettingsClickListener(this))
				    .setNegativeButton(R.string.option_retry, null)
				    .create();
	    }
	    return dialog;
	}
    
	/**
	 * Fetch updated departures according to whether to not you wish to display live
	 * arrival times.
	 */
	public void onLiveTimesClicked(View v) {
		// Checked selects live times (mode 0); unchecked selects scheduled times (mode 1).
		if (((CheckBox) v).isChecked()) timeMode = 0;
		else timeMode = 1;
		// Fetch non-historical updates, if current only.
		if (searchDate == null) {
			// Refetch only for these stops; otherwise just redraw.
			if (atcoCode.startsWith("490") || subwayMode || truncated) {
			  // Only these stops are refetched when the time mode changes; the rest are redrawn
			  // from the data already held.
			  fetchTask = new DepartureFetchTask(this);
		      fetchTask.execute(atcoCode, String.valueOf(timeMode), authTag, null, filterLine);
			}
			else {
			  refreshDisplay(null);
			}
		}
	}
	

	/**
	 * Save data required when the screen orientation changes.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		DepartureViewState viewState = new DepartureViewState(this);
		
		return viewState;
	}
	
	
	/**
	 * Checks whether the activity is being created or resumed and sets up the departures
	 * accordingly.
	 */
   @Override
   protected void onCreate(Bundle savedInstanceState) {        
      // Get the stored preferences for last-used font size first
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
      int launchChoice;
      try {
        // An unparsable value falls back to 0, and any value other than 1 or 2 keeps the default
        // theme.
        launchChoice = Integer.parseInt(prefs.getString("fontSet", String.valueOf(0)));
 	  }
 	  catch (Exception e) {
 		  Log.d(TAG, "Invalid launch choice string in xml?");
 		  launchChoice = 0;
 	  }
 	  // Apply the theme
 	  switch(launchChoice) {
         case 1:
            setTheme(R.style.AppTheme_Med);
            break;
         case 2:
           	setTheme(R.style.AppTheme_Large);
           	break;
         }
      // setTheme has to run before super.onCreate and setContentView, or the chosen theme won't
      // apply to the inflated views.
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.departure_board_layout);
      
      // Set the listener in case the user clicks on an entry.
      ListView listView = (ListView) findViewById(R.id.departures_listview);
      listView.setOnItemClickListener(this);
      
      ExpandableListView expListView = (ExpandableListView) findViewById(R.id.departures_exp_listview);
      expListView.setOnChildClickListener(this);
      
      // Place the expandable list indicator on the right for the current screen width
	  DisplayMetrics metrics = new DisplayMetrics();
	  getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // Example: width 1080 px at density 3 places the indicator between 1080-138=942 and
      // 1080-18=1062.
      int indicatorLeft = metrics.widthPixels - dpToPixels(46);
      int indicatorRight = metrics.widthPixels - dpToPixels(6);
      // setIndicatorBoundsRelative exists only from JELLY_BEAN_MR2, so older releases use the
      // absolute version.
      if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
    	  expListView.setIndicatorBounds(indicatorLeft, indicatorRight);
      }
      else {
          expListView.setIndicatorBoundsRelative(indicatorLeft, indicatorRight);
      }
      
      try {
    	showOperator = prefs.getBoolean("showOperator", showOperator);
 	  }
 	  catch (Exception e) {
 		  Log.d(TAG, "Invalid launch choice string in xml?");
 	  }
 	  
   	  DepartureViewState retained = (DepartureViewState) getLastNonConfigurationInstance();
   	  if (retained != null) {
   		  // After a configuration change, state is restored from the retained object and nothing
   		  // is refetched; the adapters are rebuilt because they are bound to this activity
   		  // instance.
   		  retained.restore(this);
   		  
   		  if (railMode) {
   			 listAdapter = new DepartureAdapter(this, this, departures);
   		  }
      	  else {
   			listAdapter = new DepartureListAdapter(this, this, departures);
      	  }
   	      listView.setAdapter(listAdapter);   	  
   	      if (railMode) {
  			expandableAdapter = new RailDepartureExpandableAdapter(this);
      	  }
      	  else {
      		expandableAdapter = new DepartureExpandableAdapter(this);
      	  }
      	  expListView.setAdapter(expandableAdapter);   	  
   	      
   	      toggleListViews(listView, expListView, sortByTime);
   	      
   	      refreshDisplay(null);
   	  }
   	  else {      
          // Initialize the departure list object holder.
          fetchedDepartures = new ArrayList();
          departures = new ArrayList();
          
    	  // Date for historical departures, if any
    	  searchDate = getIntent().getStringExtra("eu.evteza.DATESTR");
          
    	  // Set the stop id etc., from  either the intent or the widget
          stopId = getIntent().getIntExtra("eu.evteza.STOP_ID", -1);
          stopName = getIntent().getStringExtra("eu.evteza.STOP_NAME");
          stopStreet = getIntent().getStringExtra("eu.evteza.STOP_STREET");
          
          // Get the line filter if applicable
          filterArg = getIntent().getStringExtra("eu.evteza.FILTER");
          
      	  // Open database & look up the stop
      	  StopDatabase.getInstance(getApplicationContext());
          try {
        	Cursor champion;
        	// Gets the stop proper
            if (stopId >= 0) {
              champion = StopDatabase.getStopById(stopId, DEPARTURE_COLUMNS); 
            }
            else {
            	atcoCode = getIntent().getStringExtra("eu.evteza.ATCO_CODE");
              champion = StopDatabase.getStopByAtco(atcoCode, DEPARTURE_COLUMNS); 
            }
            if (champion.moveToFirst()) {
              // Indices follow the order of DEPARTURE_COLUMNS; reordering that array changes what
              // each getter reads.
              atcoCode = champion.getString(0);
              latE6 = champion.getInt(1);
              lngE6 = champion.getInt(2);
              stopName = champion.getString(3);
              stopStreet = champion.getString(4);
              stopId = champion.getInt(5);
              stopType = champion.getString(6);
            }
            champion.close();
          }
          catch (Exception e) {
        	Log.d(TAG, String.valueOf(e.getMessage()));
          }
    	       
          // Now we have info about the stop, get the display ready & populate it if appropriate.
      	  if (atcoCode == null) {
             // No stop could be found, e.g. for a widget whose
      		 // stop hasn't been properly defined.
      		 Toast.makeText(this, "No stop for widget - please correct", Toast.LENGTH_SHORT).show();
      		 this.finish();
      	  }
      	  else {
      		  // A "910" prefix marks a rail stop. Rail stops read the "rsort" preference, others
      		  // read "bsort".
      		  if (atcoCode.startsWith("910")){
      			  railMode = true;
      			  railSortIndex = prefs.getInt("rsort", railSortIndex);
      			  // Create the list adapters
      			  listAdapter = new DepartureAdapter(this, this, departures);
      			  expandableAdapter = new RailDepartureExpandableAdapter(this);
      			  if (filterArg != null) {
      				  filterLine = filterArg;
      			  }
      		  }
      		  else {
      			  sortByTime = prefs.getBoolean("bsort", sortByTime);
      			  listAdapter = new DepartureListAdapter(this, this, departures);
      			  expandableAdapter = new DepartureExpandableAdapter(this);
      		  }
              listView.setAdapter(listAdapter);
              expListView.setAdapter(expandableAdapter);
              
              // Subway stations are always shown grouped.
              if (atcoCode.startsWith("ZZLU", 4) || "MSW".equals(stopType)) {
            	  // This overrides the saved "bsort" choice, so subway boards always open grouped.
            	  sortByTime = true;
            	  subwayMode = true;
              }
              toggleListViews(listView, expListView, sortByTime);
          
              // Start the background load task.
              new DepartureLoadTask(this).execute((Void[]) null);
          
              // Initialize the filter
              lineFilter = new HashMap();
              if (filterArg != null) {
            	lineFilter.put(filterArg, Boolean.TRUE);
              }
              try {
                Cursor lines = StopDatabase.getStopLines(stopId);
            	// Read in filter toggle states, or apply a default state based on
            	// provided filter arg if available
            	if (!railMode) {
                  while (lines.moveToNext()) {
            	    // With no filter argument, the stored toggle (1 = shown) applies; with one,
            	    // only the line equal to it is shown.
            	    lineFilter.put(lines.getString(0),
            			 (filterArg==null?(lines.getInt(1)==1?true:false):lines.getString(0).equals(filterArg)?true:false));
            	  }
            	}
            	else {
            	  // For rail stops, the first stored line is the filter
            	  if (lines.moveToFirst()) {
            		// If the stop has stored lines, the first one replaces any filterLine taken
            		// from the intent.
            		filterLine = lines.getString(0);
            	  }
            	}
            	lines.close();
              }
              catch (Exception e) {
            	Log.d(TAG, "Error reading lines for stop");
              }
            
              /** Choose the auth tag by ad-free status */
              int status = Preferences.getAdFreeStatus(this.getApplicationContext(), false);
              // Status 4 or higher selects authtag_b, which refreshDisplay also uses to skip the
              // banner.
              if (status >= 4) {
            	authTag = getString(R.string.authtag_b);
              } else {
            	authTag = getString(R.string.authtag_a);
              }
             
              /** Refresh */
              // If this is a newly created activity, refresh immediately. If resuming, only refresh if it's been
              // over 30 seconds.
              if (lastFetchTime == 0) {
            	// Only this first fetch passes searchDate, so a historical board loads once; later
            	// refreshes pass null.
            	fetchTask = new DepartureFetchTask(this);
                fetchTask.execute(atcoCode, String.valueOf(timeMode), authTag, searchDate, filterLine);
              }
              else {
        	    if (lastFetchTime < SystemClock.elapsedRealtime()-30000 && searchDate == null) {
        	      // Does not fetch non-null historical departures.
        	      fetchTask = new DepartureFetchTask(this);
                  fetchTask.execute(atcoCode, String.valueOf(timeMode), authTag, null, filterLine);
                }
              }
      	    } 
   	        }
   	    }

	
	/**
	 * Handle plain intents. These Intents are posted automatically by the system when the user taps a
	 * suggestion in the dropdown.  (When the user presses the search button, the intent with
	 * Intent.ACTION_SEARCH is created, as per the searchable Activity guidelines).
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// To handle DELIBERATELY clicking a line suggestion
			handleViewIntent(intent.getData());
		}
		else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// To handle search results after the user PRESSES the SEARCH BUTTON
		    String query = intent.getStringExtra(SearchManager.QUERY);
		    String authority = getString(R.string.search_authority); 
		    Uri uri = Uri.parse("content://" + authority + "/rail/search_suggest_query?limit=50");
		    // The query is passed as a selection argument, and the URI caps results at 50.
		    Cursor cursor = getContentResolver().query(uri, null, "?", new String[] {query}, null);
		    if (cursor != null && cursor.getCount() > 0) {
		    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
		    	int numResults = cursor.getCount();
		    	// numResults serves both as the plural quantity and as the first format argument,
		    	// followed by the query.
		    	ad.setTitle(getResources().getQuantityString(R.plurals.search_results, numResults, numResults, query));
		    	// Add the rows to an array list & extract values
		    	ArrayList map = new ArrayList();
		    	while (cursor.moveToNext()) {
		    		HashMap matchRow = new HashMap();
		    		matchRow.put("MTCH", cursor.getString(1));
		    		matchRow.put("ADDR", cursor.getString(2));
		    		map.add(matchRow);
		    	    
		    	}
		        ListAdapter adapter = new SimpleAdapter(this, map, R.layout.address_search_result,
		                new String[] {"MTCH", "ADDR"}, new int[] { R.id.match, R.id.address });
		        // The cursor is passed on to the click listener and is not closed here.
		        ad.setAdapter(adapter, new GeocoderItemClickListener(this, cursor));

	    		ad.create().show();
		    }
		    else {
				if (cursor != null) cursor.close();
				new AlertDialog.Builder(DeparturesListViewer.this)
    	    	    .setIcon(android.R.drawable.ic_dialog_alert)
    			    .setTitle(getString(R.string.no_results, query))
    			    .setMessage(getString(R.string.no_results, query))
    			    .setPositiveButton(R.string.option_check_settings, new WirelessSettingsClickListener(this))
    			    .setNegativeButton(R.string.option_cancel, null)
    			    .create().show();
		    }
		    
		}
	}
	
	/*
	 * Handle a suggestion click: filter on the chosen line, or clear the line filter.
	 */
	void handleViewIntent(Uri lastPathUri) {
		String lastPath = lastPathUri.getLastPathSegment();
		// The path segment is a one-letter prefix plus a number. "R" or "S" sets the filter from
		// the number after the prefix; "X" clears it and deletes the stop's stored lines; any
		// other prefix is ignored.
		if (lastPath.startsWith("R",0) || lastPath.startsWith("S",0)) {
			StopDatabase.getInstance(getApplicationContext());
    		try {
    		  // If this lookup fails, the error is logged and the fetch below still runs with the
    		  // current filterLine.
    		  filterLine = StopDatabase.getStopAtco(Integer.valueOf(lastPath.substring(1)).intValue());
    		  // Add the route to the stop
    		  final ArrayList newLine = new ArrayList();
    		  newLine.add(filterLine);
    		  StopDatabase.addStopLines(stopId, newLine);
    		}
    		catch (Exception e) {
    			Log.d(TAG, String.valueOf(e.getMessage()));
    		}
			// Refresh data
			fetchTask = new DepartureFetchTask(DeparturesListViewer.this);
			fetchTask.execute(atcoCode, String.valueOf(timeMode), authTag, null, filterLine);
		}
		else if (lastPath.startsWith("X", 0)) {
			// Handle view all click
			filterLine = null;
			// Delete the stop-line data
			StopDatabase.getInstance(getApplicationContext());
    		try {
    		  StopDatabase.deleteStopLines(stopId);
    		}
    		catch (Exception e) {
    			Log.d(TAG, String.valueOf(e.getMessage()));
    		}
			// Refresh data
			fetchTask = new DepartureFetchTask(DeparturesListViewer.this);
			fetchTask.execute(atcoCode, String.valueOf(timeMode), authTag, null, filterLine);
		}
	}
	
	/**
	 * Toggle display of departures according to their grouping preference.
	 */
	private static void toggleListViews(View listView, View expandableListView, boolean sortByTime) {
		// Exactly one of the two list views is visible at a time.
		if (sortByTime) {
			listView.setVisibility(View.GONE);
			expandableListView.setVisibility(View.VISIBLE);
		}
		else {
      	  listView.setVisibility(View.VISIBLE);
      	  expandableListView.setVisibility(View.GONE);
		}
	}


	/**
	 * Removes any pending progress dialogs.
	 */
    @Override
    public void onResume() {
    	super.onResume();
    	// Each removal is guarded on its own, so a failure on one dialog doesn't stop removal of
    	// the other.
    	if (dialogsPending) {
    	  try {
		    removeDialog(R.id.DIALOG_DOWNLOADING_ROUTE);
          }
    	  catch (Exception e) {
  			}
		  try {
			removeDialog(R.id.DIALOG_DOWNLOADING);
          }
		  catch (Exception e) {
    		}
    	}
    }
    
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    
    /**
	 * Handles what happens if we select a child
	 */
	public boolean onChildClick (ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The child id is used as a flat index into departures, so the expandable adapter's child
		// ids must equal row positions in that list.
		onItemClick(parent, v, Long.valueOf(id).intValue(), id);
		return true;
	}

    
	/**
	 * Handles what happens when the user clicks on an entry.
	 */
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Positions beyond the filtered list are ignored.
		if (position < departures.size()) {
			Departure d = (Departure) departures.get(position);
		    String line = d.operator;
		    String name = d.service;
		    String destination = d.destination;
		    String opCode = d.operatorCode;
		    
		    String scheduledStr = null, estimatedStr = null;
		    
		    if (d.scheduledTime != null) scheduledStr = d.scheduledTime.format3339(false);
		    if (d.expectedTime != null) estimatedStr = d.expectedTime.format3339(false);
		    // Whether a live estimate applies in the current time mode
		    boolean hasMotion = false;
		      // Live mode uses any estimate. Scheduled mode counts an estimate only when there is
		      // no scheduled time.
		      if ((timeMode == 0 && d.expectedTime != null) || (timeMode != 0 && d.scheduledTime == null && d.expectedTime != null)) {
		        hasMotion = true;
		      }
            
            // The progress dialog is shown before RouteLoadTask starts.
            showDialog(R.id.DIALOG_DOWNLOADING_ROUTE);
              
            // Show whole route or just direction leg?
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            boolean showWholeRoute = false;
            try {
              showWholeRoute = prefs.getBoolean("showWholeRoute", false);
            }
            catch(Exception e) {
              Log.d(TAG, "Invalid launch choice string in xml?");
            }
            
            try {
              routeViewMode = Integer.parseInt(prefs.getString("routeViewerPref", String.valueOf(routeViewMode)));
            }
            catch(Exception e) {
              Log.d(TAG, "Invalid routeViewerPref string in xml?");
            }            
            
            boolean cacheEnabled = true;
            try {
              cacheEnabled = prefs.getBoolean("cacheRoutes", true);
            }
            catch(Exception e) {
              Log.d(TAG, "Invalid routeViewerPref string in xml?");
            }    
            
            RouteLoadTask ra = new RouteLoadTask(this);
              ra.execute(name, line, destination, scheduledStr, estimatedStr, 
                      opCode, String.valueOf(showWholeRoute), String.valueOf(cacheEnabled), String.valueOf(hasMotion), String.valueOf(d.status));
		  }
	}

	
	public boolean onGroupClick(ExpandableListView expListView, View v, int position, long id) {
		// Returning true marks the group click as handled.
		return true;
	}
	  
    
    protected final void applyActivityHooks() {
    	if (activityHooks != null) {
    	  for (Iterator iter = activityHooks.iterator(); iter.hasNext();) {
      		InfoMessage element = (InfoMessage) iter.next();
      		if (element.shouldShow(this)) {
      			element.show(this);
      		}
      	  }
    	}
    }

    
	/**
	 * Refreshes the display
	 */
    protected final void refreshDisplay(Exception e) {
    	AdManager adSetter = AdManager.getInstance(); 

        applyActivityHooks();
            
        // Only attach a banner when not using the ad-free auth tag
        if (!getString(R.string.authtag_b).equals(authTag)) {
      	  Location home = new Location(LocationManager.GPS_PROVIDER);
      	  // Coordinates are stored as integer micro-degrees, e.g. 51507400 becomes 51.5074.
      	  home.setLatitude(latE6*1e-6); 
      	  home.setLongitude(lngE6*1e-6);
      	  adSetter.attachAd(this, (ViewGroup) findViewById(R.id.bannerAdArea), home);
        }
          
        // Set the "as at" time
        TextView titleView = (TextView) findViewById(R.id.asAtText);
        if (searchDate == null) {
          // containsValue(false) means at least one line is hidden by the filter.
          if (lineFilter.containsValue(false) || filterLine != null) {
        	// Specify that we have set a filter.
        	if (filterLine == null) {
                titleView.setText(getResources().getString(R.string.text_departures_board)
                   + now.format(" @ %H:%M ") + getResources().getString(R.string.text_filter_applied));
        	}
        	else {
            	StopDatabase.getInstance(getApplicationContext());
        		try {
        		  Cursor champion = StopDatabase.getStopByAtco(filterLine, DEPARTURE_COLUMNS);
        	      if (champion.moveToFirst()) {
        	        // Column 4 is Desc2, the street of the filtered stop.
        	        titleView.setText(now.format(" @ %H:%M ") + "(for " + champion.getString(4) + ")");
        	      }
        	      champion.close();
        		}
        		catch (Exception ex) {
        			Log.d(TAG, String.valueOf(ex.getMessage()));
        		}
        	}
          }
	      else {
	    	// Show only the current time.
	        titleView.setText(getResources().getString(R.string.text_departures_board) + now.format(" @ %H:%M"));
		  }
        }
        else {
        	Time then = new Time();
        	String whenText;
        	// Format the time, if possible
        	try {
        		then.parse3339(searchDate);
        		// searchDate is read as RFC 3339 and shown in the device time zone captured at
        		// construction; if parsing fails, the raw string is shown.
        		then.switchTimezone(timezone);
        		whenText = then.format(" %d/%m %H:%M");
        	}
        	catch (Exception ex) {
        		whenText = searchDate;
        	}
          if (lineFilter.containsValue(false) || filterLine != null) {
        	// Specify that we have set a filter.
        	if (filterLine == null) {
                titleView.setText(getResources().getString(R.string.text_departures_board)
                        + whenText + getResources().getString(R.string.text_filter_applied));
            }
        	else {
            	StopDatabase.getInstance(getApplicationContext());
        		try {
        		  Cursor champion = StopDatabase.getStopByAtco(filterLine, DEPARTURE_COLUMNS);
        	      if (champion.moveToFirst()) {
        	        titleView.setText(whenText + " (for " + champion.getString(4) + ")");
        	      }
        	      champion.close();
        		}
        		catch (Exception ex) {
        			Log.d(TAG, String.valueOf(ex.getMessage()));
        		}
        	}
          }
	      else {
	    	  // Show the specified time only.
	          titleView.setText(getResources().getString(R.string.text_departures_for) + whenText);
		  }
        }
           
        TextView text = (TextView) findViewById(R.id.text);
          
        if (e != null) {
          // We couldn't retrieve data.
      	  if (!isFinishing()) {
      	    // On failure the reference time falls back to the device clock. The isFinishing check
      	    // keeps the dialog from being shown on an activity that is closing.
      	    now.setToNow();
            showDialog(R.id.DIALOG_CONNECTION_PROBLEM);
            text.setText(R.string.message_unable_to_get_departures);
            text.setVisibility(View.VISIBLE);
      	  }
        }
        else {
          // Filter the departure list and display.
          applyLineFilter();
          TextView credits = (TextView) findViewById(R.id.credits);
    	  if (railMode) {
      		findViewById(R.id.modeSwitch).setVisibility(View.GONE);
      		// railSortIndex comes from the "rsort" preference or the rail sort dialog; a value
      		// outside the arrays throws here.
      		sortDepartures(sortModes[railSortIndex], sortGrouped[railSortIndex]);
      		credits.setText(R.string.text_by_network_rail);
      		credits.setMovementMethod(LinkMovementMethod.getInstance());
    	  }
    	  else if (subwayMode) {
    		  sortDepartures(MODE_SORT_LINE_IMPL, sortByTime);
    	  }
    	  else {
    		  sortByTime();
    	  }
    	  // Refresh the display for any grouping or old stuff
      	  refreshAdapters();
      	  if (sortByTime || sortGrouped[railSortIndex]) {
      		expandableAdapter.notifyDataSetChanged();
      	  }
      	  else {
            listAdapter.notifyDataSetChanged();
      	  }
          if (departures != null && departures.isEmpty()) {
        	String newText = null;
        	// For an empty board, the first station-wide ("S") incident is shown in place of the
        	// generic no-departures message.
        	if (incidents != null && !incidents.isEmpty()) {
        	  // Use the first station incident, if any
        	  for (Iterator iter = incidents.iterator(); iter.hasNext();) {
        	    LineStatus element = (LineStatus) iter.next();
        		if (element.line.equals("S")) {
        		  newText = String.format(getResources().getString(R.string.text_incident_station),
        					element.status, element.details);
        		  break;
        		}
        	  }
            }
            if (newText != null) {            
              text.setText(newText);
            }
            else {
            text.setText(R.string.message_no_departures);
            }
            text.setVisibility(View.VISIBLE);
          }
          else {
            text.setVisibility(View.GONE);
            // lastFetchTime advances only when some departures were shown, so an empty result
            // doesn't start the 30-second wait.
            lastFetchTime = SystemClock.elapsedRealtime(); 
          }
          // Enable / disable button
          View b = findViewById(R.id.alertButton);
          if (incidents != null && !incidents.isEmpty()) {
            b.setVisibility(View.VISIBLE);
          }
          else {
            b.setVisibility(View.GONE);
          }
        }
          
        // Set the right heading.
        if (stopName != null) {
          // startsWith("ZZLU", 4) tests the characters from index 4 onward. Such codes longer than
          // 11 characters, like the generic "All Services" name, get the street as a prefix.
          if (stopName.equals("All Services") || (atcoCode.startsWith("ZZLU", 4) && atcoCode.length()>11)) {
        	// Prefix the street for generic names and some underground stations
              setTitle(new StringBuilder(stopStreet).append(" - ").append(stopName));
          }
          else {
              setTitle(stopName);
          }
        }
    }
    
    
    /**
     * Gives a subset of the fetched departures based on the state of the line filter.
     */
    private void applyLineFilter() {
    	departures.clear();
    	if (fetchedDepartures != null) {
    	  if (railMode) {
    		departures.addAll(fetchedDepartures);
    	  }
    	  else {
            for (Iterator iter = fetchedDepartures.iterator(); iter.hasNext();) {
        	  Departure element = (Departure)iter.next();
        	  // Every fetched departure's name must be a key in lineFilter; a missing key unboxes
        	  // null and throws here.
        	  if (((Boolean)lineFilter.get(element.service)).booleanValue()) {
        	    departures.add(element);
        	  }
            }
    	  }
        }     
    }
    
    
	/**
	 * Assist in finding the correct section when using a grouping sort. 
	 */
	private void sortByTime() {
		int rowCount = 0;
		sectionCount = 0;
    	if (!departures.isEmpty()) {
		  if (sortByTime) {
			Collections.sort(departures, MODE_DEST_NOFEST_IMPL);
			// Sized by lineFilter.size(): after applyLineFilter every departure's name is a filter
			// key, so the number of distinct names, and therefore sections, never exceeds it.
			sectionStarts = new int[lineFilter.size()];
		    String currentLine = "";
			for (Departure dep : (List<Departure>) departures) {
				// The list is sorted first so that each name forms one contiguous run, and a new
				// section starts wherever the name changes.
				if (!dep.service.equals(currentLine)) {
					sectionStarts[sectionCount++] = rowCount;
				    currentLine = dep.service;
				}
				rowCount++;
			}
		  }
		  else {
			// Mode 0 orders by live time, any other mode by scheduled time.
			Collections.sort(departures, timeMode==0?MODE_TRACK_SORT_IMPL:MODE_SORT_IMPL);
		  }
    	}
    }   	    	
    
	/**
	 * Assist in finding the correct section when using a grouping sort. 
	 */
	private void sortDepartures(GroupKeyComparator sortMode, boolean useGrouping) {
		int rowCount = 0;
		sectionCount = 0;
    	if (!departures.isEmpty()) {
		  Collections.sort(departures, sortMode);
		  if (useGrouping) {
			// Sized by the row count because there can be at most one section per row;
			// sectionCount, not the array length, gives the number of valid entries.
			sectionStarts = new int[departures.size()];
		    Departure current = (Departure) departures.get(0);
		    // The first row always opens section 0, so later rows are compared against the first
		    // row of the current group, not against their neighbour.
		    sectionStarts[sectionCount++] = 0;
			for (Departure dep : (List<Departure>) departures) {
				if (!sortMode.isSameGroup(dep,current)) {
					sectionStarts[sectionCount++] = rowCount;
				    current = dep;
				}
				rowCount++;
			}
		  }
    	}
    }   	
    
	/**
	 * Refreshes list displays according to the view specified by the last sorting action. 
	 */
	final void refreshAdapters() {
    	ListView listView = (ListView) findViewById(R.id.departures_listview);
    	ExpandableListView expListView = (ExpandableListView) findViewById(R.id.departures_exp_listview);
      	if (sortByTime || sortGrouped[railSortIndex]) {
      		expandableAdapter.notifyDataSetChanged();
      	}
      	else {
            listAdapter.notifyDataSetChanged();
      	}
        // The grouped view is used when the board is sorted by line or the rail sort mode is a
        // grouped one.
        toggleListViews(listView, expListView, sortByTime || sortGrouped[railSortIndex]);
	}
	
}
