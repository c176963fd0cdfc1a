/*
 * Builds the rows of the left navigation drawer from a fixed list of fifteen labels and turns taps
 * on them into screen launches and actions. The constructor fills the labels once through
 * fillMenu. getView shows a profile header for the "UserProfile" row and a label with an icon for
 * every other row, choosing by comparing the label text. Each row's click listener calls
 * performNavigation, which records the active position and marks it in the MenuDrawer. It then
 * runs the action matching the same label text and closes the drawer. The label strings are the
 * only link between fillMenu, getView and performNavigation, so a label changed in one place but
 * not the others leaves that row with no icon or no action.
 */
package com.raltafen.quizi.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.raltafen.quizi.AddQuizActivity;
import com.raltafen.quizi.HomeScreen;
import com.raltafen.quizi.LeaderBoardActivity;
import com.raltafen.quizi.MyQuiz;
import com.raltafen.quizi.R;
import com.raltafen.quizi.ScoreHistoryActivity;
import com.raltafen.quizi.StoreQuiziPointsActivity;
import com.raltafen.quizi.SuggestionAndReportBugActivity;
import com.raltafen.quizi.UserProfileActivity;
import com.raltafen.quizi.WebviewActivity;
import com.raltafen.quizi.database.DataBase;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.util.AppPreferences;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;

import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;

public class LeftMenuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private MenuDrawer mMenuDrawer;
	private Activity context;
	private Database_Helper objDB = null;
	/**
	 * -1 means no row has been tapped yet; performNavigation sets it, and getView uses it to mark
	 * the row again as active.
	 */
	private int mActivePosition = -1;
	/**
	 * The labels are both the displayed text and the keys that getView and performNavigation
	 * compare against.
	 */
	private ArrayList<String> menuItems = new ArrayList<String>();
	private AppPreferences appPrefs = null;

	public LeftMenuAdapter(Activity context, MenuDrawer mMenuDrawer) {
		try {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
			this.mMenuDrawer = mMenuDrawer;
			objDB = new Database_Helper(context);
			appPrefs = new AppPreferences(context);
			fillMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
/**
 * The order of these adds fixes the row positions. The constructor calls this once, and a second
 * call would append every label again.
 */
private void fillMenu() {
	
	try {
		menuItems.add("UserProfile");
		menuItems.add("Let's Play");
		menuItems.add("Add your Quiz & Earn");
		menuItems.add("My Quiz");
		menuItems.add("How to Earn Money");
		menuItems.add("Smart Contest");
		menuItems.add("Score");
		menuItems.add("Store");
		menuItems.add("Leader Board");
		menuItems.add("Rate Us");
		menuItems.add("Invite a Friend");
		menuItems.add("Suggestion");
		menuItems.add("Report a Bug");
		menuItems.add("Business Opportunity");
		menuItems.add("Logout");
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}
	

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// Both the profile section and the category section live in one layout. Each branch below
		// sets the visibility of both sections, so a recycled row never keeps the wrong section
		// visible.
		if (v == null) {
			v = mInflater.inflate(R.layout.left_menu, parent, false);
		}

		try {
			LinearLayout lila_userprofile = (LinearLayout) v.findViewById(R.id.lila_leftmenu_userprofile);
			LinearLayout lila_categories = (LinearLayout) v.findViewById(R.id.lila_leftmenu_categories);
			TextView cat_name = (TextView) v.findViewById(R.id.leftmenu_categoryname);
			cat_name.setTypeface(CommonFunctions.getRockWell(context));
			cat_name.setText(menuItems.get(position));

			if (menuItems.get(position).equals("UserProfile")) {
				
				lila_userprofile.setVisibility(View.VISIBLE);
				lila_categories.setVisibility(View.GONE);

				TextView txtPersonName = (TextView) v.findViewById(R.id.leftmenu_displayname);
				TextView txtPersonScore = (TextView) v.findViewById(R.id.leftmenu_totalscore);

				// getUserDetail is called once for the name, once for the score and once for the
				// ribbon label, so each value comes from a separate read.
				txtPersonName.setText(objDB.getUserDetail().getDisplay_name());
				txtPersonName.setTypeface(CommonFunctions.getRockWellBold(context));
				txtPersonScore.setText(objDB.getUserDetail().getTotal_score() + " QP");
				txtPersonScore.setTypeface(CommonFunctions.getRockWell(context));

				ImageView img_ribbon = (ImageView) v.findViewById(R.id.img_leftmenu_ribbon);

				// The same score-to-label-to-"small"-ribbon mapping is used for the leaderboard
				// rows.
				String userExpertiseLabel = CommonFunctions.getUserExpertise(objDB.getUserDetail().getTotal_score());
				int resid = CommonFunctions.getRibbonIDFromDrawable(userExpertiseLabel, context, "small");
				img_ribbon.setImageResource(resid);

			} else {

				lila_userprofile.setVisibility(View.GONE);
				lila_categories.setVisibility(View.VISIBLE);
				
				
				ImageView leftmenu_icon = (ImageView) v.findViewById(R.id.leftmenu_icon);
				if (menuItems.get(position).equals("Let's Play")) {
					leftmenu_icon.setImageResource(R.drawable.icon_play);
				} 
				else if (menuItems.get(position).equals("Add your Quiz & Earn")) {
					leftmenu_icon.setImageResource(R.drawable.icon_create);
				}
				else if (menuItems.get(position).equals("My Quiz")) {
					leftmenu_icon.setImageResource(R.drawable.icon_myquiz);
				}
				else if (menuItems.get(position).equals("How to Earn Money")) {
					leftmenu_icon.setImageResource(R.drawable.icon_earn_money);
				}
				else if (menuItems.get(position).equals("Smart Contest")) {
					leftmenu_icon.setImageResource(R.drawable.icon_contest);
				}
				else if (menuItems.get(position).equals("Score")) {
					leftmenu_icon.setImageResource(R.drawable.icon_score);
				}
				else if (menuItems.get(position).equals("Store")) {
					leftmenu_icon.setImageResource(R.drawable.icon_store);
				}
				else if (menuItems.get(position).equals("Leader Board")) {
					leftmenu_icon.setImageResource(R.drawable.icon_leaderboard);
				}
				else if (menuItems.get(position).equals("Rate Us")) {
					leftmenu_icon.setImageResource(R.drawable.icon_rateus);
				}
				else if (menuItems.get(position).equals("Invite a Friend")) {
					leftmenu_icon.setImageResource(R.drawable.icon_invite);
				}
				else if (menuItems.get(position).equals("Suggestion")) {
					leftmenu_icon.setImageResource(R.drawable.icon_suggestion);
				}
				else if (menuItems.get(position).equals("Report a Bug")) {
					leftmenu_icon.setImageResource(R.drawable.icon_bug_report);
				}
				else if (menuItems.get(position).equals("Business Opportunity")) {
					leftmenu_icon.setImageResource(R.drawable.icon_business);
				}
				else if (menuItems.get(position).equals("Logout")) {
					leftmenu_icon.setImageResource(R.drawable.icon_logout);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The position is tagged onto the row for MenuDrawer's active-view tracking. Calling
		// setActiveView again when a rebound row is the active position keeps the indicator on it
		// as rows scroll.
		v.setTag(R.id.mdActiveViewPosition, position);
		if (position == mActivePosition) {
			mMenuDrawer.setActiveView(v, position);
		}

		// The listener is replaced on every bind, so a recycled view navigates by the position it
		// currently shows.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performNavigation(v, position);
			}
		});

		return v;
	}

	protected void performNavigation(View view, int position) {

		// The row is marked active before the action runs, so it stays marked even if the action
		// below fails.
		mActivePosition = position;
		mMenuDrawer.setActiveView(view, position);

		try {
			if (menuItems.get(position).equals("UserProfile")) {
				try {

					Intent intent = new Intent(context, UserProfileActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target activity already in
					// the task is brought forward and the activities above it are finished.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			else if (menuItems.get(position).equals("Let's Play")) {

				
			}
			else if (menuItems.get(position).equals("Add your Quiz & Earn")) {
				try {
					Intent nextAct = new Intent(context, AddQuizActivity.class);
					nextAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(nextAct);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (menuItems.get(position).equals("My Quiz")) {
				try {
					Intent nextAct = new Intent(context, MyQuiz.class);
					nextAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(nextAct);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (menuItems.get(position).equals("How to Earn Money")) {
				try {
					Intent intent = new Intent(context, WebviewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The "type" extra selects what WebviewActivity shows: "3" here and "2" for
					// Business Opportunity.
					intent.putExtra("type", "3");
					context.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (menuItems.get(position).equals("Smart Contest")) {

				// The contest screen is reached through CommonFunctions, with "leftmenu" passed as
				// the caller tag.
				CommonFunctions.AsyncTaskGetContestDetail(context, "leftmenu");

			}
			else if (menuItems.get(position).equals("Score")) {

				Intent intent = new Intent(context, ScoreHistoryActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
			else if (menuItems.get(position).equals("Store")) {
				Intent intent = new Intent(context, StoreQuiziPointsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
			else if (menuItems.get(position).equals("Leader Board")) {

				// Leader Board opens only when a connection is present; otherwise a short toast
				// explains why nothing happened.
				if (CommonFunctions.isConnectedToInternet(context)) {

					Intent nextAct = new Intent(context, LeaderBoardActivity.class);
					nextAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(nextAct);

				} else {
					CommonFunctions.toastShort(context, "No Internet Connection");
				}
			}
			else if (menuItems.get(position).equals("Rate Us")) {

				try {
					// If no installed app can handle the store URL, startActivity throws, and the
					// catch below shows a toast instead.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.playstore_quizi_url)));
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					CommonFunctions.toastShort(context, "No app found to open the store page");
				}
			}
			else if (menuItems.get(position).equals("Invite a Friend")) {
				try {
					Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
					Bundle params = new Bundle();
					params.putString("title", "Invite friends");
					params.putString("message", getInviteText());

					// Opens Facebook's "apprequests" dialog with the title and the message from
					// getInviteText; the listener only reports the outcome as toasts.
					facebook.dialog(context, "apprequests", params, new Facebook.DialogListener() {

						@Override
						public void onComplete(Bundle values) {
							try {
								Debugger.debugE(values.toString());
								// The cancel text inside error_message gives "Request Canceled", a
								// "to[0]" key means at least one recipient was chosen, and an
								// empty bundle gives "No Friends Selected". Any other bundle shows
								// nothing.
								if (values.containsKey("error_message")) {

									if (values.getString("error_message").contains("User canceled the Dialog"))
										CommonFunctions.toastShort(context, "Request Canceled");
								} else if (values.containsKey("to[0]")) {
									CommonFunctions.toastShort(context, "Invitation Sent");

								} else if (values.isEmpty()) {
									CommonFunctions.toastShort(context, "No Friends Selected");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFacebookError(FacebookError error) {
							Debugger.debugE(error.getMessage());
							CommonFunctions.toastShort(context, error.getMessage());
						}

						@Override
						public void onError(DialogError e) {
							Debugger.debugE(e.getMessage());

							// Only errors whose message contains "find the URL" are shown as a
							// connectivity toast; all other dialog errors are only logged.
							if (e.getMessage().contains("find the URL")) {
								CommonFunctions.toastShort(context, "No Internet Connection");
							}

						}

						@Override
						public void onCancel() {
							try {
								CommonFunctions.toastShort(context, "Request Canceled.");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			else if (menuItems.get(position).equals("Suggestion")) {
				try {
					Intent intent = new Intent(context, SuggestionAndReportBugActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("flag", "0");
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			else if (menuItems.get(position).equals("Report a Bug")) {
				try {
					Intent intent = new Intent(context, SuggestionAndReportBugActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("flag", "1");
					context.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			else if (menuItems.get(position).equals("Business Opportunity")) {
				try {
					Intent intent = new Intent(context, WebviewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("type", "2");
					context.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (menuItems.get(position).equals("Logout")) {
				try {
					// The user id is captured before the dialog opens because the confirm handler
					// truncates the users table before deleting that user's quiz questions.
					final String user_id=objDB.getUserDetail().getUser_id();
					
					final Dialog dialog = new Dialog(context);
					Window w = dialog.getWindow();
					// requestWindowFeature has to run before setContentView, or Android throws
					// when the feature is requested.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_confirmation);
					// Copies the window's attributes and then sets both sizes to WRAP_CONTENT, so
					// the dialog sizes to its layout. The transparent background lets the layout's
					// own background show.
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(w.getAttributes());
					lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					w.setAttributes(lp);

					w.setBackgroundDrawableResource(android.R.color.transparent);
					
					TextView lblmessage = (TextView) w.findViewById(R.id.txtMessage);
					lblmessage.setTypeface(CommonFunctions.getRockWell(context));
					lblmessage.setText("Exit " + context.getString(R.string.app_name) + "?");

					Button btnOk = (Button) w.findViewById(R.id.btnYes);
					btnOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

							// The Facebook credential cleanup and logout run on a background
							// thread and only when online; the local logout below happens either
							// way.
							if (CommonFunctions.isConnectedToInternet(context)) {
								CommonFunctions.playSong(context, context.getString(R.string.audio_logout));

								new Thread() {
									@Override
									public void run() {
										try {
											Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
											CommonFunctions.deleteCredentials(facebook, context);
											facebook.logout(context);
											
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}.start();
								
							}
							

							// Resets the per-user preference flags so the next login starts with
							// the contest popup, the version check and the notification count
							// fresh.
							appPrefs.setShowContestPopupAgain(true);
							appPrefs.setCalledAppVersionServiceFirstTime(false);
							appPrefs.setNewNotificationCount("0");
							appPrefs.setTodayDate("");

							// Clears the stored user, that user's quiz questions and the
							// user-created quizzes before returning to HomeScreen.
							objDB.truncateTable(DataBase.TBL_USERS_INT);
							objDB.DeleteQuizQuestionsOfUserWhileLogout(user_id);
							objDB.truncateTable(DataBase.TBL_USER_CREATED_QUIZ_INT);

							Intent intent = new Intent(context, HomeScreen.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);

							// Finishes the current activity so that Back from HomeScreen does not
							// return to it.
							context.finish();
						}
					});

					Button btnCancel = (Button) w.findViewById(R.id.btnNotNow);
					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after every branch, including caught failures, so the drawer also closes while the
		// logout confirmation dialog is on screen.
		mMenuDrawer.closeMenu();
	}
	
	
	/**
	 * Builds the invite body as two blank lines and a greeting, then the pitch ending with the
	 * download_app string, then the via string on its own line.
	 */
	private String getInviteText() {
		String text = "\n\nHi Friends, ";
		text += "\n\n";
		
		text += "I would like to INVITE you to try QUIZI.\n An innovative App where I am able to LEARN as well as EARN by writing my OWN QUIZ.\n\n DOWNLOAD now from "+ context.getString(R.string.download_app);
		text += "\n\n " + context.getString(R.string.via);


		return text;
	}

}
