/*
 * Shows a contest announcement built from the intent extras and counts down to the contest start.
 * onCreate copies the extras into a Contest. setViews looks up and styles the views and reads the
 * user's display name from the local database. setValues then fills in the text and starts a
 * one-second CountDownTimer, and when that timer finishes it asks CommonFunctions for the contest
 * details with the tag "advertise". onStop cancels the timer and onRestart rebuilds it from
 * endTime, so timer and endTime must stay in step between the two.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Contest;
import com.raltafen.quizi.objects.UserDetails;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Contest_Advertise extends Activity {
	private Button btnBack;
	private TextView tv_name, tv_welcome_lbl, tv_lbl2, tv_lbl4, tv_lbl5;

	/* Variables */
	private ImageView img_recomend_a_contest;
	private TextView tv_reward, tv_title, tv_desc, tv_start_date, tv_end_date,
			tv_remaining_time;
	private Database_Helper objDB;
	private UserDetails objUser;
	private Contest objContest;

	/**
	 * The running countdown, or null when none was started or onStop cancelled it; onRestart
	 * treats null as the cue to restart.
	 */
	private CountDownTimer timer;
	// The elapsedRealtime at which the countdown ends; 0 when no countdown is due.
	private long endTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);

			setContentView(R.layout.contest_advertise);
			CommonFunctions.loadFullScreenAds(getContext());
			objContest = new Contest();

			// Every extra is read as a String. A missing extras Bundle, or a contest_id that is
			// not an integer, throws into the catch below, which then skips setViews and
			// setValues.
			String contest_id = this.getIntent().getExtras()
					.getString("contest_id");
			String title = this.getIntent().getExtras().getString("title");
			String description = this.getIntent().getExtras()
					.getString("description");
			String reward = this.getIntent().getExtras().getString("reward");
			String start_time = this.getIntent().getExtras()
					.getString("contest_start_time");
			String end_time = this.getIntent().getExtras()
					.getString("contest_end_time");
			String remaing_time = this.getIntent().getExtras()
					.getString("remaining_time");

			objContest.setContest_id(Integer.parseInt(contest_id));
			objContest.setTitle(title);
			objContest.setDescription(description);
			objContest.setReward(reward);
			objContest.setStart_time(start_time);
			objContest.setEnd_time(end_time);
			objContest.setRemaining_time(remaing_time);

			// setViews must run first, because setValues writes into the TextView fields that
			// setViews assigns.
			setViews();
			setValues();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setViews() {
		try {

			// The user record comes from the local database; only its display name is shown on
			// this screen.
			objDB = new Database_Helper(getContext());
			objUser = objDB.getUserDetail();

			tv_name = (TextView) findViewById(R.id.tv_contest_name);
			tv_name.setTypeface(CommonFunctions.getChunkFive(getContext()));
			tv_name.setText(objUser.getDisplay_name());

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

			tv_welcome_lbl = (TextView) findViewById(R.id.tv_contest_welcome);
			tv_welcome_lbl.setTypeface(CommonFunctions
					.getRockWellBold(getContext()));

			tv_lbl2 = (TextView) findViewById(R.id.tv_contest_lbl2);
			tv_lbl2.setTypeface(CommonFunctions.getRockWell(getContext()));

			tv_lbl4 = (TextView) findViewById(R.id.tv_contest_lbl4);
			tv_lbl4.setTypeface(CommonFunctions.getRockWell(getContext()));

			tv_lbl5 = (TextView) findViewById(R.id.tv_contest_lbl5);
			tv_lbl5.setTypeface(CommonFunctions.getRockWell(getContext()));

			tv_lbl5 = (TextView) findViewById(R.id.tv_contest_lbl5);
			tv_lbl5.setTypeface(CommonFunctions.getRockWell(getContext()));

			tv_lbl5 = (TextView) findViewById(R.id.tv_contest_lbl5);
			tv_lbl5.setTypeface(CommonFunctions.getRockWell(getContext()));

			tv_lbl5 = (TextView) findViewById(R.id.tv_contest_lbl5);
			tv_lbl5.setTypeface(CommonFunctions.getRockWell(getContext()));

			tv_lbl5 = (TextView) findViewById(R.id.tv_contest_lbl5);
			tv_lbl5.setTypeface(CommonFunctions.getRockWell(getContext()));

			tv_reward = (TextView) findViewById(R.id.tv_contest_reward);
			tv_reward.setTypeface(CommonFunctions.getChunkFive(getContext()));

			tv_title = (TextView) findViewById(R.id.tv_contest_title);
			tv_title.setTypeface(CommonFunctions.getRockWell(getContext()));

			tv_desc = (TextView) findViewById(R.id.tv_contest_desc);
			tv_desc.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			tv_start_date = (TextView) findViewById(R.id.tv_contest_start_date);
			tv_start_date.setTypeface(CommonFunctions.getRockWell(getContext()));

			tv_end_date = (TextView) findViewById(R.id.tv_contest_end_date);
			tv_end_date.setTypeface(CommonFunctions.getRockWell(getContext()));

			tv_remaining_time = (TextView) findViewById(R.id.tv_contest_remaining_time);
			tv_remaining_time.setTypeface(CommonFunctions
					.getRockWellBold(getContext()));

			// Opens the suggestion screen with flag "2"; FLAG_ACTIVITY_CLEAR_TOP reuses an
			// instance already in the back stack and finishes the activities above it.
			img_recomend_a_contest = (ImageView) findViewById(R.id.img_recomend_a_contest);
			img_recomend_a_contest.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent in = new Intent(getContext(),
								SuggestionAndReportBugActivity.class);
						in.putExtra("flag", "2");
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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

	private void setValues() {
		try {

			tv_reward.setText(objContest.getReward());
			tv_title.setText(objContest.getTitle());
			tv_start_date.setText(objContest.getStart_time());
			tv_end_date.setText(objContest.getEnd_time());
			tv_desc.setText(objContest.getDescription());

			// remaining time comes in seconds; append "000" to get milliseconds
			String remaining = objContest.getRemaining_time() + "000";

			// A value that contains a space is treated as ready-made text and shown as is.
			// Anything else must parse as a whole number of seconds, e.g. "90" becomes 90000 ms
			// and the first display reads 00:01:30.
			if (!remaining.contains(" ")) {
				long millis = Long.parseLong(remaining);
				// Taken against elapsedRealtime, which keeps counting during sleep and is not
				// affected by wall-clock changes, so onRestart can work out how much time is left.
				endTime = SystemClock.elapsedRealtime() + millis;

				timer = new CountDownTimer(millis, 1000) {

					public void onTick(long millisUntilFinished) {
						try {
							String hms = "";

							// Hours are the total and never wrap at 24, while minutes and seconds
							// subtract the next larger unit. For example, 100000000 ms gives 27,
							// 46 and 40, shown as 27:46:40. Only single digits get a leading zero.
							String hour = (String.valueOf(TimeUnit.MILLISECONDS
									.toHours(millisUntilFinished)));
							hour = hour.length() == 1 ? "0" + hour : hour;

							String minute = (String
									.valueOf(TimeUnit.MILLISECONDS
											.toMinutes(millisUntilFinished)
											- TimeUnit.HOURS
													.toMinutes(TimeUnit.MILLISECONDS
															.toHours(millisUntilFinished))));
							minute = minute.length() == 1 ? "0" + minute
									: minute;

							String secs = (String
									.valueOf(TimeUnit.MILLISECONDS
											.toSeconds(millisUntilFinished)
											- TimeUnit.MINUTES
													.toSeconds(TimeUnit.MILLISECONDS
															.toMinutes(millisUntilFinished))));
							secs = secs.length() == 1 ? "0" + secs : secs;

							hms = hour + ":" + minute + ":" + secs;

							tv_remaining_time.setText(hms + " to Begin");
							Debugger.debugE(secs);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					public void onFinish() {
						// Clearing endTime stops onRestart from restarting a countdown that has
						// already ended.
						endTime = 0;
						tv_remaining_time.setText("00:00:00");
						// The start time has been reached, so the detail request goes out, tagged
						// with this screen's name.
						CommonFunctions.AsyncTaskGetContestDetail(
								getContext(), "advertise");

					}

				}.start();
			} else {
				tv_remaining_time.setText(objContest.getRemaining_time());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads a time written as hours-minutes-seconds and returns it with a day/month/year prefix
	 * and a trailing space. The input carries no date, so the date part comes from the parser's
	 * default rather than from the string.
	 */
	public static String DateConversion(String datestring) {
		SimpleDateFormat form = new SimpleDateFormat("HH-mm-ss");
		Date date = null;
		try {
			date = form.parse(datestring);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SimpleDateFormat postFormater = new SimpleDateFormat(
				"dd/MM/yyyy HH-mm-ss ");

		String newDateStr = postFormater.format(date);
		return newDateStr;
	}

	@Override
	protected void onStop() {
		try {
			// Cancelling stops ticks and prevents onFinish from firing the detail request after
			// the screen stops. Nulling the field makes a second onStop skip this, and onRestart
			// starts the countdown again.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// The countdown that onStop cancelled goes on with the seconds still left, rounded up, so
			// the detail request is still sent at the start time.
			if (timer == null && endTime > 0) {
				// For example, 4500 ms left gives (4500 + 999) / 1000 = 5 seconds. The max keeps a
				// start time that passed while stopped at 0 instead of a negative value.
				objContest.setRemaining_time(String.valueOf(Math.max(0,
						endTime - SystemClock.elapsedRealtime() + 999) / 1000));
				// setValues builds a new timer and sets endTime again from the recomputed seconds.
				setValues();
			}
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
