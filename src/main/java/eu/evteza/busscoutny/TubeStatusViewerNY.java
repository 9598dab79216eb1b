/*
 * Activity that shows New York subway status as an expandable list grouped by line, under a tab
 * bar. A NyStatusFetchTask is started on first creation, on the refresh menu item and on a tab
 * change, with argument 0 for the "now" tab and 2 for any other tab. parseStatus feeds the fetched
 * XML to a NyXmlHandler built with this activity, and showStatus then sorts the static per-group
 * lists, refreshes the adapter and shows either the list or an error. On a configuration change,
 * onRetainNonConfigurationInstance packs the state into a NyStateSnapshot, which onCreate restores
 * instead of fetching again.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.location.Location;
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
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TubeStatusViewerNY extends ActionBarActivity implements AdapterView.OnItemClickListener, TabHost.OnTabChangeListener
{
    /**
     * Eleven groups; a group's index here is also its index in lineStatuses, which likewise holds
     * eleven lists.
     */
    public static final String[][] lineGroups = new String[][] {
	{ "1", "2", "3" }, { "4", "5", "6" }, { "7" }, { "A", "C", "E" }, { "B", "D", "F", "M" }, { "G" }, { "J", "Z" }, { "N", "Q", "R" }, { "L" }, { "S" }, { "SIR" }
    };
    /**
     * Static, so the lists outlive any one activity instance. showStatus sorts each list with
     * Collections.sort, so every element must be Comparable or the sort throws ClassCastException.
     */
    static ArrayList[] lineStatuses = new ArrayList[] {
	new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList()
    };
    protected static final HashMap lineStatusByLine = new NyLineStatusIndex();

    private final static String[] extraNames = new String[] { "MESSAGE_ID", "REPEAT" };

    NyStatusFetchTask fetchTask;
    
    String updateTimeString, authTag;

    StatusListAdapter listAdapter;

    // The screen opens on the "now" tab, so adding that tab in onCreate starts no fetch of its own.
    String currentTab = "now";

    /**
     * Set only after a successful update, and used by the refresh menu to skip a new download
     * within 30 seconds of it.
     */
    long lastFetchTime = 0L; // uptime
    Dialog dialog;

    Time updateTime = new Time(), localTime = new Time();
    String timezone = localTime.timezone;
    ArrayList infoMessages = new ArrayList();
    boolean dialogsShowing = false;
    int selectedTab = 0;

    // Parses the fetched status XML into the line group lists
    void parseStatus(final InputSource source) throws Exception
    {
	final NyXmlHandler handler = new NyXmlHandler(this);
	final SAXParserFactory factory = SAXParserFactory.newInstance();
	// Namespace awareness lets the handler see element namespaces. Turning off both external
	// entity features stops entity references in the XML from being loaded from outside the
	// document.
	factory.setNamespaceAware(true);
	final XMLReader reader = factory.newSAXParser().getXMLReader();

	try
	{
	    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}
	catch (SAXException ex)
	{
	}

	reader.setContentHandler(handler);
	// Blocks until the whole document is read; parse errors and I/O errors go to the caller
	// through the throws clause.
	reader.parse(source);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
	getMenuInflater().inflate(R.menu.tube_menu, menu);

	return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
	boolean retVal = false;

	if (item.getItemId() == R.id.menu_refresh)
	{
	    // A new fetch starts only if none exists, the last one has finished or it was cancelled;
	    // while one is running, the tap does nothing.
	    if (fetchTask == null || fetchTask.getStatus().equals(AsyncTask.Status.FINISHED) || fetchTask.isCancelled())
	    {
		// Example: last success at uptime 100000 ms and now 120000 ms gives 120000 - 30000 =
		// 90000, and 100000 is not below it, so the progress task runs and no download starts.
		if (this.lastFetchTime < SystemClock.elapsedRealtime() - 30L * 1000L)
		{
		    fetchTask = new NyStatusFetchTask(this);
		    fetchTask.execute(new Integer[] {"now".equals(currentTab) ? 0 : 2});
		} 
		else
		{
		    new NyProgressTask(this).execute();
		}
	    }
	    
	    // The refresh item counts as handled even when no task was started; any other item returns
	    // false.
	    retVal = true;
	}

	return retVal;
    }

    @Override
    public Dialog onCreateDialog(final int id)
    {
	if (id == R.id.DIALOG_CONNECTION_PROBLEM)
	{
	    dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.title_warning).setMessage(R.string.message_no_internet).setPositiveButton(
		    R.string.option_check_settings, new NyWirelessSettingsListener(this)).setNegativeButton(R.string.option_cancel, null).create();
	}
	else if (id == R.id.DIALOG_DOWNLOADING)
	{
	    dialog = ProgressDialog.show(this, "", getResources().getString(R.string.message_fetching_tfl_status), true);
	}
	else
	{
	    // Any other id gets a warning with a blank message; its retry button has no listener, so
	    // it only closes the dialog.
	    dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.title_warning).setMessage(R.string.blank).setPositiveButton(R.string.option_check_settings,
		    new NyWarningSettingsListener(this)).setNegativeButton(R.string.option_retry, null).create();
	}

	return (dialog);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
	return (new NyStateSnapshot(this));
    }

    @Override
    protected void onCreate(final Bundle icicle)
    {
	super.onCreate(icicle);

	// This value holds only until onResume, which always runs after onCreate and sets authTag
	// again from the ad-free status.
	this.authTag = this.getString(R.string.authtag_a);
	
	setContentView(R.layout.tube_status_list);

	final TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
	tabs.setup();

	tabs.setOnTabChangedListener(this);
	
	TabHost.TabSpec spec = tabs.newTabSpec("now");
	View tabContent = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
	((TextView) tabContent.findViewById(R.id.tabsText)).setText("Now");
	spec.setIndicator(tabContent).setContent(R.id.realtabcontent);
	tabs.addTab(spec);
	tabs.setCurrentTab(0);

	this.listAdapter = new StatusListAdapter(this);
	final ExpandableListView listView = (ExpandableListView) findViewById(R.id.tubeStatusList);
	listView.setAdapter(listAdapter);
	listView.setOnItemClickListener(this);
	
	// Non-null only when this instance replaces one destroyed by a configuration change.
	final NyStateSnapshot snap = (NyStateSnapshot)getLastNonConfigurationInstance();
	
	if (snap != null)
	{
	    snap.restoreTo(this);
	    tabs.setCurrentTabByTag(currentTab);
	    // The adapter is built again after restoreTo so that it works from the restored state
	    // rather than the state it was first given.
	    listAdapter = new StatusListAdapter(this);
	    listView.setAdapter(listAdapter);
	    // Redraws the restored data with no error and no new download.
	    showStatus(null);
	}
	else
	{
	    tabs.setCurrentTabByTag("now");
	    this.fetchTask = new NyStatusFetchTask(this);
	    this.fetchTask.execute(0);
	}
    }
    
    public void onTabChanged(final String tag) 
    {
	// A fetch starts only when the tag actually changes. currentTab is updated after the check, so
	// a repeated call with the same tag does not fetch twice.
	if (!tag.equals(this.currentTab))
	{
	    fetchTask = new NyStatusFetchTask(this);
	    fetchTask.execute("now".equals(tag) ? 0 : 2);
	}

	currentTab = tag;
    }
    
    @Override
    public void onResume()
    {
	super.onResume();

	// Removing a dialog can throw, for example for one that was never created; each removal is
	// wrapped so that a failure does not stop onResume.
	if (this.dialogsShowing)
	{
	    try
	    {
		this.removeDialog(R.id.DIALOG_DOWNLOADING_ROUTE);
	    }
	    catch (Exception ex)
	    {
	    }
	    try
	    {
		this.removeDialog(R.id.DIALOG_DOWNLOADING);
	    }
	    catch (Exception ex)
	    {
	    }
	}
	
	// An ad-free level of 4 or more picks the second tag; any lower level picks the first.
	this.authTag = Preferences.getAdFreeStatus(this.getApplicationContext(), false) >= 4 ? this.getString(R.string.authtag_b) : this.getString(R.string.authtag_a);
    }

    @Override
    public void onDestroy()
    {
	super.onDestroy();
    }

    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id)
    {
	// Example: position 3 shows "A", the first line of the group A, C, E.
	if (position < lineGroups.length)
	{
	    Toast.makeText(this, lineGroups[position][0], Toast.LENGTH_SHORT).show();
	}
    }

    protected final void showStatus(final Exception ex)
    {
	final AdManager adManager = AdManager.getInstance();

	if (this.infoMessages != null)
	{
	    for (final Object infoMessageObject : this.infoMessages)
	    {
		final InfoMessage infoMessage = (InfoMessage) infoMessageObject;

		if (infoMessage.shouldShow(this))
		{
		    infoMessage.show(this);
		}
	    }
	}

	// The Location carries only the GPS provider name; its coordinates keep their defaults.
	final Location gpsLocation = new Location(LocationManager.GPS_PROVIDER);
	adManager.attachAd(this, (ViewGroup) findViewById(R.id.bannerAdArea), gpsLocation);

	final ListView listView = (ListView) findViewById(R.id.tubeStatusList);
	final TextView errorView = (TextView) findViewById(R.id.text);

	// On failure lastFetchTime is left unchanged, so the 30-second limit does not delay a retry.
	if (ex != null)
	{
	    this.updateTime.setToNow();
	    showDialog(R.id.DIALOG_CONNECTION_PROBLEM);
	    errorView.setText(R.string.message_unable_to_fetch_tfl_status);
	    errorView.setVisibility(View.VISIBLE);
	    listView.setVisibility(View.GONE);
	}
	else
	{
	    errorView.setVisibility(View.GONE);
	    
	    for (ArrayList l : lineStatuses)
	    {
		Collections.sort(l);
	    }
	    
	    listAdapter.notifyDataSetChanged();
	    listView.setVisibility(View.VISIBLE);

	    // The successful-update stamp that the refresh menu compares against.
	    this.lastFetchTime = SystemClock.elapsedRealtime();
	}

	((TextView) findViewById(R.id.asAtText)).setText(this.getResources().getString(R.string.text_status)
		+ this.updateTime.format(" @ %H:%M"));
    }
}
