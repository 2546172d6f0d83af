/* Stand-in for Google Play services (common.api): a plain marker for an API a client asks for. */
package com.google.android.gms.common.api;

public class Api {
}
