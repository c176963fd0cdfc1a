// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services: the one
// status code the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
