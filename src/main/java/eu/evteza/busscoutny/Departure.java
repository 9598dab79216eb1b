package eu.evteza.busscoutny;

import android.text.format.Time;

/**
 * One departure of a board, as read from the departures feed by StopXmlHandler.
 */
final class Departure {
	// Line name (V1)
	String service;
	// Operator (V2)
	String operator;
	// Destination (V3)
	String destination;
	// Scheduled time (V4); null when the feed gives none
	Time scheduledTime;
	// Live expected time (V5); null when the feed gives none
	Time expectedTime;
	// Journey or vehicle id (V6)
	String operatorCode;
	// Platform code, a type letter then the number, e.g. "C4" (V7)
	String platform;
	// Status text (V8)
	String statusText;
	// Journey status code (JS)
	int status;
}
