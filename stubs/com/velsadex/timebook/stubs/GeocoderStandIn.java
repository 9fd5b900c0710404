package com.velsadex.timebook.stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A stand-in for reverse geocoding, a server these machines lack: a Robolectric shadow of
 * android.location.Geocoder, registered for the tests and the start command in
 * src/test/resources/robolectric.properties. getFromLocation answers from the table of places
 * beside it (places.tsv): the places within RADIUS_KM of the asked point, nearest first, as
 * Addresses; none when nothing is near.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {
    static final double RADIUS_KM = 2;
    static final String TABLE = "stubs/com/velsadex/timebook/stubs/places.tsv";

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> near = new ArrayList<>();
        List<Double> distances = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(TABLE), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isEmpty()) continue;
            String[] f = line.split("\t");
            Address a = new Address(Locale.getDefault());
            a.setFeatureName(f[0]);
            a.setLocality(f[1]);
            a.setAdminArea(f[2]);
            a.setCountryName(f[3]);
            a.setLatitude(Double.parseDouble(f[4]));
            a.setLongitude(Double.parseDouble(f[5]));
            double d = distanceKm(latitude, longitude, a.getLatitude(), a.getLongitude());
            if (d > RADIUS_KM) continue;
            int i = 0;
            while (i < distances.size() && distances.get(i) <= d) i++;
            distances.add(i, d);
            near.add(i, a);
        }
        return near.subList(0, Math.min(maxResults, near.size()));
    }

    /** The great-circle distance (haversine). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }
}
