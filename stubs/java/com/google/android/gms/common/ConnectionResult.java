// Stand-in for Google Play services' ConnectionResult (not served).
package com.google.android.gms.common;

public class ConnectionResult {
}
