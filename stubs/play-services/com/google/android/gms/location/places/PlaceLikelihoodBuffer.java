/* Stand-in for Google Play services (places): the places the device may be at. */
package com.google.android.gms.location.places;

import java.util.Iterator;
import java.util.List;

public class PlaceLikelihoodBuffer implements Iterable<PlaceLikelihood> {
    private final List<PlaceLikelihood> mLikelihoods;

    PlaceLikelihoodBuffer(List<PlaceLikelihood> likelihoods) {
        mLikelihoods = likelihoods;
    }

    @Override
    public Iterator<PlaceLikelihood> iterator() {
        return mLikelihoods.iterator();
    }

    /** Nothing to free here. */
    public void release() {
    }
}
