/*
 * Receives push messages and turns each one that carries a non-empty "msg" value into a system
 * notification. Every field read from the message is first written to static fields on
 * GlobalApplicationClass, and those same values are then put as extras on the intent that opens
 * PushNotificationDialog when the notification is tapped. GlobalApplicationClass.count serves as
 * both the PendingIntent request code and the notification id, and is raised after each post. The
 * send and delete callbacks only log or defer to the superclass.
 */
package com.raltafen.quizi.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.raltafen.quizi.R;
import com.raltafen.quizi.util.Debugger;
import com.raltafen.quizi.util.GlobalApplicationClass;

public class MyGcmListenerService  extends GcmListenerService{
	
	 @Override
	 public void onMessageSent(String msgId) {
		 Debugger.debugE("send push notif message "+msgId+ "sent");
		 super.onMessageSent(msgId);
	 }
	 
	 @Override
	 public void onDeletedMessages() {
		 super.onDeletedMessages();
	 }
	 
	 @Override
	 public void onSendError(String msgId, String error) {
		 super.onSendError(msgId, error);
		 Debugger.debugE("--------error push notif -------"+error);
	 }

	 @Override
	 public void onMessageReceived(String from, Bundle data) {
		 super.onMessageReceived(from, data);
		 try{
			// Bundle.getString returns null for an absent key, so a message without a field
			// overwrites the previous value with null rather than keeping it; a null bundle throws
			// here and the outer catch ends the method.
			GlobalApplicationClass.notiMsg = data.getString("msg");
			try{
				GlobalApplicationClass.notiPush = data.getString("push");
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				GlobalApplicationClass.notiTitle = data.getString("title");
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				GlobalApplicationClass.notiUrl = data.getString("url");
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				GlobalApplicationClass.notiType = data.getString("type");
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				GlobalApplicationClass.newQuizId = data.getString("quiz_id");
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
			// Messages without text still overwrite the static fields above but post nothing and
			// leave count unchanged.
			if(GlobalApplicationClass.notiMsg != null &&
			   GlobalApplicationClass.notiMsg.length() > 0){
				Intent notificationIntent = new Intent(this, PushNotificationDialog.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.putExtra("title", GlobalApplicationClass.notiTitle);
				notificationIntent.putExtra("message", GlobalApplicationClass.notiMsg);
				notificationIntent.putExtra("url", GlobalApplicationClass.notiUrl);
				notificationIntent.putExtra("type", GlobalApplicationClass.notiType);
				notificationIntent.putExtra("quizId", GlobalApplicationClass.newQuizId);
				
				// PendingIntents that differ only in extras count as equal, so the changing
				// request code keeps each notification's extras from being replaced by a later
				// one's.
				PendingIntent contentIntent = PendingIntent.getActivity(this,
						GlobalApplicationClass.count, notificationIntent, 0);
				

				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Resources res = getResources();
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

				builder.setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.icon_push_notif)
						.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon)) 
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true).setContentTitle(GlobalApplicationClass.notiTitle)
						.setContentText(GlobalApplicationClass.notiMsg);

				@SuppressWarnings("deprecation")
				Notification n = builder.getNotification();
				// This assignment replaces any defaults the builder set, enabling only sound and
				// vibration.
				n.defaults = Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE;

				// With count at 3, this message is posted as id 3 with request code 3, and the
				// next one uses 4, so earlier notifications stay in the tray.
				nm.notify(GlobalApplicationClass.count, n);
				
				GlobalApplicationClass.count++;
				GlobalApplicationClass.notificationReceived = true;
			}
		
		 
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	 }

}
