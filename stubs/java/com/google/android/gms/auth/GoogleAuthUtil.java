// Stand-in for com.google.android.gms.auth.GoogleAuthUtil of Google Play services. It grants a
// token for a Google account the device's AccountManager holds: "gtok-" + URL-safe Base64 (no
// padding) of the account e-mail, which the sign-in stand-in in stubs/server answers for. Any other
// account gets GoogleAuthException("BadUsername").
package com.google.android.gms.auth;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {

	/**
	 * scope is ignored, and there is no main-thread check, unlike Play services, whose getToken
	 * throws IllegalStateException on the main thread.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				return "gtok-" + Base64.getUrlEncoder().withoutPadding()
						.encodeToString(accountName.getBytes(StandardCharsets.UTF_8));
			}
		}
		throw new GoogleAuthException("BadUsername");
	}

	public static void invalidateToken(Context context, String token) {
		// Tokens here are derived from the account, so there is no cached token to drop.
	}
}
