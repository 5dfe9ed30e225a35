// Stands in for Google Play services (places: suggestions and place lookups from the place list).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Answers from places.tsv on the class path: id, name, address, latitude, longitude separated by
 * tabs, '#' starting a comment line.
 */
public class GeoDataApi {
    private static final int ERROR = 13;

    /** Places whose name or address contains the typed text, ignoring case, within the bounds if given. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        String typed = query.trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Place place : places()) {
            boolean matches = place.getName().toString().toLowerCase(Locale.ROOT).contains(typed)
                    || place.getAddress().toString().toLowerCase(Locale.ROOT).contains(typed);
            if (matches && (bounds == null || bounds.contains(place.getLatLng()))) {
                predictions.add(new AutocompletePrediction(place));
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(predictions));
    }

    /** A failed status when none of the ids is in the place list. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (Place place : places()) {
            if (Arrays.asList(placeIds).contains(place.getId())) {
                found.add(place);
            }
        }
        return new PendingResult<>(new PlaceBuffer(found, new Status(found.isEmpty() ? ERROR : 0)));
    }

    private List<Place> places() {
        List<Place> places = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                String[] field = line.split("\t");
                places.add(new Place(field[0], field[1], field[2],
                        new LatLng(Double.parseDouble(field[3]), Double.parseDouble(field[4]))));
            }
        } catch (IOException e) {
            throw new IllegalStateException("places.tsv can't be read", e);
        }
        return places;
    }
}
