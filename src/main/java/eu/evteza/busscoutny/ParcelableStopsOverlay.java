/*
 * Parcelable with no fields: writeToParcel writes nothing and describeContents reports no special
 * contents, so CREATOR alone restores an instance.
 */
package eu.evteza.busscoutny;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved marker for a stops overlay. It holds no data: the overlay is rebuilt from scratch.
 */
final class ParcelableStopsOverlay implements Parcelable {
	public static final Parcelable.Creator CREATOR = new StopsOverlayCreator();

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
	}
}
