/*
 * Shows the force_stop_contest layout and loads a full-screen ad when created. It offers two
 * actions: the back button finishes the activity, and the image opens the suggestion screen.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.raltafen.quizi.util.CommonFunctions;

public class Force_Stop_Contest extends Activity {
	private ImageView img_recomend_a_contest;
	private Button btnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.force_stop_contest);
			CommonFunctions.loadFullScreenAds(getContext());
			setViews();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private void setViews() {
		try {
			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						closeActivity();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			img_recomend_a_contest = (ImageView) findViewById(R.id.img_recomend_a_contest);
			img_recomend_a_contest.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// This is the same launch the contest announcement screen uses: flag "2"
						// and CLEAR_TOP, so a suggestion screen already in the stack is brought
						// forward instead of a new one being stacked.
						Intent in = new Intent(getContext(),
								SuggestionAndReportBugActivity.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						in.putExtra("flag", "2");
						getContext().startActivity(in);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeActivity() {
		finish();
	}

	private Context getContext() {
		return this;
	}
}
