/*
 * Runs the sign-up screen, which collects a display name, e-mail, password twice and a country,
 * checks them, and posts them to the registration service. The country choices come from the local
 * database; if it has none when the screen opens and the device is online, a background task
 * downloads and stores them first. Join Us runs validateControls, then a confirmation dialog, then
 * AsyncRegister, whose reply leads to a success dialog and the login screen or to a toast. The
 * fields objAsyncRegister and objAsyncGetCountryList each hold a running task and go back to null
 * when it finishes, so each request runs once at a time.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltafen.quizi.adapter.CountryListAdapter;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Country;
import com.raltafen.quizi.util.AppPreferences;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.GlobalApplicationClass;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Registeration extends Activity {
	private EditText edt_emailid,edt_password,edt_confirm_password,edt_displayname;
	private Button btnBack,btn_joinus;
	/**
	 * Stays non-null from the Ok tap in the confirmation dialog until the reply is handled, and
	 * Join Us does nothing while it is set.
	 */
	private AsyncRegister objAsyncRegister = null;
	/**
	 * Set only while the country download runs, so setViews starts at most one download.
	 */
	private AsyncGetCountryList objAsyncGetCountryList = null;
	private ArrayList<Country> countrylist = null;
	private ProgressBar pb = null;
	private ListView lv_country_list =  null;
	private Database_Helper objDB = null;
	/**
	 * Written by validateControls on the UI thread and read later by AsyncRegister.doInBackground
	 * when it builds the request.
	 */
	private int country_id =0;
	private CountryListAdapter adapter;
	/**
	 * Public and static, so code outside this class can reach the select button and the search
	 * box; onDestroy clears them.
	 */
	public static Button btn_selectcountry;
	public static AutoCompleteTextView ac_countryname =  null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		try{
			setViews();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Finds and styles the views, wires the Back, Select Country and Join Us buttons, and starts
	 * the country download only when the database returns an empty list.
	 */
	private void setViews() {
		try{
			countrylist = new ArrayList<Country>();
			pb = (ProgressBar)findViewById(R.id.pb_register);
			edt_displayname = (EditText)findViewById(R.id.edt_register_displayname);
			edt_displayname.setTypeface(CommonFunctions.getRockWell(getContext()));
			edt_emailid = (EditText)findViewById(R.id.edt_register_emailid);
			edt_emailid.setTypeface(CommonFunctions.getRockWell(getContext()));
			edt_password = (EditText)findViewById(R.id.edt_register_password);
			edt_password.setTypeface(CommonFunctions.getRockWell(getContext()));
			edt_confirm_password = (EditText)findViewById(R.id.edt_confirm_password);
			edt_confirm_password.setTypeface(CommonFunctions.getRockWell(getContext()));
			btnBack =(Button)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						Intent intent = new Intent(getActivity(),HomeScreen.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						closeActivity();
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			objDB = new Database_Helper(getContext());
			// An empty list here means no countries are stored yet; with no connection the user
			// gets only a toast, and the dialog opened later will be empty.
			countrylist = objDB.getCountryList();
			if(countrylist.size() == 0){
				if(CommonFunctions.isConnectedToInternet(getContext())){
					if(objAsyncGetCountryList == null){
						objAsyncGetCountryList = new AsyncGetCountryList();
						objAsyncGetCountryList.execute();
					}
				}
				else{
					CommonFunctions.toastShort(getContext(), "No Internet Connection");
				}
			}

			btn_selectcountry =(Button)findViewById(R.id.btn_register_select_country);
			btn_selectcountry.setTypeface(CommonFunctions.getRockWell(getContext()));
			btn_selectcountry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						showCountryListDialod();	
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			btn_joinus = (Button)findViewById(R.id.btn_register_joinus);
			btn_joinus.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btn_joinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// Validation comes first, then the connection check, and the confirmation
						// dialog opens only if no registration task is pending.
						boolean isDataValidate = validateControls();
						if(isDataValidate){
							if(CommonFunctions.isConnectedToInternet(getContext())){
								if(objAsyncRegister == null){
									showConfirmDialog();
								}
							}
							else{
								CommonFunctions.toastShort(getContext(), "No Internet Connection");
							}
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Opens the dialog that asks the user to check the e-mail before sending; Edit only closes it,
	 * so the fields can be changed and Join Us tapped again.
	 */
	protected void showConfirmDialog() {
		final Dialog dialog = new Dialog(getContext());
		Window w = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(w.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height =WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		w.setBackgroundDrawableResource(android.R.color.transparent); 
		TextView lblmessage = (TextView)w.findViewById(R.id.tv_popup_msg);
		lblmessage.setText("Please confirm your email address as we will send activation link on it.");
		lblmessage.setTypeface(CommonFunctions.getRockWell(getContext()));
		Button btnOk = (Button)w.findViewById(R.id.btn_popup_ok);
		btnOk.setTypeface(CommonFunctions.getChunkFive(getContext()));
		btnOk.setText("Ok");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				objAsyncRegister = new AsyncRegister();
				// The three values are read at the moment Ok is tapped, so an edit made after
				// validation but before Ok is what gets sent.
				objAsyncRegister.execute(edt_emailid.getText().toString().trim(), edt_password.getText().toString(), edt_displayname.getText().toString().trim());
			}
		});
		Button btnCancel = (Button)w.findViewById(R.id.btn_popup_cancel);
		btnCancel.setTypeface(CommonFunctions.getChunkFive(getContext()));
		btnCancel.setText("Edit");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Not cancelable, so only Ok or Edit can close it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Returns true only when every check passes; on an exception it returns the value flag had so
	 * far, which starts as true.
	 */
	private boolean validateControls() {
		boolean flag = true;
		try{
			String displayname = edt_displayname.getText().toString().trim();
			String emailid = edt_emailid.getText().toString().trim();
			String password = edt_password.getText().toString().trim();
			String confirm_password = edt_confirm_password.getText().toString().trim();
			// The country is looked up from the button's current text, so a name with no row in
			// the database gives an id that fails the country_id>0 test below.
			country_id = objDB.getCountryIdFromCountryName(btn_selectcountry.getText().toString());
			if(displayname.length()>0
					&&emailid.length()>0
					&&password.length()>0
					&&confirm_password.length()>0
					&& country_id>0){
				// Once all fields are filled, the checks run in order and stop at the first
				// failure: e-mail format, then length, then match. For example, an empty name sets
				// only the name error and returns false; a valid e-mail with password "abc12" (5
				// characters) sets the length error and never checks the confirmation.
				if(CommonFunctions.isEmailValid(emailid)){
					if(password.length()>=6){
						flag= true;
						if(password.equals(confirm_password)){
							flag= true;
						}
						else{
							flag = false;
							edt_confirm_password.setError("Password Mismatch");
						}
					}
					else{
						flag= false;
						edt_password.setError("Password must be atleast of 6 characters");	
					}
				}
				else{
					flag= false;
					edt_emailid.setError("Invalid Email Address");	
				}
			}
			else{
				// In this branch every field is checked, so each empty one gets its own error and
				// each filled one has its old error cleared.
				flag = false;
				if(emailid.length()==0){
					edt_emailid.setError("Enter Email Address");	
				}
				else{
					edt_emailid.setError(null);	
				}
				if(displayname.length()==0){
					edt_displayname.setError("Enter Display Name");
				}
				else{
					edt_displayname.setError(null);
				}
				if(password.length()==0){
					edt_password.setError("Enter Password");
				}
				else{
					edt_password.setError(null);
				}
				if(confirm_password.length()==0){
					edt_confirm_password.setError("Re-type Password");
				}
				else{
					edt_confirm_password.setError(null);
				}
				// The country has no field to show an error on, so a toast is used instead.
				if(country_id == 0){
					CommonFunctions.toastLong(getContext(), "Select Country" );
				}
			}	
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * Opens a full-screen dialog listing the stored countries, with a search box that filters the
	 * list.
	 */
	private void showCountryListDialod() {
		try{
			final Dialog dialog = new Dialog(getActivity());
			Window w = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.country_list_dialog);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height =WindowManager.LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent); 
			Button backbtn = (Button)w.findViewById(R.id.btnBack);
			backbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			TextView txtTitle = (TextView)w.findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Select Country");
			txtTitle.setBackgroundResource(0);
			lv_country_list = (ListView)w.findViewById(R.id.lv_countrylist);
			ac_countryname = (AutoCompleteTextView)w.findViewById(R.id.ac_countrylist_search);
			ac_countryname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int pos,long arg3) {
					// Hides the keyboard after a suggestion is picked, leaving the list visible.
					InputMethodManager imm  = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			});
			// Filter the country list as the user types in the search box
			ac_countryname.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
				@Override
				public void afterTextChanged(Editable s) {
					try{
						// The filter is only applied when the adapter has countries, so an empty
						// list is never filtered.
						if(!adapter.isEmpty()){
							if(ac_countryname.getText().toString().trim().length()>=0){
								adapter.getFilter().filter(ac_countryname.getText().toString());
							}
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			// A threshold of 0 lets suggestions show before any character is typed.
			ac_countryname.setThreshold(0);
			countrylist.clear();
			// The list is read from the database each time the dialog opens, so countries stored
			// by the download after the screen opened are included.
			countrylist = objDB.getCountryList();
			// The adapter gets the dialog and the tag "register" along with the list.
			adapter = new CountryListAdapter(getContext(),R.layout.country_list_item,countrylist,dialog,"register");
			lv_country_list.setAdapter(adapter);
			dialog.setCancelable(true);
			dialog.show();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shows the success message with only an Ok button; Ok opens the login screen with
	 * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
	 */
	private void showCustomAlertForSuccess() {
		final Dialog dialog = new Dialog(getActivity());
		Window w = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(w.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height =WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		w.setBackgroundDrawableResource(android.R.color.transparent); 
		TextView lblmessage = (TextView)w.findViewById(R.id.tv_popup_msg);
		lblmessage.setText("Congratulations! You have successfully registered with Quizi. Please check your email and activate Quizi account.");
		lblmessage.setTypeface(CommonFunctions.getRockWell(getActivity()));
		Button btnOk = (Button)w.findViewById(R.id.btn_popup_ok);
		btnOk.setTypeface(CommonFunctions.getChunkFive(getActivity()));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		Button btnCancel = (Button)w.findViewById(R.id.btn_popup_cancel);
		btnCancel.setTypeface(CommonFunctions.getChunkFive(getActivity()));
		// The cancel button is hidden, and with the dialog not cancelable Ok is the only way out.
		btnCancel.setVisibility(View.GONE);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void closeActivity(){
		this.finish();
	}
	/**
	 * Both helpers return this activity, so getContext and getActivity can be used in the same
	 * way.
	 */
	private Context getContext(){
		return this;
	}
	private Activity getActivity(){
		return this;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static views are dropped with this screen, unless a newer Registeration set them.
		if(btn_selectcountry != null && btn_selectcountry.getContext() == this){
			btn_selectcountry = null;
			ac_countryname = null;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back opens the home screen the same way the on-screen Back button does, and returning
		// true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			try{
				Intent intent = new Intent(getActivity(),HomeScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				closeActivity();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Posts the form to the registration service; the result travels in the json field, not in the
	 * task's return value, which is always null.
	 */
	private class AsyncRegister extends AsyncTask<String, String, String>{
		private AnimationDrawable anim;
		ProgressDialog pDialog = null;
		JSONObject json = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			// Builds the custom progress view and starts its frame animation, repeating because
			// one-shot is off.
			View v = (LinearLayout) ((LayoutInflater) Registeration.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
			try {
				ImageView image = (ImageView) v.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) image.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// The custom view is set after show, so it replaces the layout the progress dialog
			// creates when it is first shown.
			pDialog.setContentView(v);
		}
		@Override
		protected String doInBackground(String... param) {
			try{
				// The service address is the connection string resource followed by the register
				// path resource.
				String url  = getString(R.string.connection)+getString(R.string.service_register);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("from", "0"));	
				// The values were read on the UI thread when Ok was tapped: e-mail and name trimmed as
				// validateControls checked them, the password as typed, as the login screen sends it.
				params.add(new BasicNameValuePair("email", param[0]));
				params.add(new BasicNameValuePair("password", param[1]));
				params.add(new BasicNameValuePair("displayname", param[2]));
				params.add(new BasicNameValuePair("country_id", String.valueOf(country_id)));
				params.add(new BasicNameValuePair("device_type", "android"));
				// The same global registration id is sent as device_token and saved to the app
				// preferences.
				params.add(new BasicNameValuePair("device_token", GlobalApplicationClass.registrationId));
				AppPreferences appPref = new AppPreferences(getContext());
				appPref.setDeviceToken(GlobalApplicationClass.registrationId);
				params.add(new BasicNameValuePair("ipaddress", CommonFunctions.getIpAddress()));
				params.add(new BasicNameValuePair("deviceid", com.raltafen.quizi.util.CommonFunctions.getDeviceId(getActivity())));
				JSONParser parser = new JSONParser();
				json  = parser.makeHttpRequestReturnJsonObject(url, "POST", params);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String status) {
			try{
				if(json != null){
					// Code "1" shows the success dialog and code "0" toasts the server's message;
					// any other code shows nothing but still ends the task below.
					if(json.getString("response_code").equals("1")){
						showCustomAlertForSuccess();
					}
					else if(json.getString("response_code").equals("0")){
						CommonFunctions.toastLong(getContext(), json.getString("message"));
					}
				}
				else{
					CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			// Clearing the field lets Join Us start a new registration after a failure.
			objAsyncRegister = null;
			anim.stop();
			pDialog.dismiss();
		}
	}
	/**
	 * Downloads the country list and stores it in the database, where the country dialog reads it.
	 */
	private class AsyncGetCountryList extends AsyncTask<String, String, String>{
		/**
		 * Stays null when the request fails, which onPostExecute reads as a connection problem.
		 */
		JSONObject json = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar stays visible until onPostExecute hides it.
			pb.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... param) {
			try{
				String url  = getString(R.string.connection)+getString(R.string.service_get_country_list);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				JSONParser parser = new JSONParser();
				json  = parser.makeHttpRequestReturnJsonObject(url, "POST", params);
				if(json != null){
					try{
						// Only code "1" stores countries; code "0" returns a message for
						// onPostExecute to toast, and any other code or a parse error returns null
						// with nothing stored.
						if(json.getString("response_code").equals("1")){
							JSONArray jarray = json.getJSONArray("data");
							ArrayList<Country> downloaded = new ArrayList<Country>();
							// Each element of "data" becomes one Country with its integer
							// country_id and its country_name.
							for(int i=0;i<jarray.length();i++){
								Country objCountry = new Country();
								JSONObject jObj = jarray.getJSONObject(i);
								objCountry.setCountry_id(jObj.getInt("country_id"));
								objCountry.setCountry_name(jObj.getString("country_name"));
								// A list of the task's own: the UI thread clears countrylist and
								// hands it to the dialog's adapter.
								downloaded.add(objCountry);
							}
							// Stored on the background thread, so showCountryListDialod finds the
							// rows the next time it reads the database.
							objDB.insertCountryList(downloaded);
						}
						else if(json.getString("response_code").equals("0")){
							return "Problem in Getting Country Data. Try again later.";
						}
					}
					catch(Exception jee){
						jee.printStackTrace();
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String status) {
			try{
				// A null json gives the connection toast; a reply with a message gives that
				// message; a stored list or any other reply gives no toast.
				if(json == null){
					CommonFunctions.toastLong(getActivity(), "Problem in connecting to Internet. Please Try Again Later...");
				}
				else if(status != null){
					CommonFunctions.toastLong(getActivity(), status);
				}
				pb.setVisibility(View.INVISIBLE);
				// Reset so the download can be started again.
				objAsyncGetCountryList = null;
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
