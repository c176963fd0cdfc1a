// Stand-in for com.google.android.gms.gcm.GcmListenerService of Google Play services. A push is
// delivered on this machine by starting the app's subclass with the message as the Intent's extras
// (the sender in the extra "from"): onStartCommand hands them to onMessageReceived on the main
// thread, then the service stops itself.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle data = intent == null ? null : intent.getExtras();
		// Any started Intent with extras counts as a message, whatever its action, whereas Play
		// services checks the GCM receive action.
		if (data != null) {
			String from = data.getString("from");
			data.remove("from");
			onMessageReceived(from, data);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(String from, Bundle data) {
	}

	public void onDeletedMessages() {
	}

	public void onMessageSent(String msgId) {
	}

	public void onSendError(String msgId, String error) {
	}
}
