/*
 * Creates a ParcelableStopsOverlay for each parcel with the no-argument constructor, and supplies
 * arrays of that type.
 */
package eu.evteza.busscoutny;

import android.os.Parcel;
import android.os.Parcelable;

final class StopsOverlayCreator implements Parcelable.Creator{
	@Override
	public final Object createFromParcel(Parcel in) {
		return new ParcelableStopsOverlay();
	}
	@Override
	public final Object[] newArray(int size) {
		return new ParcelableStopsOverlay[size];
	}
}
