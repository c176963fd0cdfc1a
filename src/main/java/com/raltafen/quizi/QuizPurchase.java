/*
 * Sells a single quiz through the PayPal SDK. onCreate starts PayPalService with the shared
 * production configuration, loads the quiz named by the "quizId" extra, and shows its name,
 * description and price. The Buy button launches PayPal's PaymentActivity for a USD sale of that
 * price. onActivityResult reads the payment id from the confirmation into payKey and runs
 * AsyncPurchaseQuiz, which posts the purchase and, on success, marks the quiz bought in the local
 * database. onDestroy stops the service.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.raltafen.quizi.database.DataBase;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Quiz;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;
import com.raltafen.quizi.util.JSONParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys a paid quiz through PayPal. Started by the score screen's Buy button with the extra
 * "quizId" (String); on a confirmed payment the purchase is posted and the quiz marked bought.
 */
public class QuizPurchase extends Activity {

	/**
	 * Matched in onActivityResult to recognise results from PaymentActivity.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Static, so every instance shares and mutates this one configuration; onCreate switches off
	 * credit cards on it before passing it to the service.
	 */
	private static PayPalConfiguration config = new PayPalConfiguration()
			.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
			.clientId("YOUR_PAYPAL_CLIENT_ID");

	private Database_Helper objDB = null;
	private Quiz objSelectedQuiz = null;
	/**
	 * price is used for the displayed text, the PayPal amount and the POST, so all three agree;
	 * payKey is filled from the payment confirmation before the upload runs.
	 */
	private String quizId = "", price = "", payKey = "";
	/**
	 * Non-null while an upload is running, so a second confirmation cannot start a duplicate;
	 * onPostExecute clears it.
	 */
	private AsyncPurchaseQuiz objAsyncPurchaseQuiz = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// The title feature must be requested before any content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_paypal_purchase);

			// The service is started before any payment screen is opened, so PaymentActivity finds
			// it configured.
			Intent intent = new Intent(this, PayPalService.class);
			config.acceptCreditCards(false);
			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
			startService(intent);

			objDB = new Database_Helper(getContext());
			quizId = getIntent().getExtras().getString("quizId");
			// A missing extra or quiz throws here and is caught below, which skips setViews.
			objSelectedQuiz = objDB.getQuizDetailPlay(quizId);
			// Price without trailing zeros, e.g. 5.0 gives "5".
			price = new BigDecimal(String.valueOf(objSelectedQuiz.getQuiz_price())).stripTrailingZeros().toPlainString();

			setViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		try {
			TextView txtQuizName = (TextView) findViewById(R.id.txtQuizName);
			txtQuizName.setText(objSelectedQuiz.getQuiz_name());
			txtQuizName.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			TextView txtQuizDesc = (TextView) findViewById(R.id.txtQuizDesc);
			String desc = objSelectedQuiz.getDescription();
			// A description stored as the text "null" is shown as empty.
			txtQuizDesc.setText(desc == null || desc.equals("null") ? "" : desc);
			txtQuizDesc.setTypeface(CommonFunctions.getRockWell(getContext()));

			TextView txtPrice = (TextView) findViewById(R.id.txtPrice);
			txtPrice.setText("$ " + price);
			txtPrice.setTypeface(CommonFunctions.getChunkFive(getContext()));

			TextView txtPrice1 = (TextView) findViewById(R.id.txtPrice1);
			txtPrice1.setTypeface(CommonFunctions.getRockWell(getContext()));

			Button btn_paypal = (Button) findViewById(R.id.btn_paypal);
			btn_paypal.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							// PAYMENT_INTENT_SALE charges immediately, with the amount parsed from
							// the same price string shown on screen.
							PayPalPayment payment = new PayPalPayment(new BigDecimal(price), "USD",
									objSelectedQuiz.getQuiz_name(), PayPalPayment.PAYMENT_INTENT_SALE);
							Intent intent = new Intent(getContext(), PaymentActivity.class);
							intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
							// The result arrives in onActivityResult with REQUEST_CODE_PAYMENT.
							startActivityForResult(intent, REQUEST_CODE_PAYMENT);
						} else {
							CommonFunctions.toastLong(getContext(), "No Internet Connection");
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// A null confirmation leaves the screen unchanged.
				PaymentConfirmation confirm = (PaymentConfirmation) data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				if (confirm != null) {
					try {
						// The confirmation JSON is printed and parsed again; its "response"
						// object's "id" becomes payKey, and a missing key throws JSONException and
						// shows the error toast.
						JSONObject responce = new JSONObject(confirm.toJSONObject().toString(4)).getJSONObject("response");
						payKey = responce.getString("id");
						Debugger.debugE("id : " + payKey);
						// If the device is offline after paying, only a toast is shown and nothing
						// is posted.
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							if (objAsyncPurchaseQuiz == null) {
								objAsyncPurchaseQuiz = new AsyncPurchaseQuiz();
								objAsyncPurchaseQuiz.execute();
							}
						} else
							CommonFunctions.toastShort(getContext(), "No Internet Connection");
					} catch (JSONException e) {
						CommonFunctions.toastLong(getContext(), "An unexpected error occured Please try again later.");
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				CommonFunctions.toastLong(getContext(), "Payment Cancel");
			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				CommonFunctions.toastLong(getContext(), "An invalid Payment or PayPalConfiguration was submitted.");
			}
		} else {
			// Results for any other request code go to the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Registers the paid quiz with the server (service_purchase_quiz) and marks it bought locally.
	 */
	private class AsyncPurchaseQuiz extends AsyncTask<String, String, String> {

		JSONObject json = null;
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			View v = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.custom_progress, null);
			try {
				ImageView image = (ImageView) v.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) image.getBackground();
				// Not one-shot, so the progress drawable loops until onPostExecute stops it.
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// Set after show, so the custom layout replaces the default progress content that show
			// builds.
			pDialog.setContentView(v);
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				// The endpoint is the base connection string plus the purchase service path, both
				// from resources.
				String url = getString(R.string.connection) + getString(R.string.service_purchase_quiz);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", String.valueOf(objDB.getUserID())));
				params.add(new BasicNameValuePair("quiz_id", quizId));
				params.add(new BasicNameValuePair("price", price));
				params.add(new BasicNameValuePair("paypal_paykey", payKey));
				params.add(new BasicNameValuePair("purchased_from", "0"));

				// The reply is kept in the json field rather than returned; any failure leaves it
				// null, which onPostExecute reports as a connection problem.
				json = new JSONParser().makeHttpRequestReturnJsonObject(url, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String status) {
			try {
				// The progress UI is closed first so it goes even if reading the reply fails.
				if (anim != null)
					anim.stop();
				pDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing the reference lets a later confirmation start a new upload.
			objAsyncPurchaseQuiz = null;
			try {
				if (json != null) {
					// Only response_code "1" counts as success and marks the quiz purchased
					// locally.
					if (json.getString("response_code").equals("1")) {
						new DataBase(getContext()).updatePurchaseDetail(quizId);
						// OK closes this screen and goes back to the score screen.
						CommonFunctions.showCustomAlertForSuccess(getActivity(), json.getString("message"), true, false);
					} else {
						// Any other code shows the server's message and leaves the quiz unbought.
						CommonFunctions.showCustomAlertForSuccess(getActivity(), json.getString("message"), false, false);
					}
				} else {
					CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Stopping the service pairs with startService in onCreate.
			stopService(new Intent(this, PayPalService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void closeActivity() {

		finish();
	}

	/**
	 * Returns the activity for use inside inner classes, where this refers to the listener or
	 * task.
	 */
	private Activity getActivity() {
		return this;
	}

	private Context getContext() {
		return this;
	}

}
