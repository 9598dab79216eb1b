/*
 * Dialog button handler that opens a journey planner page with a VIEW intent, using the locator's
 * directRoute when set and otherwise the planner_uri_main string resource.
 */
package eu.evteza.busscoutny;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenPlannerListener implements DialogInterface.OnClickListener {

	final TransportLocator locator;

	OpenPlannerListener(TransportLocator locator) {
		this.locator = locator;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(locator.directRoute == null ? locator.getString(R.string.planner_uri_main) : locator.directRoute));
		locator.startActivity(intent);
	}

}
