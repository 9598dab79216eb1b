/*
 * Looks up the address near a point in the background through the app's content provider, and
 * hands the result to a callback on the UI thread. The execute parameters are a Context and two
 * Integer coordinates. If no callback is set, the result is dropped.
 */
package eu.evteza.busscoutny;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.Locale;

public final class ReverseGeocodeTask extends AsyncTask {
	AddressCallback callback;

	@Override
	protected final Object doInBackground(Object[] params) {
		Address address = new Address(Locale.getDefault());
		Context context = (Context) params[0];
		// The first value is zero-padded to nine digits and the second is added unpadded. For
		// example, 51500000 and -120000 give 051500000-120000.
		Uri uri = Uri.parse("content://" + context.getString(R.string.search_authority) + "/revgeocoder/" + String.format(Locale.US, "%09d%d", (Integer) params[1], (Integer) params[2]));
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

		// With no rows, the Address has no latitude, and onPostExecute reports that as a failure.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			address.setFeatureName(cursor.getString(1));
			address.setAddressLine(0, cursor.getString(1));
			address.setAddressLine(1, cursor.getString(2));
			address.setLatitude(cursor.getDouble(3));
			address.setLongitude(cursor.getDouble(4));
		}
		cursor.close();

		return address;
	}

	@Override
	protected final void onPostExecute(Object o) {
		Address address = (Address) o;

		if (callback != null) {
			if (address == null || !address.hasLatitude()) {
				callback.onAddressResolved(true, null, null);
			} else {
				String name = address.getFeatureName();
				String addr = address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(1) : "";
				callback.onAddressResolved(false, name, addr);
			}
		}
	}

	protected final void setCallback(AddressCallback callback) {
		this.callback = callback;
	}
}
