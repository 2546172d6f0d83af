/* Stand-in for Google Play services (common): the stand-in is always available. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
