/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult
 * (play-services-basement, not on Maven Central): only the SUCCESS code MapLayout checks.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
