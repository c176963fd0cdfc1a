// Stand-in for com.google.android.gms.auth.GoogleAuthException of Google Play services: a token
// request that can't be granted.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public GoogleAuthException(String message) {
		super(message);
	}
}
