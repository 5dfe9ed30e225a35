// Stands in for Google Play services (places: a filter of autocomplete predictions; none is used).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
