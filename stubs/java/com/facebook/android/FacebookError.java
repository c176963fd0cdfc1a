// Stand-in for com.facebook.android.FacebookError of the legacy Facebook Android SDK (an error
// answered by Facebook). The app only reads getMessage().
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * This takes a message only, where the SDK's FacebookError can also carry an error type and a
	 * code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
