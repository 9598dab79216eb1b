/*
 * Carries a route overlay's constructor arguments across a Parcel. writeToParcel writes the ten
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. CREATOR
 * is the static field Android looks up to rebuild instances.
 */
package eu.evteza.busscoutny;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved construction arguments of a RouteOverlay, in the order of its route constructor. A null
 * operator marks an itinerary overlay.
 */
final class ParcelableRouteOverlay implements Parcelable {
	public static final Parcelable.Creator CREATOR = new RouteOverlayCreator();

	int id;
	String service, operator, destination, schedule, journey;
	boolean verified, rail;
	int status, itineraryId;

	ParcelableRouteOverlay(int id, String service, String operator, String destination, String schedule,
			String journey, boolean verified, boolean rail, int status, int itineraryId) {
		this.id = id;
		this.service = service;
		this.operator = operator;
		this.destination = destination;
		this.schedule = schedule;
		this.journey = journey;
		this.verified = verified;
		this.rail = rail;
		this.status = status;
		this.itineraryId = itineraryId;
	}

	/**
	 * Reads must mirror writeToParcel exactly. Adding or moving a field on one side only shifts
	 * every later value.
	 */
	ParcelableRouteOverlay(Parcel in) {
		id = in.readInt();
		service = in.readString();
		operator = in.readString();
		destination = in.readString();
		schedule = in.readString();
		journey = in.readString();
		verified = in.readInt() != 0;
		rail = in.readInt() != 0;
		status = in.readInt();
		itineraryId = in.readInt();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(service);
		out.writeString(operator);
		out.writeString(destination);
		out.writeString(schedule);
		out.writeString(journey);
		// Booleans travel as int 1 or 0 and are rebuilt with != 0, so any nonzero value reads back
		// as true.
		out.writeInt(verified ? 1 : 0);
		out.writeInt(rail ? 1 : 0);
		out.writeInt(status);
		out.writeInt(itineraryId);
	}
}
