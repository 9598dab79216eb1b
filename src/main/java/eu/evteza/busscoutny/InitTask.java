package eu.evteza.busscoutny;

import android.os.AsyncTask;

/**
 * Async task for performing software initialisation in the background thread.
 *
 */
final class InitTask extends AsyncTask<Void, Void, Void> {

	final AppEntryPoint entryPoint;

	InitTask(AppEntryPoint entryPoint) {
		super();
		this.entryPoint = entryPoint;
	}

	// Initialise database on the background thread
	@Override
	protected final Void doInBackground(Void... params) {
		// Only creates the database singleton, so the first open happens off the UI thread.
		StopDatabase.getInstance(entryPoint.getApplicationContext());
		return null;
	}

}
