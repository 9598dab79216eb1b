/*
 * Shows line status for a fixed set of lines in two tabs, "now" and "weekend", each filled by a
 * background fetch. A tab change or the refresh menu starts a LineStatusFetchTask, passing 0 for
 * now and 2 otherwise, and parseStatusFeed reads a feed through an LjpXmlHandler that reports to
 * this activity. refreshView then sorts the static per-line status lists and redraws the
 * expandable list, or on error shows a message and a warning dialog. Retained snapshots carry view
 * state across configuration changes, while the static lists outlive any one instance.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The Class TubeStatusViewerLJP.
 */
public class TubeStatusViewerLJP
		extends ActionBarActivity
	    implements AdapterView.OnItemClickListener, TabHost.OnTabChangeListener {
	
	public final static String[] lineNames = {
		"Bakerloo",
		"Central", 
		"Circle", 
		"District",
		"DLR",
		"H'smith & City",
		"Jubilee",
		"Metropolitan",
		"Northern",
		"Overground",
		"Piccadilly",
		"Victoria",
		"Waterloo & City"
	};

	/**
	 * One list per entry of lineNames, at the same index. Being static, they are shared by every
	 * instance and survive recreation. refreshView sorts each one, so its elements must be
	 * mutually comparable.
	 */
	static ArrayList[] lineStatuses = {
		new ArrayList(), // Bakerloo
		new ArrayList(), // Central
		new ArrayList(), // Circle
		new ArrayList(), // District
		new ArrayList(), // DLR
		new ArrayList(), // H'smith & City
		new ArrayList(), // Jubilee
		new ArrayList(), // Metropolitan
		new ArrayList(), // Northern
		new ArrayList(), // Overground
		new ArrayList(), // Piccadilly
		new ArrayList(), // Victoria
		new ArrayList()  // Waterloo & City
	};
	
	protected final static HashMap lineStatusByLine = new LineLetterMap();

	LineStatusFetchTask statusTask = null;
	String updateTimeString = null;
	String authTag = null;
	
	StatusExpandableListAdapter groupAdapter = null;

	String currentTabTag = null;

    Dialog currentDialog = null;
    /**
     * Elapsed-realtime milliseconds of the last successful refresh, 0 until then. The refresh menu
     * uses it to allow at most one fetch per 30 seconds.
     */
    long lastRefreshTime = 0;
    
    Time updateTime = new Time();
    Time zoneTime = new Time();
    /**
     * A Time built with no zone takes the device's default, so this holds that zone's id.
     */
    String timezone = zoneTime.timezone;
    
    /**
     * Every element must be an InfoMessage, since refreshView casts each one.
     */
    ArrayList listeners = new ArrayList();
    
    boolean dialogPending = false;
    int pendingCount = 0;
    private final static String[] feedKeys = {"MESSAGE_ID", "REPEAT"};

    /**
     * Parses a status feed with an LjpXmlHandler.
     *
     * @param activity the activity the handler reports to
     * @param source the feed
     */
    static void parseStatusFeed(TubeStatusViewerLJP activity, InputSource source) throws Exception {
        LjpXmlHandler handler = new LjpXmlHandler(activity);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness must be set before newSAXParser, because factory settings apply only
        // to parsers created afterwards.
        factory.setNamespaceAware(true);
        XMLReader xmlReader = factory.newSAXParser().getXMLReader();
        // External entities are never fetched
        xmlReader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                // An empty reader makes each external entity expand to no text instead of failing
                // the parse.
                return new InputSource(new StringReader(""));
            }
        });
        xmlReader.setContentHandler(handler);
        xmlReader.parse(source);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.tube_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
    
 	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
 		switch (item.getItemId()) {
 		case R.id.menu_refresh:
 			// Refresh the status
 			if (statusTask == null || statusTask.getStatus() == AsyncTask.Status.FINISHED || statusTask.isCancelled()) {
 				// Elapsed realtime ignores wall-clock changes. Example: with the last refresh at
 				// 100000 ms and now at 120000 ms, the test is 100000 < 90000, which is false, so
 				// LjpProgressTask runs instead of a fetch.
 				if (lastRefreshTime < SystemClock.elapsedRealtime() - 30000L) {
 					statusTask = new LineStatusFetchTask(this);
 					statusTask.execute("now".equals(currentTabTag) ? 0 : 2);
 				}
 				else {
 					LjpProgressTask retryTask = new LjpProgressTask(this);
 					retryTask.execute();
 				}
 			}
 			return true;
 		default:
 			return false;
 		}
    }
 	
    @Override
    public Dialog onCreateDialog(int id) {
    	// showDialog creates each id once and reuses it until removeDialog. Any id other than
    	// these two gets the generic warning with a blank message.
    	if (id == R.id.DIALOG_CONNECTION_PROBLEM) {
	        currentDialog = new AlertDialog.Builder(this)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setTitle(R.string.title_warning)
	            .setMessage(R.string.message_no_internet)
	            .setPositiveButton(R.string.option_check_settings, new LjpWirelessSettingsListener(this))
	            .setNegativeButton(R.string.option_cancel, null)
	            .create();
    	}
    	else if (id == R.id.DIALOG_DOWNLOADING) {
    		currentDialog = ProgressDialog.show(this, "", 
    			getResources().getString(R.string.message_fetching_tfl_status), true);	        
    	}
    	else {
	        currentDialog = new AlertDialog.Builder(this)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setTitle(R.string.title_warning)
	            .setMessage(R.string.blank)
	            .setPositiveButton(R.string.option_check_settings, new LjpWarningSettingsListener(this))
	            .setNegativeButton(R.string.option_retry, null)
	            .create();
    	}
        return currentDialog;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	// The snapshot is read back in onCreate via getLastNonConfigurationInstance.
    	return new ViewStateSnapshot(this);
    }
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
     
 	    authTag = getString(R.string.authtag_a);
 	          
 	    setContentView(R.layout.tube_status_list);
 	   
 	    //find the tabs and build content information
 	    final TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
 	    tabHost.setup();	    	    
 	    TabHost.TabSpec spec;
 	    
 	    //now tab
 	    spec = tabHost.newTabSpec("now").setIndicator(createTabIndicator("Now")).setContent(R.id.realtabcontent);
 	    //next tab
 	    TabHost.TabSpec weekendSpec = tabHost.newTabSpec("weekend").setIndicator(createTabIndicator("Weekend")).setContent(R.id.realtabcontent);      
 	    
 	    tabHost.addTab(spec);
 	    tabHost.addTab(weekendSpec);
 	    
 	    tabHost.setCurrentTab(0);	    
 	    // The listener is set after the tabs are added, so adding them starts no fetch of the "now"
 	    // feed while a restored screen shows another tab.
 	    tabHost.setOnTabChangedListener(this);
 	   
 	    groupAdapter = new StatusExpandableListAdapter(this);
 	    ExpandableListView statusList = (ExpandableListView) findViewById(R.id.tubeStatusList);
	    
 	    statusList.setAdapter(groupAdapter);
            
        statusList.setOnItemClickListener(this);

 	    ViewStateSnapshot myState = (ViewStateSnapshot) getLastNonConfigurationInstance();
 	    
 	    if (myState != null) {
 	    	// Selecting the restored tag calls onTabChanged, which fetches only if that tag
 	    	// differs from currentTabTag. The list then gets a fresh adapter bound to this
 	    	// instance and is redrawn from the static lists without waiting for a fetch.
 	    	myState.restore(this);
 	    	tabHost.setCurrentTabByTag(currentTabTag);
 	    	
		    groupAdapter = new StatusExpandableListAdapter(this);
		    statusList.setAdapter(groupAdapter);
 	    	refreshView(null);
 	    }
 	    else {
 	 	    tabHost.setCurrentTabByTag("now");
 	 	    // Tab 0 is already current, so selecting it again need not notify the listener. The
 	 	    // direct call, with currentTabTag still null, starts the first fetch of feed 0.
 	 	    onTabChanged("now");
 	    }
 	    
        return;
    }
    
    private View createTabIndicator(String tabtext) {
    	// Inflated without a parent, because the TabHost attaches the view when the tab is added.
    	View tabview = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		TextView tv = (TextView) tabview.findViewById(R.id.tabsText);
		tv.setText(tabtext);
        return tabview;
    }
    
    @Override
    public void onTabChanged(String tabId) {
    	// The tag is recorded after the comparison, so reselecting the current tab starts no
    	// second fetch.
    	if (!tabId.equals(currentTabTag)) {
    		statusTask = new LineStatusFetchTask(this);
    		statusTask.execute("now".equals(tabId) ? 0 : 2);
    	}
    	currentTabTag = tabId;
    }
	
    /*
    * (non-Javadoc)
    * @see android.app.Activity#onResume()
    */
   @Override
   public void onResume() {
	   super.onResume();
	   
	   // Each removal has its own try, so a failure removing one dialog still lets the other be
	   // removed.
	   if (dialogPending) {
		   try {
			   removeDialog(R.id.DIALOG_DOWNLOADING_ROUTE);
		   }
		   catch (Exception f) {
			   
		   }
		   try {
			   removeDialog(R.id.DIALOG_DOWNLOADING);
		   }
		   catch (Exception f) {
			   
		   }		   
	   }
	   
	   // Recomputed on every resume, so a change in ad-free status takes effect on return. A level
	   // of 4 or more selects the second tag.
	   authTag = Preferences.getAdFreeStatus(this.getApplicationContext(), false) >= 4 ? getString(R.string.authtag_b) : getString(R.string.authtag_a);
   }
   
      
   /*
    * (non-Javadoc)
    * @see android.app.Activity#onDestroy()
    */
   @Override
   public void onDestroy() {
  	   super.onDestroy();
  	   
  	   return;
   }
   
   @Override
	public void onItemClick(AdapterView parent, View view, 
			int position, long id) {
		
		// Positions past the last line name show nothing. Duration 0 is Toast.LENGTH_SHORT.
		if (position < TubeStatusViewerLJP.lineNames.length) {
			Toast.makeText(this, TubeStatusViewerLJP.lineNames[position], 0).show();
		}
		
		return;
	}

	/**
	 * @param e the fetch error, or null if the status was fetched
	 */
	protected final void refreshView(Exception e) {
		
    	AdManager adManager = AdManager.getInstance();
		
		if (listeners != null) {
			// Each message decides for itself whether to appear, on every refresh, after success
			// or failure.
			for (InfoMessage listener : (ArrayList<InfoMessage>) listeners) {
			    if (listener.shouldShow(this)) {
			    	listener.show(this);
			    }
			}
		}
		
		// A Location carrying only a provider name, with no fix, is passed to the ad.
		Location l = new Location( LocationManager.GPS_PROVIDER);

		adManager.attachAd(this, (ViewGroup) findViewById(R.id.bannerAdArea), l);

    	ListView statusList = (ListView) findViewById(R.id.tubeStatusList);	    	
		
	    TextView text= (TextView) findViewById(R.id.text);
	    
		if (e != null) {
			// Only the failure path stamps the time. On success the caption shows whatever
			// updateTime already holds.
			updateTime.setToNow();			
	    	showDialog(R.id.DIALOG_CONNECTION_PROBLEM);	    	
	    	text.setText(R.string.message_unable_to_fetch_tfl_status);
	    	text.setVisibility(View.VISIBLE);
	    	statusList.setVisibility(View.GONE);
		}
		else {	
    		text.setVisibility(View.GONE);
    		
			for (ArrayList errorList : lineStatuses) {
				Collections.sort(errorList);
			}
			
			groupAdapter.notifyDataSetChanged();

	    	statusList.setVisibility(View.VISIBLE);
	    	// Set only on success, so a failed fetch does not start the 30-second throttle.
	    	lastRefreshTime = SystemClock.elapsedRealtime();
		}

	    TextView updateTimeText=(TextView) findViewById(R.id.asAtText);
	    // Appends the time as hours and minutes, so 14:05 gives " @ 14:05".
	    updateTimeText.setText(getResources().getString(R.string.text_status) + updateTime.format(" @ %H:%M"));       					
	}	
}
