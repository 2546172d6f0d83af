/* Stand-in for Google Play services (places): a filter for place detection; it filters nothing. */
package com.google.android.gms.location.places;

public class PlaceFilter {
}
