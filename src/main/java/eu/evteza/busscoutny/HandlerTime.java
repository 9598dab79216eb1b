/*
 * A Time set to now at creation, holding its StopXmlHandler.
 */
package eu.evteza.busscoutny;

import android.text.format.Time;

final class HandlerTime extends Time {

	final StopXmlHandler handler;

	HandlerTime(StopXmlHandler handler) {
		super();
		this.handler = handler;
		setToNow();
	}
}
