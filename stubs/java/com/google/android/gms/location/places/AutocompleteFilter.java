// Stand-in for Google Places' AutocompleteFilter (not served); callers pass null.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
