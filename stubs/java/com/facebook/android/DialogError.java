// Stand-in for com.facebook.android.DialogError of the legacy Facebook Android SDK (an error of a
// Facebook dialog). The app only reads getMessage().
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	/**
	 * This takes a message only, where the SDK's DialogError also takes an error code and a
	 * failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
