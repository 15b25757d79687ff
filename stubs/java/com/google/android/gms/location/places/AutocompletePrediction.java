// Stand-in for Google Places' AutocompletePrediction (not served).
package com.google.android.gms.location.places;

public final class AutocompletePrediction {

    private final Place place;

    AutocompletePrediction(Place place) {
        this.place = place;
    }

    public String getPlaceId() {
        return place.getId();
    }

    public String getDescription() {
        return place.getName() + ", " + place.getAddress();
    }
}
