// Stand-in for com.google.android.gms.gcm.GcmPubSub of Google Play services (topic subscriptions).
// There is no GCM server here: a push reaches the app by starting its GcmListenerService, so the
// subscription is accepted and nothing more.
package com.google.android.gms.gcm;

import java.io.IOException;

import android.content.Context;
import android.os.Bundle;

public class GcmPubSub {

	public static GcmPubSub getInstance(Context context) {
		return new GcmPubSub();
	}

	/**
	 * No topic check here, whereas Play services rejects malformed topic names.
	 */
	public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
	}
}
