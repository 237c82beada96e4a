/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil
 * (play-services-base, not on Maven Central). The maps stand-in in this folder plays the service,
 * so it is always there.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // This always gives SUCCESS, where the real check can report the services missing or out
        // of date.
        return ConnectionResult.SUCCESS;
    }
}
