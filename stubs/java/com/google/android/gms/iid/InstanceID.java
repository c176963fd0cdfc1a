// Stand-in for com.google.android.gms.iid.InstanceID of Google Play services. The device token is
// made here: a random instance id kept in the app's preferences, joined with the sender id.
package com.google.android.gms.iid;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class InstanceID {

	private final Context context;

	private InstanceID(Context context) {
		this.context = context;
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	/**
	 * scope and extras are ignored, so every scope for one sender gets the same token.
	 */
	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.iid",
				Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("id", id).commit();
		}
		return id + ":" + authorizedEntity;
	}
}
