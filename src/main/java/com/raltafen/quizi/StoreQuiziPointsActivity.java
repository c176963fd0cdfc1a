/*
 * Runs the store screen where a player buys Quizi Points through in-app billing and has the server
 * credit them. onCreate builds the views and starts IabHelper setup. Once setup succeeds, any SKUs
 * still owned are consumed, and tapping one of three tiles launches the purchase flow for that
 * tile's SKU. The purchase result comes back through onActivityResult and is consumed. It is then
 * mapped to a point count held in score and posted by AsyncPurchaseQP, whose reply updates the
 * local database and may show an award popup. The isFinish flag, shared by the tile handlers, the
 * error dialog and the upload task, decides whether the Back button or back key may close the
 * screen.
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

import com.raltafen.quizi.InApp.IabHelper;
import com.raltafen.quizi.InApp.IabResult;
import com.raltafen.quizi.InApp.Inventory;
import com.raltafen.quizi.InApp.Purchase;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StoreQuiziPointsActivity extends Activity {

	// The helper object
	private IabHelper mHelper;
	Button btnBack;
	TextView txtStartBooster,tv_1dollar,tv_2dollar,tv_3dollar;
	private LinearLayout lilaPurchase1,lilaPurchase2,lilaPurchase3;
	/**
	 * SKU of the tile last tapped; the purchase listener only consumes a purchase whose SKU
	 * matches it, so a result for any other SKU is dropped.
	 */
	private String selected = "";
	/**
	 * Point count as a string, written by the consume listener just before the upload starts and
	 * read by doInBackground for both the score and purchased fields; it stays empty until the
	 * first successful consume.
	 */
	private String score = "";
	
	/**
	 * Local database opened in setViews; it supplies the user id for the upload and stores the
	 * final score the server returns.
	 */
	private Database_Helper objDB = null;
	/**
	 * Non-null while an upload is running, so the consume listener starts at most one at a time;
	 * onPostExecute clears it.
	 */
	private AsyncPurchaseQP objAsyncPurchaseQP = null;
	/**
	 * Gates closeActivity: tapping a tile sets 0 so the screen stays open during the purchase, and
	 * the error dialog's OK button and the end of the upload set it back to -1.
	 */
	private int isFinish = -1; // -1 for close, 0 for not close
	
	/**
	 * Passed to launchPurchaseFlow so handleActivityResult can recognise the billing result in
	 * onActivityResult.
	 */
	private static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_quizi_points);
		setViews();
	}
	
	/**
	 * Wires every view and starts billing setup; an exception stops the wiring at that point and
	 * is only logged.
	 */
	private void setViews() {
		try {
			objDB = new Database_Helper(getContext());
			
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Store");
			txtTitle.setBackgroundResource(0);
			
			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							closeActivity();
						}
					});
			
			try {

				String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
				
				mHelper = new IabHelper(this, base64EncodedPublicKey);
				// Setup runs asynchronously, and the helper may only be queried after it reports
				// success, so the inventory query is started from this callback rather than after
				// startSetup returns.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							complain("Problem setting up in-app billing: " + result);
							return;
						}
						if (mHelper == null)
							return;
						// Finds purchases still owned from an earlier session so they are consumed
						// before the user buys again.
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				});

				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			txtStartBooster = (TextView) findViewById(R.id.txtStartBooster);
			txtStartBooster.setTypeface(CommonFunctions.getChunkFive(getContext()));
			
			tv_1dollar = (TextView) findViewById(R.id.tv_1dollar);
			tv_1dollar.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			
			tv_2dollar = (TextView) findViewById(R.id.tv_2dollar);
			tv_2dollar.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			
			tv_3dollar = (TextView) findViewById(R.id.tv_3dollar);
			tv_3dollar.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			
			// The three tiles differ only in SKU; each sets selected before launching so the
			// finish listener can match the returned purchase.
			lilaPurchase1 = (LinearLayout) findViewById(R.id.lila_store_1$);
			lilaPurchase1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Blocks closing the screen while the purchase flow is open.
								isFinish = 0;
								selected = "com.raltafen.quizi.1dollar";
								// The purchase screen reports back through onActivityResult with
								// RC_REQUEST, which hands it to the helper and from there to
								// mPurchaseFinishedListener.
								mHelper.launchPurchaseFlow(	getActivity(), selected, RC_REQUEST,
															mPurchaseFinishedListener, "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			
			lilaPurchase2 = (LinearLayout) findViewById(R.id.lila_store_2$);
			lilaPurchase2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								isFinish = 0;
								selected = "com.raltafen.quizi.2dollar";
								mHelper.launchPurchaseFlow(	getActivity(), selected, RC_REQUEST,
															mPurchaseFinishedListener, "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			
			lilaPurchase3 = (LinearLayout) findViewById(R.id.lila_store_3$);
			lilaPurchase3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								isFinish = 0;
								selected = "com.raltafen.quizi.3dollar";
								mHelper.launchPurchaseFlow(	getActivity(), selected, RC_REQUEST,
															mPurchaseFinishedListener, "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Call back for launchPurchaseFlow On Completion
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// On success, consumes a purchase of the selected SKU so it can be bought again and so the
		// consume listener can credit it; on failure, shows the error dialog, whose OK button
		// re-enables closing the screen.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				complain("No Purchase Made");
				return;
			} else if (purchase.getSku().equals(selected)) {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	// Call back for consumeAsync On Completion
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		
		// Turns a consumed purchase into a server upload. For example, a consumed 2dollar purchase
		// sets score to 250, and its order id, formatted time, state and token are passed to
		// AsyncPurchaseQP in that order, matching the param indexes read in doInBackground.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			try{
				if (mHelper == null)
					return;
				if (result.isSuccess()) {
					// An SKU outside these three leaves score at its previous value.
					if (purchase.getSku().equals("com.raltafen.quizi.1dollar")) {
						score = "100";
					} else if (purchase.getSku().equals("com.raltafen.quizi.2dollar")) {
						score = "250";
					} else if (purchase.getSku().equals("com.raltafen.quizi.3dollar")){
						score = "500";
					}
					
					String orderId = purchase.getOrderId();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// getPurchaseTime is in epoch milliseconds; it is formatted in the device's
					// default time zone.
					String purchaseTime = formatter.format(new Date(purchase.getPurchaseTime()));
					int purchaseState = purchase.getPurchaseState();
					
					String purchaseToken = purchase.getToken();
					
					// Without a connection only a toast is shown and no upload starts.
					if (CommonFunctions.isConnectedToInternet(getContext())) {
						 if(objAsyncPurchaseQP == null) {
							 objAsyncPurchaseQP = new AsyncPurchaseQP();
							 // purchaseState is turned into a string because the task takes String
							 // arguments.
							 objAsyncPurchaseQP.execute(orderId, purchaseTime, purchaseState+"", purchaseToken);
						 }
					} else{
						CommonFunctions.toastShort(getContext(),"No Internet Connection");
					}
					
				} else {
					complain("Problem while updating score.");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Consumes each of the three SKUs found in the inventory with its own asynchronous call;
		// the results go to mConsumeFinishedAlreadyOwnedListener, which posts nothing to the
		// server.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			try{
				if (mHelper == null)
					return;
				
				Purchase oneCoin = inventory.getPurchase("com.raltafen.quizi.1dollar");
				if (oneCoin != null) {
					mHelper.consumeAsync(oneCoin,mConsumeFinishedAlreadyOwnedListener);
				}
				
				Purchase twoCoin = inventory.getPurchase("com.raltafen.quizi.2dollar");
				if (twoCoin != null) {
					mHelper.consumeAsync(twoCoin,mConsumeFinishedAlreadyOwnedListener);
				}
				
				Purchase threeCoin = inventory.getPurchase("com.raltafen.quizi.3dollar");
				if (threeCoin != null) {
					mHelper.consumeAsync(threeCoin,mConsumeFinishedAlreadyOwnedListener);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	// Call back for consumeAsync of already owned items
	IabHelper.OnConsumeFinishedListener mConsumeFinishedAlreadyOwnedListener = new IabHelper.OnConsumeFinishedListener() {
		
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			try{
				if (mHelper == null)
					return;
				if (result.isSuccess()) {
				} else {
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no helper the result returns here without reaching super either.
		if (mHelper == null)
			return;
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Only results the helper did not recognise as its purchase request reach the default
			// handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Shows a message in a modal dialog with only an OK button; it cannot be dismissed with Back,
	 * so OK is the only way out, and OK re-enables closing the screen.
	 */
	private void complain(String message) {
		final Dialog dialog = new Dialog(getContext());
		Window w = dialog.getWindow();
		// The feature must be requested before the dialog's setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.popup_ok_cancel);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(w.getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		// Replaces the default dialog background with a transparent one so only the layout is
		// drawn.
		w.setBackgroundDrawableResource(android.R.color.transparent);
		
		TextView txtMessage = (TextView) w.findViewById(R.id.tv_popup_msg);
		txtMessage.setTypeface(CommonFunctions.getRockWell(getContext()));
		txtMessage.setText(message);
		
		Button btnOk = (Button) w.findViewById(R.id.btn_popup_ok);
		btnOk.setTypeface(CommonFunctions.getChunkFive(getContext()));
		btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						isFinish = -1;
					}
				});
		
		Button btnCancel = (Button) w.findViewById(R.id.btn_popup_cancel);
		btnCancel.setVisibility(View.GONE);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Posts the purchase to the points service and, on success, writes the returned total into the
	 * local database. Its arguments are order id, purchase time, purchase state and token, in that
	 * order.
	 */
	private class AsyncPurchaseQP extends AsyncTask<String, String, String> {
		JSONObject json = null;
		private AnimationDrawable anim;
		ProgressDialog pDialog = null;

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			LinearLayout v = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
			try{
				ImageView image = (ImageView) v.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) image.getBackground();
				anim.setOneShot(false);
				anim.start();
			}catch(Exception e){
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			// The custom layout is set after show because a ProgressDialog builds its own content
			// when first shown, which would replace a view set earlier.
			pDialog.show();
			pDialog.setContentView(v);
		}

		/**
		 * Sends the purchase details to the server
		 * */
		protected String doInBackground(String... param) {
			try{
				// The endpoint is the base connection string joined with the purchase service
				// path, both from resources.
				String url = getString(R.string.connection)+getString(R.string.service_purchase_points);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", String.valueOf(objDB.getUserID())));
				params.add(new BasicNameValuePair("score", score));
				params.add(new BasicNameValuePair("order_id", param[0]));
				params.add(new BasicNameValuePair("purchase_time", param[1]));
				params.add(new BasicNameValuePair("purchase_state", param[2]));
				params.add(new BasicNameValuePair("purchase_token", param[3]));
				params.add(new BasicNameValuePair("purchased_from", "android"));
				// The tier sent as purchased mirrors score: 100 gives 1, 250 gives 2 and 500 gives
				// 3; any other score sends no purchased field.
				if(score.equals("100")){
					params.add(new BasicNameValuePair("purchased", "1"));
				}else if(score.equals("250")){
					params.add(new BasicNameValuePair("purchased", "2"));
				}else if(score.equals("500")){
					params.add(new BasicNameValuePair("purchased", "3"));
				}
				
				
				// sending data through http request using POST method
				JSONParser jsonParser = new JSONParser(); //Common function class object
				// This runs on the background thread; if it throws, json stays null and
				// onPostExecute shows the retry toast.
				json = jsonParser.makeHttpRequestReturnJsonObject(url, "POST", params); //Common function call
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The result is carried in the json field, not in the return value.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog **/
		protected void onPostExecute(String status) {
			try{
				if(json != null) {
					try{
						// Code 1 means the points were credited and the server's final_score
						// replaces the local total; code 0 only shows the server message, and any
						// other code shows nothing.
						if(json.getString("response_code").equals("1")){
							String final_score = json.getString("final_score");
							CommonFunctions.toastLong(getActivity(), json.getString("message"));// Common function call
							
							// check for new award
							String oldExpertise = CommonFunctions.getUserExpertise(objDB.getUserDetail().getTotal_score());
							// update score to local - sqlite
							objDB.updateUserScore(objDB.getUserID()+"",final_score);
							String newExpertise = CommonFunctions.getUserExpertise(objDB.getUserDetail().getTotal_score());
							if(!oldExpertise.equalsIgnoreCase(newExpertise)){
								showNewAwardPopup();
							}
						} else if(json.getString("response_code").equals("0")){
							CommonFunctions.toastLong(getActivity(), json.getString("message"));// Common function call
						}
					}catch(Exception jee){
						jee.printStackTrace();
					}
				} else {
					CommonFunctions.toastLong(getActivity(),"Problem in Updating Score. Try again later.");
				}
				
				// Lets the back button close the screen again, whatever the server answered.
				isFinish = -1;
				
			}catch(Exception e){
				e.printStackTrace();
			}
			// Clearing the task lets the next purchase start a new upload.
			objAsyncPurchaseQP = null;
			anim.stop();
			pDialog.dismiss(); // Dismiss the progress dialog
		}
	}
	
	/**
	 * Celebrates a new expertise tier, showing the total score and ribbon read from the local
	 * database with OK and share buttons, and plays the award sound when shown.
	 */
	public void showNewAwardPopup() {
		final Dialog dialog = new Dialog(getContext());
		Window w = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_new_award);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(w.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		w.setBackgroundDrawableResource(android.R.color.transparent);
		
		TextView txtMessage = (TextView) w.findViewById(R.id.txtNewAward);
		ImageView img_award = (ImageView) w.findViewById(R.id.img_award);
		final String totalScore = objDB.getUserDetail().getTotal_score();
		TextView txtScore = (TextView) w.findViewById(R.id.txtScore);
		txtScore.setTypeface(CommonFunctions.getChunkFive(getContext()));
		txtScore.setText(totalScore+" Quizi Points");
		txtMessage.setTypeface(CommonFunctions.getChunkFive(getContext()));
		// The same expertise string picks the message text, the large ribbon drawable and the
		// share text.
		final String expertise = CommonFunctions.getUserExpertise(totalScore);
		txtMessage.setText("Congratulation! You Won "+expertise+" Award!!");
		int ribbonid = CommonFunctions.getRibbonIDFromDrawable(expertise,getContext(),"large");
		img_award.setImageResource(ribbonid);
		Button btnOk = (Button) w.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		
		Button btnShare = (Button) w.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							Intent sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Quizi : New Award");
							// The share goes through a chooser as plain text that embeds the tier,
							// the total and the download link resource.
							String share_text = "Hey guys, I Won "+expertise+" Award!! And now my score is "+totalScore+" QP. Download the Quizi app from - "+getString(R.string.download_app)+". I challenge you to play quizi & beat my score.";
							sendIntent.putExtra(Intent.EXTRA_TEXT, share_text);
							sendIntent.setType("text/plain");
							startActivity(Intent.createChooser(sendIntent,"Share about new award on.."));
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
		dialog.setCancelable(false);
		dialog.show();
		CommonFunctions.playSound(getContext(), R.raw.award_win);
	}
	
	/**
	 * Finishes only while isFinish is -1, so both the Back button and the back key are ignored
	 * during a purchase or upload.
	 */
	private void closeActivity(){
		if(isFinish == -1){
			finish();
		}
	}
	
	/**
	 * Returns the activity itself; inside anonymous listeners this would refer to the listener, so
	 * these helpers give the enclosing instance.
	 */
	private Context getContext(){
		return this;
	}
	
	private Activity getActivity(){
		return this;
	}
	
	/**
	 * Releases the billing helper before the activity goes away; a failure is only logged, so
	 * super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try{
			if (mHelper != null) {
				mHelper.dispose();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = false;
		// Back is not passed to super, so whether it closes the screen rests on closeActivity, and
		// returning false reports the key as not handled.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return status;
		} else {
			return super.onKeyDown(keyCode, event); 
		}
	}
}
