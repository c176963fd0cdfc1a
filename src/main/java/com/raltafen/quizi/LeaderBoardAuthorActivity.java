/*
 * Shows a contest leaderboard screen built from data held statically in DashboardActivity
 * (Author_List, in_top_authors, title, reward and contest_over_message). onCreate reads the
 * "remaining_time" extra, then SetViews looks up the views and fills either a "contest is live"
 * panel or the top-author header and list, and setTimer starts a countdown. SetViews must run
 * first because the timer writes into views it finds. Once queued work runs, the list is given a
 * fixed height equal to the sum of its rows so it expands inside the ScrollView, and the scroll is
 * reset to the top once. onDestroy cancels the countdown.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltafen.quizi.adapter.LeaderBoardAuthorListAdapter;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.lazyloading.ImageLoader;
import com.raltafen.quizi.lazyloading.ImageLoaderForUserProfile;
import com.raltafen.quizi.objects.Contest_Leaderboard;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;

import java.util.concurrent.TimeUnit;

public class LeaderBoardAuthorActivity extends Activity {

	private TextView tv_remaining_time, tv_remaining_text, tv_headertitle, tv_topusername, tv_topuserscore;
	private ImageView img_authorboard_topuser, img_topuser_flag;
	private Button btnBack, btn_buy_points, btn_info;
	/**
	 * Kept in a field so onDestroy can cancel it; it stays null when no countdown is started.
	 */
	private CountDownTimer timer;
	/**
	 * A leading "-" means the contest is over, a value with no space is read as a count of
	 * seconds, and a value containing a space is shown as given.
	 */
	private String remaining_time = "";
	private ListView lv_top_authors;
	private LeaderBoardAuthorListAdapter adapter;
	private LinearLayout ll_myrank, ll_leader_author_remaining_time, ll_no_record, ll_bottom;
	private ScrollView scrl;
	/**
	 * Used only to compare the top author's id with the current user's id.
	 */
	private Database_Helper objDB = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leadorboard_author_activity);

		try {
			objDB = new Database_Helper(getContext());
			remaining_time = getIntent().getExtras().getString("remaining_time");
			CommonFunctions.loadFullScreenAds(getContext());

			// SetViews must come before setTimer, since setTimer writes to tv_remaining_time and
			// the other views that SetViews finds.
			SetViews();
			setTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show contest end time : Hours : Mins : Sec
	 */
	private void setTimer() {
		try {
			// Over state: the countdown row is hidden and the contest-over message is shown
			// instead.
			if (remaining_time.startsWith("-")) {

				tv_remaining_time.setText("00:00:00");
				ll_leader_author_remaining_time.setVisibility(View.GONE);
				tv_remaining_text.setVisibility(View.VISIBLE);
			} else {
				if (!remaining_time.contains(" ")) {
					// Appending "000" turns seconds into milliseconds without multiplying, e.g.
					// "3725" becomes 3725000; text that is not a number throws, and the outer
					// catch leaves the timer unstarted.
					long t = Long.parseLong(remaining_time + "000");

					// Ticks once per second; each tick redraws the whole "hh:mm:ss" string.
					timer = new CountDownTimer(t, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							try {
								// Hours are not wrapped at 24, so 100 hours shows as "100"; the
								// padding only lifts single digits to two.
								String h = String.valueOf(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
								if (h.length() == 1) {
									h = "0" + h;
								}

								// Total minutes minus whole hours gives 0 to 59, e.g. 3725000 ms
								// gives 62 - 60 = 2 minutes.
								String m = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
										- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
								if (m.length() == 1) {
									m = "0" + m;
								}

								// Same step for seconds: 3725 - 3720 = 5, so the example shows
								// "01:02:05".
								String s = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
										- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
								if (s.length() == 1) {
									s = "0" + s;
								}

								tv_remaining_time.setText(h + ":" + m + ":" + s);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFinish() {
							// Reaching zero gives the same screen state as a remaining time that
							// starts with "-".
							tv_remaining_time.setText("00:00:00");
							ll_leader_author_remaining_time.setVisibility(View.GONE);
							tv_remaining_text.setVisibility(View.VISIBLE);
						}
					}.start();
				} else {
					// Text containing a space is shown verbatim with no countdown.
					tv_remaining_time.setText(remaining_time);
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Initialize : Objects and Views.
	 */
	private void SetViews() {
		try {

			tv_headertitle = (TextView) findViewById(R.id.txtTitle);
			tv_headertitle.setText("Contest Leaderboard");
			tv_headertitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			// Resource id 0 clears any background set on the header title.
			tv_headertitle.setBackgroundResource(0);

			scrl = (ScrollView) findViewById(R.id.scrl_leaderboard_author);

			lv_top_authors = (ListView) findViewById(R.id.lv_leaderboard_author);

			ll_no_record = (LinearLayout) findViewById(R.id.ll_no_record_found);

			ll_myrank = (LinearLayout) findViewById(R.id.lila_myrank);

			ll_leader_author_remaining_time = (LinearLayout) findViewById(R.id.ll_leader_author_remaining_time);

			ll_bottom = (LinearLayout) findViewById(R.id.ll_author_bottom);

			tv_remaining_text = (TextView) findViewById(R.id.tv_author_remaining_text);
			tv_remaining_text.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			tv_remaining_text.setText(DashboardActivity.contest_over_message);

			tv_remaining_time = (TextView) findViewById(R.id.tv_author_remaining_time);
			tv_remaining_time.setTypeface(CommonFunctions.getChunkFive(getContext()));

			tv_topusername = (TextView) findViewById(R.id.tv_leaderboard_author_topusername);
			tv_topusername.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			tv_topuserscore = (TextView) findViewById(R.id.tv_leaderboard_author_topuserscore);
			tv_topuserscore.setTypeface(CommonFunctions.getChunkFive(getContext()));

			img_topuser_flag = (ImageView) findViewById(R.id.img_leaderboard_author_top_user_flag);

			img_authorboard_topuser = (ImageView) findViewById(R.id.img_authorboard_top);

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

			btn_buy_points = (Button) findViewById(R.id.btn_author_leaderboard_buy_points);
			btn_buy_points.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			btn_buy_points.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Uses the same "-" test as setTimer, so buying is refused only when the
						// contest was already over at launch.
						if (remaining_time.startsWith("-")) {
							CommonFunctions.toastShort(getContext(), "Contest is Over.");
						} else {
							Intent nextAct = new Intent(getContext(), StoreAuthorPointsActivity.class);
							nextAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(nextAct);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btn_info = (Button) findViewById(R.id.btnRefresh);
			// INVISIBLE rather than GONE keeps the button's space in the header layout.
			btn_info.setVisibility(View.INVISIBLE);

			// A single entry while the user is not among the top authors is taken as the user's
			// own row, so the live-contest message and the user's points are shown instead of a
			// leaderboard.
			if (DashboardActivity.Author_List.size() == 1 && !DashboardActivity.in_top_authors) {
				TextView tv_no_record = (TextView) findViewById(R.id.tv_contest_no_record);
				String text = "Hurry Up! \"" + DashboardActivity.title + "\" \nContest is Live! \nStart participate in contest & get the reward : "
						+ DashboardActivity.reward + "." + "\n\nCheck more information regarding contest by taping on info button.";
				tv_no_record.setText(text);
				tv_no_record.setTypeface(CommonFunctions.getRockWellBold(getContext()));

				ll_no_record.setVisibility(View.VISIBLE);
				scrl.setVisibility(View.GONE);

				Contest_Leaderboard c = DashboardActivity.Author_List.get(0);
				ll_myrank.setVisibility(View.VISIBLE);
				TextView tv_myrank = (TextView) findViewById(R.id.tv_author_me_lbl);
				tv_myrank.setTypeface(CommonFunctions.getChunkFive(getContext()));

				TextView tv_mypoints = (TextView) findViewById(R.id.tv_author_mypoints);
				tv_mypoints.setTypeface(CommonFunctions.getChunkFive(getContext()));

				tv_mypoints.setText(c.getAuthor_points());
			} else {
				scrl.setVisibility(View.VISIBLE);
				ll_no_record.setVisibility(View.GONE);

				ImageLoader imgloader = new ImageLoader(getContext());

				int density = getResources().getDisplayMetrics().densityDpi;

				String flagurl = "";
				// Entry 0 is treated as the top author for the flag, picture, name and score.
				int country_id = DashboardActivity.Author_List.get(0).getCountry_id();

				// Density buckets pick the flag folder: up to 160 dpi uses "small/", up to 240
				// uses "high/", and anything denser, e.g. 320 dpi, uses "xhigh/".
				if (density <= DisplayMetrics.DENSITY_MEDIUM) {
					flagurl = getString(R.string.connection_country_img_url) + "small/" + country_id + ".png";
				} else if (density <= DisplayMetrics.DENSITY_HIGH) {
					flagurl = getString(R.string.connection_country_img_url) + "high/" + country_id + ".png";
				} else {
					flagurl = getString(R.string.connection_country_img_url) + "xhigh/" + country_id + ".png";
				}

				imgloader.DisplayImage(flagurl, img_topuser_flag, getResources());

				if (DashboardActivity.Author_List.get(0).getUser_image() != null && DashboardActivity.Author_List.get(0).getUser_image().length() > 0) {
					String profile_pic = "";

					// A full https URL is used as is; any other value is taken as a path under the
					// profile image base URL.
					if (DashboardActivity.Author_List.get(0).getUser_image().startsWith("https://")) {
						profile_pic = DashboardActivity.Author_List.get(0).getUser_image();
					} else {
						profile_pic = getString(R.string.connection_user_profile_url) + DashboardActivity.Author_List.get(0).getUser_image();
					}
					Debugger.debugE("Profile : " + profile_pic);

					// Size in pixels passed to the profile image loader.
					int height = 75;
					int width = 75;

					ImageLoaderForUserProfile imgloader_user_pic = new ImageLoaderForUserProfile(getContext(), height, width);
					imgloader_user_pic.DisplayImage(profile_pic, img_authorboard_topuser, getResources());
				}
				// A different sound plays depending on whether the current user is the top author.
				if (DashboardActivity.Author_List.get(0).getUser_id() == objDB.getUserID()) {
					CommonFunctions.playSong(getActivity(), getString(R.string.audio_top_leader1));
				} else {
					CommonFunctions.playSong(getActivity(), getString(R.string.audio_top_leader2));
				}

				tv_topusername.setText(DashboardActivity.Author_List.get(0).getDisplay_name());
				tv_topuserscore.setText(DashboardActivity.Author_List.get(0).getAuthor_points());

				if (DashboardActivity.in_top_authors) {
					ll_myrank.setVisibility(View.GONE);
				} else {
					// When the user is outside the top authors, the last entry is read as the
					// user's own rank row.
					int index = DashboardActivity.Author_List.size() - 1;

					Contest_Leaderboard c = DashboardActivity.Author_List.get(index);
					ll_myrank.setVisibility(View.VISIBLE);
					TextView tv_myrank = (TextView) findViewById(R.id.tv_author_me_lbl);
					tv_myrank.setTypeface(CommonFunctions.getChunkFive(getContext()));

					TextView tv_mypoints = (TextView) findViewById(R.id.tv_author_mypoints);
					tv_mypoints.setTypeface(CommonFunctions.getChunkFive(getContext()));

					tv_mypoints.setText(c.getAuthor_points());
				}

				adapter = new LeaderBoardAuthorListAdapter(getContext());
				adapter.notifyDataSetChanged();
				lv_top_authors.setAdapter(adapter);
				lv_top_authors.setDivider(null);

				// Posting delays the height calculation until the current UI work has finished and
				// the list is attached with layout params.
				ll_bottom.post(new Runnable() {

					@Override
					public void run() {
						setListViewHeightBasedOnChildren(lv_top_authors);
					}
				});
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Set Listview height based on list item height.
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		try {
			int totalHeight = 0;

			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height; ten
			// rows of 80 px give 800.
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			int divHeight = listView.getDividerHeight() * (listView.getCount() - 1);

			Debugger.debugE("Divider Height : " + divHeight);

			// The height is set to the sum of the row heights alone.
			params.height = totalHeight;

			int density = getResources().getDisplayMetrics().densityDpi;

			// A fixed height lets the ListView draw every row inside the outer ScrollView instead
			// of scrolling on its own.
			listView.setLayoutParams(params);
			listView.requestLayout();
			adapter.notifyDataSetChanged();

			// This listener scrolls back to the top after the next layout pass only, so the resized
			// list does not leave the view scrolled down, and later scrolling by the user stays.
			scrl.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// runs on UI thread
					scrl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					scrl.fullScroll(View.FOCUS_UP);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Destroy Activity resources & timers
	 */
	@Override
	protected void onDestroy() {
		try {
			// Destroy Timer.
			if (timer != null) {
				// Cancelling stops further onTick and onFinish calls from writing into views of a
				// destroyed activity.
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The base class is called after the timer is cleared, even if cancelling threw.
		super.onDestroy();
	}

	/**
	 * Finish current activity
	 */
	private void closeActivity() {
		finish();
	}

	/**
	 * Get current activity
	 * 
	 * @return Activity
	 */
	private Activity getActivity() {
		// Lets anonymous listeners reach the activity, where "this" would mean the listener.
		return this;
	}

	/**
	 * Get Context
	 * 
	 * @return Context
	 */
	private Context getContext() {
		// Same purpose as getActivity, typed as Context for helpers that need one.
		return this;
	}
}
