package com.raltafen.quizi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.UserDetails;
import com.raltafen.quizi.util.CommonFunctions;

/**
 * Activity Class : No_Contest_Available
 * Purpose : Show "No contest is available" screen and send user to next
 * 			 screen where user can recommend contest to admin according to his/her desire
 * 			 
 * 
 */
public class No_Contest_Available extends Activity {
	// Textview
	private TextView tv_name, tv_welcome_lbl;

	// imageView
	private ImageView img_recomend_a_contest;

	// Button
	private Button btnBack;

	// Database Helper
	private Database_Helper objDB;

	// Object of UserDetails
	private UserDetails objUser;

	/**
	 * onCreate whe activity's onCreate method called
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {

			// A window feature must be requested before any content is set, so this comes before
			// setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.no_contest_available);
			CommonFunctions.loadFullScreenAds(getContext());
			/**
			 * 
			 * Set TextView and Another View According to UI Design
			 */

			setViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**Set TextView and Another View According to UI Design
	 * 
	 */

	private void setViews() {

		try {

			objDB = new Database_Helper(getContext());
			// objUser is read once here. Its display name fills tv_name below.
			objUser = objDB.getUserDetail();

			// Button BtnBack
			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// finish() is wrapped so an exception in the click handler is only
						// printed.
						closeActivity();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// TextView TxtUserName
			tv_name = (TextView) findViewById(R.id.tv_no_contest_name);
			tv_name.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			tv_name.setText(objUser.getDisplay_name());

			// TextView TxtViewLblwelcome
			tv_welcome_lbl = (TextView) findViewById(R.id.tv_no_contest_lbl);
			tv_welcome_lbl.setTypeface(CommonFunctions
					.getRockWellBold(getContext()));

			img_recomend_a_contest = (ImageView) findViewById(R.id.img_recomend_a_contest);
			img_recomend_a_contest.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						Intent intent = new Intent(getContext(),
								SuggestionAndReportBugActivity.class);
						// If the suggestion screen is already in the task, the activities above it
						// are cleared and this intent goes to that instance.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The extra is a String "2", not an int, so the receiving screen must read
						// it as a string.
						intent.putExtra("flag", "2");
						getContext().startActivity(intent);
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * to call activity finish method for closing the activity
	 */
	private void closeActivity() {

		finish();
	}

	/**
	 * Get Context
	 * 
	 * @return Context
	 */

	private Context getContext() {

		return this;
	}
}
