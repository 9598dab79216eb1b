/*
 * Rebuilds a ParcelableRouteOverlay from a Parcel and supplies arrays of that type.
 */
package eu.evteza.busscoutny;

import android.os.Parcel;
import android.os.Parcelable;

final class RouteOverlayCreator implements Parcelable.Creator{
	@Override
	public final Object createFromParcel(Parcel in) {
		return new ParcelableRouteOverlay(in);
	}
	@Override
	public final Object[] newArray(int size) {
		return new ParcelableRouteOverlay[size];
	}
}
