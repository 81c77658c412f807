// Stand-in for Google Play services (not served here): the result passed to onConnectionFailed.
package com.google.android.gms.common;

public class ConnectionResult {
}
