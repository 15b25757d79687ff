// Stand-in for Google Places' GeoDataApi (not served): searches the small catalogue of places in
// stubs/resources/places.tsv (id, name, address, latitude, longitude; tab separated).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {

    private List<Place> catalogue;

    /** Predictions are the places whose name or address contains the text; bounds only bias. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if (client.isConnected()) {
            String needle = query.toLowerCase(Locale.ROOT);
            for (Place place : catalogue()) {
                if (place.getName().toString().toLowerCase(Locale.ROOT).contains(needle)
                        || place.getAddress().toString().toLowerCase(Locale.ROOT).contains(needle)) {
                    predictions.add(new AutocompletePrediction(place));
                }
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(status(client, true), predictions));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        if (client.isConnected()) {
            for (String id : placeIds) {
                for (Place place : catalogue()) {
                    if (place.getId().equals(id)) {
                        found.add(place);
                    }
                }
            }
        }
        return new PendingResult<>(new PlaceBuffer(status(client, !found.isEmpty()), found));
    }

    private static Status status(GoogleApiClient client, boolean found) {
        if (!client.isConnected()) {
            return new Status(false, "NOT_CONNECTED");
        }
        return new Status(found, found ? "SUCCESS" : "NOT_FOUND");
    }

    private synchronized List<Place> catalogue() {
        if (catalogue == null) {
            catalogue = new ArrayList<>();
            InputStream in = GeoDataApi.class.getClassLoader().getResourceAsStream("places.tsv");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] f = line.split("\t");
                    if (f.length == 5 && !line.startsWith("#")) {
                        catalogue.add(new Place(f[0], f[1], f[2],
                                new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]))));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.tsv unreadable", e);
            }
        }
        return catalogue;
    }
}
