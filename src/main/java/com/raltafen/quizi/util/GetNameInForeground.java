/*
 * Subclass of AbstractGetNameTask that only supplies fetchToken. It uses the activity, e-mail,
 * scope and request code fields held by the base class and hands the failure cases back to the
 * HomeScreen.
 */
package com.raltafen.quizi.util;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.raltafen.quizi.HomeScreen;

import java.io.IOException;

/**
 * Gets the Google sign-in token while the HomeScreen is in the foreground, so the user can be
 * asked for consent.
 */
public class GetNameInForeground extends AbstractGetNameTask {

	public GetNameInForeground(HomeScreen activity, String email, String scope) {

		super(activity, email, scope);
	}

	/**
	 * The token, or null when none can be had: for a recoverable error the consent screen is
	 * started (HomeScreen retries on RESULT_OK), for any other the login buttons come back.
	 */
	@Override
	protected String fetchToken() throws IOException {

		try {
			return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);

		} catch (final UserRecoverableAuthException userRecoverableException) {

			// Starting the consent activity and reporting the error both touch the activity, so
			// they are posted to its UI thread with runOnUiThread rather than run on the thread
			// that called fetchToken.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					mActivity.startActivityForResult(userRecoverableException.getIntent(), mRequestCode);
				}
			});

		} catch (final GoogleAuthException fatalException) {

			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					onError("Unrecoverable error " + fatalException.getMessage(), fatalException);
				}
			});
		}
		// Reached after both caught errors, so null never means a token was fetched. IOException
		// is not caught here and passes to the caller.
		return null;
	}
}
