package eu.evteza.busscoutny;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.List;

/**
 * A task to retrieve a journey from the cache.
 */
final class JourneyLoadTask extends AsyncTask<Long, Integer, Long> {

	/**
	 * The activity this task reads its cache through and writes the loaded journey into;
	 * loadJourney sets its fields from the background thread.
	 */
	final JourneyPlanViewer viewer;

	/**
	 * Whether or not to show a progress dialog and restore the journey's time, mode and
	 * source/destination stops.
	 */
	private boolean showProgress;

	/**
	 * This method is invoked on a background thread, so it can't modify the UI directly.
	 * Instead, it fetches the source/destination <code>StopOverlayItem</code> objects and itineraries
	 * from the database.
	 * @param journeySaveId the database row in the <code>journey</code> table to retrieve
	 * @return the <code>journey</code> database row ID if successful, or -1 if not
	 */
	private Long loadJourney(Long... journeySaveId) {
		// Only the first id is read; any further ids are ignored.
		long rowid = journeySaveId[0];
		// Called only for its side effect before the static lookups below; the returned instance
		// is not kept.
		StopDatabase.getInstance(viewer.getApplicationContext());
		try {
			Cursor m = StopDatabase.getJourneyCursor(rowid);
			if(m != null) {
				if(m.moveToFirst()) {
					
					// Time, mode and stops are restored only when showProgress is set; otherwise
					// only the itineraries are reloaded.
					if(showProgress) {
						// Restore time-related fields
						String currTimeZone = viewer.departureTime.timezone;
						viewer.departureTime.set(m.getLong(0));
						viewer.departureTime.switchTimezone(currTimeZone);
						
						viewer.options = m.getInt(1);
						// Columns read: 0 time, 1 mode, 2-6 origin, 7-11 destination, 12 and 13
						// the extra origin and destination strings.
						viewer.fromPoint = new StopOverlayItem("L1", m.getInt(2), m.getString(12), m.getInt(3), m.getInt(4),
								"X", null, false);
						viewer.fromPoint.title = m.getString(5);
						viewer.fromPoint.snippet = m.getString(6);
						
						viewer.toPoint = new StopOverlayItem("L1", m.getInt(7), m.getString(13), m.getInt(8), m.getInt(9),
								"X", null, false);
						viewer.toPoint.title = m.getString(10);
						viewer.toPoint.snippet = m.getString(11);
					}
					
					// Cleared first so a reload never appends to earlier results; a null or empty
					// list leaves it empty and sets messageRes instead.
					viewer.itineraries.clear();
					List list = StopDatabase.getItineraries(rowid);
					if(list != null && !list.isEmpty()) {
						viewer.itineraries.addAll(list);
					} else {
						viewer.emptyTextRes = R.string.text_no_itineraries;
					}
					
				} else {
					// No row for this id reports failure as -1.
					rowid = -1L;
				}
				m.close();
			}
			
		} catch(Exception x) {
			// Any exception while reading also reports -1.
			rowid = -1L;
		}
		
		return rowid;
	}
		
	JourneyLoadTask(JourneyPlanViewer viewer, boolean showProgress) {
		super();
		this.viewer = viewer;
		this.showProgress = showProgress;
	}
	
	@Override
	protected final void onPreExecute() {
		if(showProgress) viewer.showDialog(R.id.DIALOG_RETRIEVING_JRNY);
	}
	
	@Override
	protected final Long doInBackground(Long... journeySaveId) {
		return loadJourney(journeySaveId);
	}

	@Override 
	protected final void onPostExecute(Long result) {
		if(this.showProgress) {
			// A failure to remove the dialog is ignored so that journeyId is still set below.
			try {
				viewer.removeDialog(R.id.DIALOG_RETRIEVING_JRNY);
			} catch (Exception x) {}
		}
		
		// -1 is stored as well; showJourney is skipped only while the activity is finishing.
		viewer.journeyId = result;
		if(!viewer.isFinishing()) viewer.refreshUi();
	}
}
