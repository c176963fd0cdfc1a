// Stand-in for com.google.android.gms.auth.UserRecoverableAuthException of Google Play services: a
// token request the user could allow through the Intent's screen. The GoogleAuthUtil stand-in never
// throws it; it exists because the token's callers catch it, as the real API declares it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

	private static final long serialVersionUID = 1L;

	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent == null ? null : new Intent(intent);
	}
}
