/*
 * Gets a push registration token on the service's worker thread and then subscribes it to each
 * topic in TOPICS. sendRegistrationToServer keeps the token in
 * GlobalApplicationClass.registrationId and loads the preferences and user details that
 * AsyncUpdateDeviceToken reads later. The server is told of the token only when the device is
 * online and the preferences hold a non-empty user id. Any exception in either step is printed and
 * ends the work for that intent.
 */
package com.raltafen.quizi.pushnotification;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.raltafen.quizi.R;
import com.raltafen.quizi.database.DataBase;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.UserDetails;
import com.raltafen.quizi.util.AppPreferences;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;
import com.raltafen.quizi.util.GlobalApplicationClass;
import com.raltafen.quizi.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";
	private static final String[] TOPICS = { "global" };

	private AsyncUpdateDeviceToken objAsyncUpdateDeviceToken = null;
	
	private Database_Helper objDB = null;
	UserDetails objUser;
	AppPreferences appPrefs;
	
	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	
		try {
			InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
			
			// getToken blocks while it contacts the service; if it throws, both the server update
			// and the topic subscription are skipped.
			String token = instanceID.getToken(GlobalApplicationClass.GCMSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

			sendRegistrationToServer(token);

			// Subscribe to topic channels
			subscribeTopics(token);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendRegistrationToServer(String token) {
		
		appPrefs = new AppPreferences(this);
		try {			
			DataBase objDBase = new DataBase(this);
			objDBase.open();

			objDBase.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		objDB = new Database_Helper(this);
		// Read here and kept in a field so the background task can send this user's id with the
		// token.
		objUser = objDB.getUserDetail();
		
		if(token!=null && token.length()>0)
		{
			
			GlobalApplicationClass.registrationId = token;
			
			Debugger.debugE("TOKEN : "+token);
			
			if(CommonFunctions.isConnectedToInternet(this))
			{
				// The check uses the id kept in preferences, while the request sends the id from
				// the database user record.
				if(appPrefs.getUserId().length() > 0) 
				{
					objAsyncUpdateDeviceToken = new AsyncUpdateDeviceToken();
					objAsyncUpdateDeviceToken.execute();
				}
			}
			
		}
	}

	/* Subscribe to any GCM topics of interest, as defined by the TOPICS constant. */
	private void subscribeTopics(String token) throws IOException {
		// Each topic becomes "/topics/" plus its name, so "global" subscribes to "/topics/global";
		// an IOException leaves the loop and is caught in onHandleIntent.
		for (String topic : TOPICS) {
			GcmPubSub pubSub = GcmPubSub.getInstance(this);
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}

	private class AsyncUpdateDeviceToken extends AsyncTask<String, String, String> {

		String result ="";
		@Override
		protected void onPreExecute() {	
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... args) {
		
			try {	

				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("user_id", objUser.getUser_id()));
				params1.add(new BasicNameValuePair("device_type", "android"));
				params1.add(new BasicNameValuePair("device_token", GlobalApplicationClass.registrationId));
				
				// The token is saved to preferences before the request, so it stays saved even if
				// the request fails.
				appPrefs.setDeviceToken(GlobalApplicationClass.registrationId);
				
				JSONParser jParser = new JSONParser();

				String URL = getResources().getString(R.string.connection) + getResources().getString(R.string.service_update_device_token);

				// The reply is not read, and the task returns the empty result whatever happens.
				jParser.makeHttpRequestReturnJsonObject(URL, "POST", params1);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {			
			
			super.onPostExecute(null);
			// Clearing the field releases the finished task; no other code in this class reads it.
			objAsyncUpdateDeviceToken = null;

		}
	}
	

}
