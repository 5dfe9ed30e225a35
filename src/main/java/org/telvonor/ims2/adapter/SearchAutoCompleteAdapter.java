/*
 * Turns typed text into place suggestions for an autocomplete view. The view calls getFilter;
 * mFilter's performFiltering runs on the filter's worker thread and calls getAutocomplete, which
 * blocks on the Places autocomplete request and copies each prediction into a LocationDetails.
 * publishResults then replaces the adapter's items and mPredictions with that list. A client must
 * be set with setGoogleApiClient and be connected before any lookup gives results, setBounds may
 * narrow them, and clear empties both the items and mPredictions.
 */
package org.telvonor.ims2.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.telvonor.ims2.model.LocationDetails;

/**
 * Place suggestions for the typed text from the Places autocomplete API, as LocationDetails. The
 * lookup runs on the filter's background thread and needs a connected client; without one there
 * are no suggestions.
 */
public class SearchAutoCompleteAdapter extends ArrayAdapter<LocationDetails> implements Filterable {
    /**
     * Layout inflated for a row when no view is recycled; getView casts the inflated root to
     * TextView, so this layout's root must be a TextView.
     */
    private final int mResource;
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;//Suggestions are limited to these bounds when set
    private ArrayList<LocationDetails> mPredictions;//Last suggestions, null when there are none

    public SearchAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
        mResource = resource;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
    }

    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    /**
     * Returns the field itself, not a copy: null after clear or when the last lookup produced no
     * suggestions.
     */
    public ArrayList<LocationDetails> getPredictions() {
        return mPredictions;
    }

    /**
     * Also drops mPredictions so getPredictions stays in step with the shown items; publishResults
     * calls this before each new result.
     */
    @Override
    public void clear() {
        super.clear();
        mPredictions = null;
    }

    /** The item layout is a single TextView, which shows the suggestion's full description. */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reuses convertView when the list passes one; otherwise inflates mResource without
        // attaching it, since the list attaches rows itself.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mResource, parent, false));
        row.setText(getItem(position).getDescription());
        return row;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // When any check fails, results keep count 0 and null values, so publishResults only
            // clears: removed text or a missing or disconnected client leaves no suggestions.
            if (constraint != null && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                ArrayList<LocationDetails> predictions = getAutocomplete(constraint);
                results.values = predictions;
                results.count = predictions.size();
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing first means an empty or failed lookup leaves no stale suggestions; with
            // count 0, mPredictions stays null.
            clear();
            if (results.count > 0) {
                mPredictions = (ArrayList<LocationDetails>) results.values;
                addAll(mPredictions);
            }
        }
    };

    private ArrayList<LocationDetails> getAutocomplete(CharSequence constraint) {
        // await blocks the filter thread for up to 60 seconds; mBounds is passed as it is, null
        // when setBounds was never called.
        AutocompletePredictionBuffer buffer = Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient,
                constraint.toString(), mBounds, null).await(60, TimeUnit.SECONDS);
        ArrayList<LocationDetails> predictions = new ArrayList<>();
        // Each prediction gives its place id and full, primary and secondary text; the null
        // arguments ask for the text without style spans.
        for (AutocompletePrediction prediction : buffer) {
            predictions.add(new LocationDetails(prediction.getPlaceId(), prediction.getFullText(null),
                    prediction.getPrimaryText(null), prediction.getSecondaryText(null)));
        }
        // Released only after every prediction has been copied into a LocationDetails, because the
        // buffer holds its data until release.
        buffer.release();
        return predictions;
    }
}
