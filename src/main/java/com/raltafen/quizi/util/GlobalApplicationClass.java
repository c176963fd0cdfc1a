/*
 * Application subclass with no behaviour of its own. It holds mutable public static fields that
 * any screen or service reads and writes with no synchronisation. Because they are statics, they
 * go back to their initial values whenever the process restarts.
 */
package com.raltafen.quizi.util;

import android.app.Application;

/**
 * The Application. Its static fields hold state shared across screens and services: the GCM
 * token, the last push message and the award flag the score screen raises.
 */
public class GlobalApplicationClass extends Application {

	/** GCM project number passed to InstanceID.getToken. */
	public static String GCMSenderId = "YOUR_GCM_SENDER_ID";

	/** GCM token, posted as device_token at login and registration. */
	public static String registrationId;

	/** The last push message (bundle keys msg, push, title, url, type, quiz_id). */
	public static String notiMsg, notiPush, notiTitle, notiUrl, notiType, newQuizId;

	/** Notification id and PendingIntent request code of the next push notification. */
	public static int count = 0;

	public static boolean notificationReceived = false;

	/** Set by the score screen when the last game raised the user's expertise level. */
	public static boolean hasWonAwardInLastGamePlay = false;

}
