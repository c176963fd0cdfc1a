/*
 * Lets the user earn extra quiz points by posting an invite to their Facebook wall, and also opens
 * the points store or returns to the leaderboard. A wall-post tap checks connectivity, restores a
 * saved Facebook session or runs the login dialog, then posts on a background thread behind an
 * animated progress dialog. A successful post starts AsyncUpdateUsersScore, which asks the server
 * to credit 10 points and stores the returned total locally. If the new total changes the user's
 * expertise level, an award popup offers to share the news. The two progress dialogs share the
 * anim field, and only one score update can run at a time.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetMoreQPActivity extends Activity
{
	/**
	 * Non-null while a score update is running; onPostExecute sets it back to null, so a second
	 * successful post cannot start an overlapping update.
	 */
	AsyncUpdateUsersScore objAsyncUpdateUsersScore = null;
	/**
	 * Shared by both progress dialogs; each one overwrites it, and it is stopped when its dialog
	 * is dismissed.
	 */
	AnimationDrawable anim = null;
	Database_Helper objDB;
	ImageView imgPlay, imgFB, imgBuy;
	/**
	 * A new instance is created on every wall-post tap in postToWallthroughfacebook.
	 */
	private Facebook facebook;
	Button btnBack;
	
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Window features must be requested before setContentView, or Android throws at
	        // runtime.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        
			setContentView(R.layout.get_more_points);
			
	        objDB = new Database_Helper(getContext());  
	        
	        // Runs after setContentView because findViewById needs the inflated layout.
	        setViews();
		}
	
	private void setViews(){
		// An exception here is only printed, and any listener after the failing line stays unset.
		try {
			
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Get More QP");
			txtTitle.setBackgroundResource(0);
			
			imgPlay	= (ImageView) findViewById(R.id.imgPlay);
			imgPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Play just finishes this screen and returns to the previous activity, unlike
					// Back, which opens the leaderboard.
					finish();
				}
			});
			
			imgFB	= (ImageView) findViewById(R.id.imgFB);
			imgFB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Connectivity is checked before any Facebook work; exceptions from the
						// share path are swallowed without feedback.
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							postToWallthroughfacebook();		
						}
						else
							CommonFunctions.toastLong(getContext(), "No Internet Connection");
					} catch (Exception e) {}						
				}
			});
			
			imgBuy	= (ImageView) findViewById(R.id.imgBuy);
			imgBuy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getContext(), StoreQuiziPointsActivity.class));
				}
			});
			
			btnBack	= (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void closeActivity() {
		// Both the Back button and the hardware Back key come here, so leaving this screen by Back
		// always opens LeaderBoardActivity rather than the previous screen.
		startActivity(new Intent(getContext(), LeaderBoardActivity.class));
		finish();
	}

	private String getInviteText() {

		// Used as the post description; the download link and the trailing text come from string
		// resources.
		String text = "\n\nHi Friends, ";
		text += "\n\n";
				
		text += "I would like to INVITE you to try QUIZI.\n An innovative App where I am able to LEARN as well as EARN by writing my OWN QUIZ.\n\n DOWNLOAD now from "+getString(R.string.download_app);
		text += "\n\n ";
		text += getString(R.string.via);

		return text;
	}

	private void postToWallthroughfacebook() {
		try {
			
			facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
						
			// When no stored session can be restored, the login dialog runs first and its
			// onComplete calls postToWall; otherwise the post goes out at once.
			if(!CommonFunctions.restoreCredentials(facebook, getContext())) {
				loginAndPostToWall();
			} else {
				postToWall();
			}
			
		} catch (Exception e) {		
			e.printStackTrace();
		}
	}
	
	public void loginAndPostToWall() {
		// FORCE_DIALOG_AUTH makes login use the SDK's web dialog; the result arrives in
		// LoginDialogListener.
		facebook.authorize(this, CommonFunctions.PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
	}

	public void postToWall() {
		// The dialog is built on the UI thread, the network calls run on a background thread, and
		// every dialog or toast update is sent back through runOnUiThread.
		final ProgressDialog pDialog = new ProgressDialog(getContext());
		LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View v = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);
		try {
			ImageView image = (ImageView) v.findViewById(R.id.image);
            // If the animation setup fails, the error is only printed and the dialog is still
            // shown.
            image.setBackgroundResource(R.anim.custom_progress);
            anim = (AnimationDrawable) image.getBackground();
            anim.setOneShot(false); //to loop
            anim.start(); //to start
		} catch (Exception e) {
			e.printStackTrace();
		}	
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
		// This is called after show() so the custom view replaces the content ProgressDialog sets
		// up when it is first shown.
		pDialog.setContentView(v);
		try {
			new Thread() {
				@Override
				public void run() {
					try {
						// The response is discarded; if this call throws, the feed post is skipped
						// and the failure branch runs.
						facebook.request("me");			
						Bundle params = new Bundle();
						params.putString("name", getString(R.string.lets_play));
						params.putString("caption", "Let's Play Quizi");
						params.putString("description", getInviteText());
						params.putString("link", getString(R.string.landing_page));
						params.putString("picture", getString(R.string.connection_img_url_quizi_logo));

						// Returns the raw response body as a string, which is tested below.
						final String res = facebook.request("me/feed", params, "POST");
						Debugger.debugE("RES : " + res);

						runOnUiThread(new Runnable() {						
							@Override
							public void run() {
								if (pDialog != null) {
									anim.stop();
									pDialog.dismiss();
								}
								// Treated as failure: null, an empty string, "false", or any body
								// containing "error", such as a JSON error object. Only a post
								// that passes this test earns points.
								if ((res == null) || (res.equals("")) || (res.equals("false")) || res.contains("error")) {
									CommonFunctions.toastLong(getContext(), "Problem While Wall Post");
								} 
								else {								
									if(CommonFunctions.isConnectedToInternet(getContext())) {
										// Prevents a second score update while one is still
										// running.
										if(objAsyncUpdateUsersScore == null) {
											objAsyncUpdateUsersScore	= new AsyncUpdateUsersScore();
											objAsyncUpdateUsersScore.execute();
										}
									} 
									else {
										CommonFunctions.toastShort(getContext(), "No Internet Connection");
									}								
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (pDialog != null) {
									anim.stop();
									pDialog.dismiss();
								}
								CommonFunctions.toastLong(getContext(), "Problem While Wall Post");
							}
						});
					}
				}
			}.start();		
		} catch (Exception e) {
			e.printStackTrace();
			if (pDialog != null) {
				anim.stop();
				pDialog.dismiss();
			}
		}
	}
	
	/**
	 * On success the credentials are saved so the next tap skips login, and the post is then made.
	 * Every other outcome only shows a toast.
	 */
	class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {			
			CommonFunctions.saveCredentials(facebook, getContext());
			postToWall();
		} 	

		@Override
		public void onFacebookError(FacebookError error) {
			
			CommonFunctions.toastLong(getContext(), "Authentication with Facebook failed!");
		}
		  
		@Override
		public void onError(DialogError error) {
			
			CommonFunctions.toastLong(getContext(), "Authentication with Facebook failed!");
		}
		  
		@Override
		public void onCancel() {
			
			CommonFunctions.toastLong(getContext(), "Authentication with Facebook cancelled!");
		}
	}
	
	/**
	 * Credits the wall-post reward. onPreExecute shows the progress dialog on the UI thread,
	 * doInBackground sends the HTTP request, and onPostExecute reads the result from the json
	 * field.
	 */
	private class AsyncUpdateUsersScore extends AsyncTask<String, String, String> {    

		/**
		 * Written in the background and read in onPostExecute; it stays null if the request failed
		 * or threw.
		 */
		JSONObject json	= null;
		ProgressDialog pDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(getContext());
			LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			View v = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);
			try {
				ImageView image = (ImageView) v.findViewById(R.id.image);
	            image.setBackgroundResource(R.anim.custom_progress);
	            // Overwrites the activity-wide anim, so onPostExecute stops this dialog's
	            // animation.
	            anim = (AnimationDrawable) image.getBackground();
	            anim.setOneShot(false); //to loop
	            anim.start(); //to start
			} catch (Exception e) {
				e.printStackTrace();
			}			
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(v);		
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				String url = getString(R.string.connection) + getString(R.string.service_update_user_score);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", String.valueOf(objDB.getUserID())));
				// A fixed 10 points is credited for each successful post.
				params.add(new BasicNameValuePair("score", String.valueOf(10)));

				json = new JSONParser().makeHttpRequestReturnJsonObject(url, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The return value is unused; the outcome travels through the json field.
			return null;
		}	

		@Override
		protected void onPostExecute(final String status) {
			try {
				if(json != null) {
					try {
						// A response_code of "1" means success, and "0" shows the server's
						// message. Any other code is ignored. A missing key throws and is only
						// printed.
						if(json.getString("response_code").equals("1")) {
							String final_score	= json.getString("final_score");
							CommonFunctions.toastLong(getContext(), json.getString("message"));
							// The expertise level is computed before and after the local update.
							// If the new final_score maps to a different name in getUserExpertise,
							// the award popup is shown.
							String oldExpertise = CommonFunctions.getUserExpertise(objDB.getUserDetail().getTotal_score());

							// Stores the server's total rather than adding 10 locally, so the
							// local score follows the server.
							objDB.updateUserScore(String.valueOf(objDB.getUserID()), final_score);

							String newExpertise = CommonFunctions.getUserExpertise(objDB.getUserDetail().getTotal_score());
							if(!oldExpertise.equalsIgnoreCase(newExpertise)) {
								showNewAwardPopup();
							}
						}
						else if(json.getString("response_code").equals("0"))
							CommonFunctions.toastLong(getContext(), json.getString("message"));

					} catch (Exception jee) {
						jee.printStackTrace();
					}			
				}
				else {
					CommonFunctions.toastLong(getContext(), "Problem in Updating Score. Try again later.");
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			// Runs whatever the outcome, allowing a later post to start a new update and closing
			// this task's dialog.
			objAsyncUpdateUsersScore	= null;
			anim.stop();
			pDialog.dismiss();
		}
	}
	
	/**
	 *   New Award Popup Function
	 */
	public void showNewAwardPopup() {
		
		// Builds a full-width dialog with a transparent background that shows the new total, the
		// award name and its large ribbon image.
		final Dialog dialog	= new Dialog(getContext());
		Window w = dialog.getWindow();		
        // Must come before setContentView, as for activities.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_award);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copying the current attributes means only width and height are changed.
		lp.copyFrom(w.getAttributes());
		
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;		
				
		w.setAttributes(lp);
        w.setBackgroundDrawableResource(android.R.color.transparent);
				
		//Setting up view
        final TextView txtMessage	= (TextView) w.findViewById(R.id.txtNewAward);
		ImageView img_award	= (ImageView)w.findViewById(R.id.img_award);
		
		// Read after updateUserScore, so the popup shows the new total.
		String totalScore = objDB.getUserDetail().getTotal_score();
		
		TextView txtScore = (TextView) w.findViewById(R.id.txtScore);
		txtScore.setTypeface(CommonFunctions.getChunkFive(getContext()));
		txtScore.setText(totalScore+" Quizi Points");
		
		txtMessage.setTypeface(CommonFunctions.getChunkFive(getContext()));
		final String expertise = CommonFunctions.getUserExpertise(totalScore);
		txtMessage.setText("Congratulation! You Won "+expertise+" Award!!");
		int ribbonid = CommonFunctions.getRibbonIDFromDrawable(expertise, getContext(), "large");
		img_award.setImageResource(ribbonid);
		
		//Ok Button for dialog
		Button btnOk = (Button) w.findViewById(R.id.btnOk);			
		btnOk.setOnClickListener(new View.OnClickListener() {		

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		//Share Button for dialog
		final String finalTotalScore = totalScore;
		Button btnShare = (Button) w.findViewById(R.id.btnShare);			
		btnShare.setOnClickListener(new View.OnClickListener() {		

			@Override
			public void onClick(View v) {
				try {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Quizi : New Award");
					
					String share_text = "Hey guys, I Won "+expertise+" Award!! And now my score is "+finalTotalScore+
							" QP. Download the Quizi app from - "+getString(R.string.download_app)+
							". I challenge you to play quizi & beat my score.";
					
					sendIntent.putExtra(Intent.EXTRA_TEXT, share_text);
					sendIntent.setType("text/plain");
					
					// The chooser lets the user pick which app shares the plain-text message.
					startActivity(Intent.createChooser(sendIntent, "Share about new award on.."));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		});

		// Back and outside taps do not close the popup; only Ok does.
		dialog.setCancelable(false);
		dialog.show();
		CommonFunctions.playSound(getContext(), R.raw.award_win);
	}
	
	private Context getContext() {
		return this;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;

		// The Back key goes to closeActivity, and returning true consumes it so the default finish
		// does not also run.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			result	= true;
		}
		else {
			result	= super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
