/*
 * Runs an address query against a content provider off the main thread and turns the result into a
 * dialog. When nothing matched, it shows an error offering the settings screen. Otherwise it shows
 * a pick list whose choice goes to MapSearchResultClickListener. The cursor it gets is handed on.
 * It is closed here when the activity is finishing or no rows came back, and by the click listener
 * otherwise.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MapAddressSearchTask extends AsyncTask {
	final TransportLocator activity;

	final Uri uri;
	final String query;

	MapAddressSearchTask(TransportLocator activity, Uri uri, String query) {
		super();
		this.activity = activity;
		this.uri = uri;
		this.query = query;
	}

	@Override
	public final Object doInBackground(Object[] params) {
		// The raw query text is the only selection argument.
		return activity.getContentResolver().query(uri, null, "?", new String[]{query}, null);
	}

	@Override
	public final void onPostExecute(Object o) {
		// onPostExecute runs on the main thread, so it can remove and build dialogs.
		Cursor result = (Cursor) o;

		// Removal is skipped while the activity finishes, and any exception from it is ignored.
		// Once it is finishing, no dialog is shown and the cursor is closed.
		if (!activity.isFinishing()) {
			try {
				activity.removeDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
			} catch (Exception ex) {
			}
		} else {
			if (result != null) result.close();
			return;
		}

		// A null or empty cursor offers the wireless settings screen alongside cancel.
		if (result == null || result.getCount() <= 0) {
			if (result != null) result.close();
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			// The query is formatted into no_results and used as both the title and the message.
			String errMsg = activity.getString(R.string.no_results, query);
			alert.setTitle(errMsg);
			alert.setMessage(errMsg);
			alert.setPositiveButton(R.string.option_check_settings, new OpenSettingsListener(this));
			alert.setNegativeButton(R.string.option_cancel, null);
			alert.create().show();
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			int numResults = result.getCount();
			// getQuantityString picks the plural form from numResults and formats both numResults
			// and query into it, for example 3 and the typed text.
			alert.setTitle(activity.getResources().getQuantityString(R.plurals.search_results, numResults, numResults, query));

			List list = new ArrayList();
			// Entries are added in row order, so a list position equals the cursor row the click
			// listener moves to.
			while (result.moveToNext()) {
				Map map = new HashMap();
				// Column 1 fills the match line and column 2 the address. The cursor needs at
				// least four columns, because the click listener later reads column 3.
				map.put("MTCH", result.getString(1));
				map.put("ADDR", result.getString(2));
				list.add(map);
			}

			// The from and to arrays pair by index, so MTCH goes to R.id.match and ADDR goes to
			// R.id.address.
			ListAdapter adapter = new SimpleAdapter(activity, list, R.layout.address_search_result, new String[]{"MTCH", "ADDR"}, new int[]{R.id.match, R.id.address});
			// The cursor stays open here; the click listener closes it after a choice.
			alert.setAdapter(adapter, new MapSearchResultClickListener(this, result));

			alert.create().show();
		}
	}
}
