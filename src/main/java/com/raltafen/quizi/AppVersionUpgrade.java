/*
 * Shows a full-screen notice that the app must be updated, with the installed version name read
 * from the package manager and one button that opens the app's store listing. onCreate inflates
 * the layout and setViews wires the views; the activity keeps no other state.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.raltafen.quizi.util.CommonFunctions;

/**
 * Shown by DashboardActivity, which finishes itself, when the server's latest version is above
 * the installed one. Update opens the store page; Back leaves the app.
 */
public class AppVersionUpgrade extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_upgrade);
		setViews();
	}

	private void setViews() {
		// Any failure while finding or styling a view stops the rest of the setup, so the button
		// may then be left without a listener.
		try {
			TextView tv_app_need_update = (TextView) findViewById(R.id.tv_app_need_update);
			tv_app_need_update.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			tv_app_need_update.setText(R.string.need_update);

			TextView tv_current_version = (TextView) findViewById(R.id.tv_current_version);
			tv_current_version.setTypeface(CommonFunctions.getRockWell(getContext()));
			// If the package lookup fails, the label keeps its layout text and the button below is
			// still wired.
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				tv_current_version.setText("Current Version : " + pInfo.versionName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Button btn_app_version_update = (Button) findViewById(R.id.btn_app_version_update);
			btn_app_version_update.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btn_app_version_update.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The store app's page, or the web page when no store app is installed.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_quizi))));
					} catch (ActivityNotFoundException e) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playstore_quizi_url))));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the activity itself, used wherever a Context is needed.
	 */
	private Context getContext() {
		return this;
	}
}
