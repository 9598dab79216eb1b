/*
 * Holds the timing and status of one call that an ArrivalOverlayItem lists.
 */
package eu.evteza.busscoutny;

final class ArrivalCall {
	final ArrivalOverlayItem parent;
	int offsetSeconds, delaySeconds, scheduledTime;
	boolean hasArrived, hasRealtime;
	boolean isDeparting;

	ArrivalCall(ArrivalOverlayItem p) {
		parent = p;
	}
}
