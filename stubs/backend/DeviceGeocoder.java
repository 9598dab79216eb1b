// Stand-in for the device's geocoding service (android.location.Geocoder), which Robolectric does
// not have: a Robolectric shadow, registered for every run in src/test/resources/robolectric.properties.
// It finds places by name or address and names a point by its nearest place, from the backend
// stand-in's own places (the [places] table of backend-data.txt, see BackendData).
package backend;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Answers lookups from the local place table instead of a network geocoding service, so any device
 * locale or connection state gives the same places.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    /** The places inside the bounds whose name or address holds every word of the location name. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
            double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) throws IOException {
        List<Address> found = new ArrayList<Address>();
        for (String[] p : BackendData.load().placesMatching(locationName,
                new double[] { lowerLeftLatitude, lowerLeftLongitude, upperRightLatitude, upperRightLongitude })) {
            if (found.size() < maxResults) found.add(address(p));
        }
        return found;
    }

    /** The places nearest to the point, nearest first. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // Latitude and longitude are not range-checked here, while Android's Geocoder throws
        // IllegalArgumentException for a latitude outside -90 to 90 or a longitude outside -180 to
        // 180.
        List<Address> found = new ArrayList<Address>();
        for (String[] p : BackendData.load().table("places")) found.add(address(p));
        found.sort(Comparator.comparingDouble(a -> BackendData.metres((int) (latitude * 1e6), (int) (longitude * 1e6),
                (int) (a.getLatitude() * 1e6), (int) (a.getLongitude() * 1e6))));
        return new ArrayList<Address>(found.subList(0, Math.min(maxResults, found.size())));
    }

    /** A place as the geocoder reports it: its name, then the parts of its address, one a line. */
    private static Address address(String[] p) {
        Address a = new Address(Locale.getDefault());
        a.setFeatureName(p[0]);
        List<String> lines = new ArrayList<String>(Arrays.asList(p[1].split("\\s*,\\s*")));
        if (!lines.get(0).equals(p[0])) lines.add(0, p[0]);
        for (int i = 0; i < lines.size(); i++) a.setAddressLine(i, lines.get(i));
        a.setLatitude(Double.parseDouble(p[3]));
        a.setLongitude(Double.parseDouble(p[4]));
        a.setPostalCode(p[5]);
        a.setCountryCode(p[6].toUpperCase(Locale.ROOT));
        a.setAdminArea(p[7].isEmpty() ? null : p[7]);
        return a;
    }
}
