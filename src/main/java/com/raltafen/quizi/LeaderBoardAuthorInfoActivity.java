/*
 * Shows the details of an author contest: title, description, dates, reward and participant count
 * come from static fields on DashboardActivity, and the time left comes from the launching intent.
 * onCreate runs setTimer before SetViews. setTimer turns the remaining seconds into a countdown
 * that keeps counting_time as hh:mm:ss and keeps remaining_time in whole seconds. The click
 * handlers read both: buying points and submitting a quiz are refused once counting_time holds
 * 00:00:00, and the header passes remaining_time back to the leaderboard. Invites go out through a
 * share chooser or a Facebook request dialog, and the dialog's invite count is added to a stored
 * total.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.raltafen.quizi.util.AppPreferences;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;

import java.util.concurrent.TimeUnit;

public class LeaderBoardAuthorInfoActivity extends Activity {

	private TextView	tv_to_lbl,tv_title, tv_desc, tv_start_dt, tv_end_dt,
						tv_reward, tv_policy, tv_invite_friends, tv_begins_lbl,
						tv_remaining_participants, tv_info_lbl_become, tv_info_lbl_top_Author, 
						tv_remaining_participants_lbl;
	private ImageView img_purchase_AP, img_submit_quiz;
	/**
	 * remaining_time starts as the intent's "remaining_time" extra and is either seconds as a
	 * number string or display text containing a space. counting_time stays null until setTimer or
	 * the first tick sets it, and every later value it takes has the form hh:mm:ss.
	 */
	private String remaining_time,counting_time;
	private CountDownTimer timer;
	/**
	 * Created in SetViews and read later by the Facebook dialog callback, so SetViews must have
	 * run before InviteFacebookFriends.
	 */
	private AppPreferences appPrefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leadorboard_author_info_activity);

		try {
			// A missing extra throws here, before setTimer and SetViews run, so the screen keeps
			// its layout with no text or click handlers set.
			remaining_time = getIntent().getExtras().getString("remaining_time");
			setTimer();
			SetViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void SetViews() {
		try {
			// Each step below runs inside one try, so the first failure, such as a non-numeric
			// participant count, leaves every later view without text or listeners.
			appPrefs = new AppPreferences(getContext());
			
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Contest Details");
			txtTitle.setBackgroundResource(0);
			LinearLayout ll_header = (LinearLayout) findViewById(R.id.ll_header_lbl);
			ll_header.setVisibility(View.VISIBLE);
			ll_header.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(getContext(),LeaderBoardAuthorActivity.class);
						intent.putExtra("remaining_time", remaining_time);
						// With CLEAR_TOP, an existing leaderboard instance in the task is brought
						// forward and the activities above it are closed, and it gets the current
						// seconds left.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			TextView tv_lbl_leaderboard = (TextView) findViewById(R.id.tv_header_lbl_leaderboard);
			tv_lbl_leaderboard.setTypeface(CommonFunctions.getRockWell(getContext()));
			TextView tv_lbl_view = (TextView) findViewById(R.id.tv_header_lbl_view);
			tv_lbl_view.setTypeface(CommonFunctions.getRockWell(getContext()));
			Button btnRefresh = (Button) findViewById(R.id.btnRefresh);
			btnRefresh.setVisibility(View.GONE);
			Button btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						closeActivity();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			TextView tv_text_win = (TextView) findViewById(R.id.tv_AL_info_win);
			tv_text_win.setTypeface(CommonFunctions.getChunkFive(getContext()));
			TextView tv_reward_text = (TextView) findViewById(R.id.tv_AL_info_reward_text);
			tv_reward_text.setTypeface(CommonFunctions.getRockWell(getContext()));
			tv_remaining_participants = (TextView) findViewById(R.id.tv_AL_info_remaining_participants);
			tv_remaining_participants.setTypeface(CommonFunctions.getChunkFive(getContext()));
			tv_remaining_participants_lbl = (TextView) findViewById(R.id.tv_AL_info_remaining_participants_lbl);
			tv_remaining_participants_lbl.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			//Get remaining participants r set
			int total_participants = Integer.parseInt(DashboardActivity.total_participants);
			int minimum_participants = Integer.parseInt(DashboardActivity.minimum_participants);
			// Below the minimum the count shows how many are still needed, otherwise it shows the
			// total. For example, total 7 and minimum 10 show "3" with "More Participants
			// Required", while total 12 and minimum 10 show "12" with "Participated".
			if(total_participants < minimum_participants){
				int needed = minimum_participants - total_participants;
				tv_remaining_participants.setText(String.valueOf(needed));
				tv_remaining_participants_lbl.setText("More Participants Required");
			}else{
				tv_remaining_participants.setText(String.valueOf(total_participants));
				tv_remaining_participants_lbl.setText("Participated");
			}
			
			tv_info_lbl_become = (TextView) findViewById(R.id.tv_AL_info_text_become);
			tv_info_lbl_become.setTypeface(CommonFunctions.getRockWell(getContext()));
			tv_info_lbl_top_Author = (TextView) findViewById(R.id.tv_AL_info_text_top_Author);
			tv_info_lbl_top_Author.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			tv_begins_lbl = (TextView) findViewById(R.id.tv_AL_info_begins_lbl);
			tv_begins_lbl.setTypeface(CommonFunctions.getRockWell(getContext()));
			tv_to_lbl = (TextView) findViewById(R.id.tv_AL_info_to_lbl);
			tv_to_lbl.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			tv_start_dt = (TextView) findViewById(R.id.tv_AL_info_start_dt);
			tv_start_dt.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			tv_start_dt.setText(DashboardActivity.contest_start_dt);
			tv_title = (TextView) findViewById(R.id.tv_AL_info_title);
			tv_title.setTypeface(CommonFunctions.getRockWell(getContext()));
			tv_title.setText(DashboardActivity.title);
			
			tv_desc = (TextView)findViewById(R.id.tv_AL_info_desc);
			tv_desc.setTypeface(CommonFunctions.getRockWell(getContext()));
			tv_desc.setText("Description : "+DashboardActivity.desc);
			
			tv_end_dt = (TextView) findViewById(R.id.tv_AL_info_end_dt);
			tv_end_dt.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			tv_end_dt.setText(DashboardActivity.contest_end_dt);
			tv_reward = (TextView) findViewById(R.id.tv_AL_info_reward);
			tv_reward.setTypeface(CommonFunctions.getChunkFive(getContext()));
			tv_reward.setText(DashboardActivity.reward);
			tv_policy = (TextView) findViewById(R.id.tv_AL_info_policy);
			tv_policy.setTypeface(CommonFunctions.getRockWell(getContext()));
			tv_policy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						Intent intent = new Intent(getContext(), WebviewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("type", "1");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			tv_invite_friends = (TextView) findViewById(R.id.tv_AL_info_invite_friends);
			tv_invite_friends.setTypeface(CommonFunctions.getRockWell(getContext()));
			tv_invite_friends.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, getInviteText());
						sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Quizi - Participate and Win Reward");
						sendIntent.setType("text/plain");
						startActivity(Intent.createChooser(sendIntent,"Invite Friends on..."));
					} catch (Exception e) {
					}
				}
			});
			img_purchase_AP = (ImageView) findViewById(R.id.img_AL_info_buy_ap);
			img_purchase_AP.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try {
						// counting_time holds "00:00:00" after the countdown ends, or from the
						// start when the given time was negative. If counting_time is still null,
						// contains throws and the catch below swallows the click.
						if(counting_time.contains("00:00:00")){
							CommonFunctions.showCustomAlertForSuccess(getActivity(),
									"Sorry! Contest is Over",false, false);
						}else{
							Intent nextAct = new Intent(getContext(), StoreAuthorPointsActivity.class);
							nextAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(nextAct);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			img_submit_quiz = (ImageView) findViewById(R.id.img_AL_info_submit_quiz);
			img_submit_quiz.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The refusal message formats DashboardActivity.remaining_final as the
						// time from which submissions open again.
						if(counting_time.contains("00:00:00")){
							CommonFunctions.showCustomAlertForSuccess(getActivity(),
									"Sorry! Contest is Over. You can submit your quiz after "+
							CommonFunctions.DateFormat(DashboardActivity.remaining_final),false, false);
						}else{
							Intent nextAct = new Intent(getContext(), AddQuizActivity.class);
							nextAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(nextAct);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void InviteFacebookFriends() {
		try {
			Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
			Bundle params = new Bundle();
			params.putString("title", "Invite friends");
			params.putString("message", getInviteText());
			facebook.dialog(getContext(), "apprequests", params,
					new DialogListener() {

						@Override
						public void onComplete(Bundle values) {
							try {
								Debugger.debugE(values.toString());
								// An error_message bundle shows a toast only when the text reports
								// a user cancel; any other error message passes silently.
								if (values.containsKey("error_message")) {
									String msg = values
											.getString("error_message");
									if (msg.contains("User canceled the Dialog")) {
										runOnUiThread(new Runnable() {
											public void run() {
												CommonFunctions.toastShort(
														getContext(),
														"Request Canceled");
											}
										});
									}
								} else {
									if (values.containsKey("to[0]")) {
										try {
											int i = 0;
											int cnt = 0;
											// Counts recipient keys "to[0]", "to[1]" and so on
											// until the first missing index, capped at 1000. For
											// example, keys to[0], to[1] and to[2] give cnt 3, and
											// a gap after to[1] gives 2 even if to[5] exists.
											while (i < 1000) {
												String ext = "to[" + i + "]";
												if (values.containsKey(ext)) {
													cnt = cnt + 1;
													i = i + 1;
												} else {
													break;
												}
											}
											final int finalCount = cnt;
											runOnUiThread(new Runnable() {
												public void run() {
													CommonFunctions
															.toastShort(
																	getContext(),
																	"Invitation Sent to "
																			+ finalCount
																			+ " Friends.");
													
													//add counts
													int total_invite_friends_count = Integer.parseInt(appPrefs.getTotalInviteFriendsCount())+finalCount;
													appPrefs.setTotalInviteFriendsCount(String.valueOf(total_invite_friends_count));
												}
											});
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										// A result that is non-empty but has neither error_message
										// nor to[0] shows nothing.
										if (values.isEmpty()) {
											runOnUiThread(new Runnable() {
												public void run() {
													CommonFunctions
															.toastShort(
																	getContext(),
																	"No Friends Selected");
												}
											});
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFacebookError(FacebookError error) {
							Debugger.debugE(error.getMessage());
							runOnUiThread(new Runnable() {
								public void run() {
									CommonFunctions.toastShort(getContext(),
											error.getMessage());
								}
							});
						}

						@Override
						public void onError(DialogError e) {
							Debugger.debugE(e.getMessage());
							// Only a message containing "find the URL" is shown, and it is shown
							// as a lost connection; other dialog errors are logged only.
							if (e.getMessage().contains("find the URL")) {
								runOnUiThread(new Runnable() {
									public void run() {
										CommonFunctions.toastShort(
												getContext(),
												"No Internet Connection");
									}
								});
							}
						}

						@Override
						public void onCancel() {
							try {
								runOnUiThread(new Runnable() {
									public void run() {
										CommonFunctions
												.toastShort(getContext(), "Request Canceled.");
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setTimer() {
		try {
			// A leading minus means the contest time has already passed, so no timer starts and
			// the buttons are blocked at once.
			if(remaining_time.startsWith("-")){
				counting_time = "00:00:00";
			}else{
				// Text containing a space is treated as display text: it is stored as
				// counting_time with no countdown, so those buttons stay open unless the text
				// contains "00:00:00".
				if(!remaining_time.contains(" ")){
					// Appending "000" turns whole seconds into milliseconds without multiplying.
					// For example, "90" becomes 90000, which ticks once per second for 90 seconds.
					long milliseconds = Long.parseLong(remaining_time + "000");
					timer = new CountDownTimer(milliseconds, 1000) {
						public void onTick(long millisUntilFinished) {
							try {
								// This keeps remaining_time in step with the countdown, rounded up
								// to whole seconds, so the header click passes the current seconds
								// left rather than the value this screen was opened with.
								remaining_time = String.valueOf((millisUntilFinished + 999) / 1000);
								// Each part is zero-padded to two digits. For example, 3,725,000
								// ms gives 1 hour, 62 − 60 = 2 minutes and 3725 − 62×60 = 5
								// seconds, so "01:02:05". Hours of 100 or more keep all their
								// digits.
								String hours = String
										.valueOf(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
								if (hours.length() == 1) {
									hours = "0" + hours;
								}
								String minutes = String
										.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
												- TimeUnit.HOURS
														.toMinutes(TimeUnit.MILLISECONDS
																.toHours(millisUntilFinished)));
								if (minutes.length() == 1) {
									minutes = "0" + minutes;
								}
								String seconds = String.valueOf(TimeUnit.MILLISECONDS
										.toSeconds(millisUntilFinished)
										- TimeUnit.MINUTES
												.toSeconds(TimeUnit.MILLISECONDS
														.toMinutes(millisUntilFinished)));
								if (seconds.length() == 1) {
									seconds = "0" + seconds;
								}
	
								counting_time = hours + ":" + minutes + ":" + seconds;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
	
						public void onFinish() {
							// Setting the sentinel on finish is what makes the purchase and submit
							// handlers refuse once the countdown reaches zero while the screen is
							// open.
							counting_time = "00:00:00";
						}
					}.start();
				}else{
					counting_time = remaining_time;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getInviteText() {
		// Starting with an empty string means a failure part way through returns the text built so
		// far, never null.
		String invite_text = "";
		try {
			invite_text = "\n\nHi Friends, \n\n";
			// The reward text is copied from DashboardActivity at the moment the invite is built,
			// so it matches what the reward view shows.
			invite_text += "I would like to INVITE you to Smart Author Contest.\nWinner Gets "
					+ "\""+DashboardActivity.reward+". "
					+ "\n\nDownload Now and Invite your Friends.\n\n"
					+getString(R.string.download_app);
			invite_text += "\n\n "+getString(R.string.via);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return invite_text;
	}
	
	@Override
	protected void onDestroy() {
		try {
			// The countdown holds a reference to this activity and keeps firing after the screen
			// closes unless it is cancelled here. timer is null when no countdown was started.
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	private void closeActivity() {
		finish();
	}
	
	/**
	 * Lets code inside the anonymous listeners refer to this activity as a Context without writing
	 * the outer-class qualifier.
	 */
	private Context getContext() {
		return this;
	}
	
	private Activity getActivity(){
		return this;
	}
}
