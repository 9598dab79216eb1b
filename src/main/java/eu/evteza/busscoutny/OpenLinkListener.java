/*
 * Dialog button handler that opens the locator's mobileRoute string with a VIEW intent;
 * startActivity throws ActivityNotFoundException if no installed app handles it.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenLinkListener implements DialogInterface.OnClickListener {

	final TransportLocator locator;

	OpenLinkListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(locator.mobileRoute));
		locator.startActivity(intent);
	}

}
