/*
 * Runs a content-provider query for the search text on a background thread, then on the UI thread
 * shows either a chooser dialog listing each matching row or a no-results alert offering wireless
 * settings. The cursor returned by doInBackground is handed to onPostExecute. When there are
 * results it stays open and goes to GeocoderResultClickListener, which closes it after a pick;
 * otherwise it is closed here. If the activity is finishing by then, nothing is shown.
 */
package eu.evteza.busscoutny;

import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

final class AddressSearchTask extends AsyncTask
{
	final Uri uri;
	final String searchText;
	final JourneyPlanViewer activity;

	AddressSearchTask(JourneyPlanViewer parent, Uri uri, String searchText)
	{
		this.activity = parent;
		this.uri = uri;
		this.searchText = searchText;
	}

	public final Object doInBackground(Object[] p1)
	{
		// The search text is passed as the only selection argument, with a null projection and
		// sort order.
		return this.activity.getContentResolver().query(this.uri, null, "?", new String[]{this.searchText}, null);
	}

	public final void onPostExecute(Object _cursor)
	{
		Cursor cursor = (Cursor) _cursor;
		// The searching dialog is removed while the activity is alive; once it is finishing, no
		// dialog is shown and the cursor is closed.
		if (!this.activity.isFinishing())
		{
			try
			{
				this.activity.removeDialog(R.id.DIALOG_SEARHCING_FOR_ADDRESS);
			}
			catch (Exception e) {}
		}
		else
		{
			if (cursor != null) cursor.close();
			return;
		}
		if (cursor != null && cursor.getCount() > 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			// The row count picks the plural form and, together with the search text, fills the
			// title.
			builder.setTitle(this.activity.getResources().getQuantityString(R.plurals.search_results, cursor.getCount(), new Object[]{Integer.valueOf(cursor.getCount()), this.searchText}));
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			// Column 1 fills the match line and column 2 the address line of each row; the click
			// listener later reads column 3 of the chosen row.
			while (cursor.moveToNext())
			{
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("MTCH", cursor.getString(1));
				item.put("ADDR", cursor.getString(2));
				rows.add(item);
			}
			builder.setAdapter(new SimpleAdapter(this.activity, rows, R.layout.address_search_result, new String[]{"MTCH", "ADDR"}, new int[]{R.id.match, R.id.address}), new GeocoderResultClickListener(this, cursor));
			builder.create().show();
		}
		else
		{
			// The cursor is closed here only on the empty path, because the results path keeps it
			// open for the click listener.
			if (cursor != null) cursor.close();
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this.activity);
			builder2.setIcon(android.R.drawable.ic_dialog_alert);
			builder2.setTitle(this.activity.getString(R.string.no_results, new Object[]{this.searchText}));
			builder2.setMessage(this.activity.getString(R.string.no_results, new Object[]{this.searchText}));
			builder2.setPositiveButton(R.string.option_check_settings, new WirelessSettingsDialogListener(this));
			builder2.setNegativeButton(R.string.option_cancel, null);
			builder2.create().show();
		}
	}
}
