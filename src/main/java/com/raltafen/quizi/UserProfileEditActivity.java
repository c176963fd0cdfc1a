/*
 * Lets the signed-in user edit their profile: display name, country, birthdate, profile photo,
 * payout account link, sound setting and password. onCreate wires the views once, and onResume
 * reloads the stored user from the local database into them each time, so the fields match edits
 * made on other screens. Country, photo, birthdate and password are changed through dialogs or a
 * crop screen. The update button validates the form, then a background task posts name, country,
 * payout email, birthdate and an optional Base64 photo, and writes the server's result back into
 * the local database. Each of the three AsyncTask fields is non-null only while its request runs,
 * and that blocks duplicate requests.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.quizi.adapter.CountryListAdapter;
import com.raltafen.quizi.cropimage.CropImage;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.lazyloading.ImageLoader;
import com.raltafen.quizi.lazyloading.ImageLoaderForUserProfile;
import com.raltafen.quizi.objects.Country;
import com.raltafen.quizi.objects.UserDetails;
import com.raltafen.quizi.util.AppPreferences;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;
import com.raltafen.quizi.util.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileEditActivity extends Activity{
	
	private AppPreferences appPrefs;
	
	private TextView tv_play_sound_lbl;
	private CheckBox cb_play_sound;
	
	private Button btnBack;
	private Database_Helper objDB;
	private EditText edt_username;
	private EditText edt_email_id;
	private TextView edit;
	/**
	 * Static and public, so it outlives this instance and can be reached from outside the class;
	 * setValues loads the stored country's flag into it.
	 */
	public static ImageView img_country;
	private ImageView img_profile; 
	private TextView tv_birth_date;
	private TextView tv_changepassword;
	private TextView tv_set_paypal;
	private TextView edt_paypal;
	/**
	 * Selected country, -1 until setValues parses the stored user's country id. checkValidation
	 * rejects any value of 0 or below, and AsyncUpdateProfile sends it as country_id. Being
	 * static, it keeps the last value across instances until the next setValues.
	 */
	public static int country_id=-1;
	private Button btn_update;
	/**
	 * Base64 JPEG of the last cropped photo. Empty means no new photo, which AsyncUpdateProfile
	 * sends as is_edit_photo 0.
	 */
	private String image_str="";
	/**
	 * Last cropped bitmap shown in img_profile; recycled in onDestroy.
	 */
	private Bitmap bmp=null;
	private CountryListAdapter adapterCountry;
	private ArrayList<Country> countrylist=null;
	/**
	 * Set after a crop so that the onResume that follows onActivityResult does not reload the old
	 * server picture over the new one.
	 */
	boolean isProfileUpdated=false;
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int CROP_IMAGE=3;
	UserDetails objUser;
	/**
	 * Tag handed to CountryListAdapter together with the country dialog.
	 */
	private String from="editprofile";
	private AsyncChangePassword objAsyncChangePassword=null;
	private AsyncGetCountryList objAsyncGetCountryList=null;
	private AsyncUpdateProfile objAsyncUpdateProfile=null;
	/**
	 * Set to true after a successful server update and never cleared in this class; being static,
	 * it can be read after this activity is gone.
	 */
	public static boolean is_profile_edited=false;
	/**
	 * False when the account has no usable password. It switches the password dialog into set mode
	 * and picks the success message.
	 */
	boolean isPasswordSet=true;
	LinearLayout layoutBDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_edit_activity);
		
		// appPrefs must exist before setViews, which reads the sound preference from it.
		appPrefs = new AppPreferences(getContext());// Preparing objects		
		setViews(); // User defined method
	}

	
	@Override
	protected void onResume() {

		super.onResume();
		// Reloads on every resume, including the return from the crop screen or payout setup, so
		// the shown values track the database.
		setValues();

	}


	private void setValues() {
		
		try
		{
				// Reads the single stored user. objUser is kept for later steps: dialogBirthdate,
				// the date picker and both update tasks read or change it.
				objDB = new Database_Helper(getContext());
				objUser = objDB.getUserDetail();
		
				edt_username.setText(objUser.getDisplay_name());
				edt_email_id.setText(objUser.getEmail_id());
				
				// Type "A" users never see the payout line or its link.
				if(objUser.getUser_type().equalsIgnoreCase("A"))
				{
					edt_paypal.setVisibility(View.GONE);
					tv_set_paypal.setVisibility(View.GONE);
				}
				
				// The stored value may be the literal string "null", which is treated the same as
				// empty.
				if(objUser.getPaypal_account()!=null && !objUser.getPaypal_account().equals("null") && objUser.getPaypal_account().length()>0)
				{
					edt_paypal.setText(objUser.getPaypal_account());
					
					if(!objUser.getUser_type().equalsIgnoreCase("A"))
					edt_paypal.setVisibility(View.VISIBLE);
					
					tv_set_paypal.setText(getString(R.string.user_profile_edit_paypal));
				}
				else
				{
					tv_set_paypal.setText(getString(R.string.user_profile_set_paypal));
					edt_paypal.setVisibility(View.GONE);
				}
				
				// The password counts as not set when it is empty, or when it is the literal
				// "null" and registered_from is anything but "0". The flag changes this label here
				// and the dialog mode later.
				if((!objUser.getRegistered_from().equalsIgnoreCase("0") && objUser.getPassword().equals("null")) || objUser.getPassword().length()<=0)
				{
					isPasswordSet=false;
					tv_changepassword.setText("Set Password");
				}

				// A non-numeric country id throws here, and the catch then skips the rest of
				// setValues, leaving flag, photo and birthdate unset.
				country_id= Integer.parseInt(objUser.getCountry_id());
				int density=UserProfileEditActivity.this.getResources().getDisplayMetrics().densityDpi;
				String flagurl;
				
				// Picks the flag folder by screen density: at most 160 dpi uses small/, at most
				// 240 uses high/, and anything denser uses xhigh/. For example, a 320 dpi screen
				// with country 12 loads xhigh/12.png under the flag base URL.
				if(density<=DisplayMetrics.DENSITY_MEDIUM)
				flagurl= getString(R.string.connection_country_img_url)+"small/"+objUser.getCountry_id()+".png";
				else if(density<=DisplayMetrics.DENSITY_HIGH)
				flagurl= getString(R.string.connection_country_img_url)+"high/"+objUser.getCountry_id()+".png";
				else 
				flagurl= getString(R.string.connection_country_img_url)+"xhigh/"+objUser.getCountry_id()+".png";
					 
				
				ImageLoader img=new ImageLoader(getContext());
				img.DisplayImage(flagurl, img_country,getResources());
				String profile_pic;
				
				// Skipped once a crop has been applied, so the cropped image that is not yet saved
				// stays on screen.
				if(!isProfileUpdated)
				{
					// An absolute https picture link is used as it is; any other value is a file
					// name appended to the profile base URL.
					if(objUser.getProfilepic().startsWith("https://"))
					 profile_pic=objUser.getProfilepic();
					else
					 profile_pic= getString(R.string.connection_user_profile_url)+objUser.getProfilepic();
				
					// 105 by 105 pixels, the same base size the crop output is scaled from.
					int height=35*3;
					int width=35*3;
					ImageLoaderForUserProfile imgloader=new ImageLoaderForUserProfile(getContext(),height,width);
					imgloader.DisplayImage(profile_pic, img_profile,getResources());
				}
				// Skips absent, literal "null" and zero-year values. The stored form is
				// year-month-day and is shown as day-month-year with one-digit parts padded, so a
				// stored y-3-4 is shown as 04-03-y.
				if(objUser.getBirth_date()!=null && !objUser.getBirth_date().equals("null") && objUser.getBirth_date().length()!=0 && !objUser.getBirth_date().contains("0000"))
				{
					
					String[] dt=objUser.getBirth_date().split("-");
					String mYear = dt[0];
					String mMonth = dt[1];
					String mDay = dt[2];

					if(mDay.length()==1)
					 mDay="0"+mDay;
					
					if(mMonth.length()==1)
					 mMonth="0"+mMonth;
					
					Debugger.debugE(" SET VALUES : "+mDay+"-"+mMonth+"-"+mYear);
					tv_birth_date.setText(mDay+"-"+mMonth+"-"+mYear);
				}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	private void setViews() {
		
		try
		{	
			TextView txtTitle=(TextView) findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Edit Profile");
			txtTitle.setBackgroundResource(0);

			

			tv_play_sound_lbl=(TextView) findViewById(R.id.tv_edit_profile_play_sound);
			tv_play_sound_lbl.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			
			cb_play_sound=(CheckBox) findViewById(R.id.cb_edit_profile_play_sound);
		
			// The box starts in step with the stored preference, and the listener below relies on
			// that.
			if(appPrefs.isPlaySound()){
				cb_play_sound.setSelected(true);
				cb_play_sound.setChecked(true);	
			}else {
				cb_play_sound.setSelected(false);
				cb_play_sound.setChecked(false);
				
			}
			cb_play_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try{
						
						// Flips the stored preference instead of copying isChecked, so box and
						// preference stay matched only because they start equal.
						if(appPrefs.isPlaySound()){
							
							CommonFunctions.toastShort(getContext(), "Sound is Off");
							appPrefs.setPlaySound(false);
							
							
						}else{
							
							CommonFunctions.toastShort(getContext(), "Sound is On");
							appPrefs.setPlaySound(true);
						}
					}catch (Exception e) {
					e.printStackTrace();
					}
					
					
				}
			});


			btnBack=(Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				 
					closeActivity();
				}
			});

			// Gives AsyncGetCountryList and showDialogCountryList a non-null list to add to and
			// clear.
			countrylist=new ArrayList<Country>();
			
			layoutBDate=(LinearLayout) findViewById(R.id.layoutBDate);
			layoutBDate.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					try{
						dialogBirthdate();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			edt_username= (EditText) findViewById(R.id.edt_edit_profile_displayname);
			edt_username.setTypeface(CommonFunctions.getRockWell(getContext()));
			edt_email_id= (EditText) findViewById(R.id.edt_edit_profile_emailid);
			edt_email_id.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			edt_paypal= (TextView) findViewById(R.id.edt_edit_profile_paypal);
			edt_paypal.setTypeface(CommonFunctions.getRockWell(getContext()));
		
		
			tv_set_paypal= (TextView) findViewById(R.id.tv_edit_paypal);
			tv_set_paypal.setTypeface(CommonFunctions.getRockWell(getContext()));
			// Opens payout setup. On return, onResume reloads the account and relabels this link
			// as set or edit.
			tv_set_paypal.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					startActivity(new Intent(getContext(), SetupPaypalActivity.class));
					
				}
			});
			
			img_country=(ImageView) findViewById(R.id.img_edit_profile_country);
			img_country.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					try{
							// Uses the local country table when it has rows. Otherwise it
							// downloads the list, and only the download's completion opens the
							// dialog.
							countrylist=objDB.getCountryList();
						
							if(countrylist.size()==0)
							{
								if(CommonFunctions.isConnectedToInternet(getContext()))
								{
									// Taps while a download is running are ignored.
									if(objAsyncGetCountryList==null)
									{
										objAsyncGetCountryList=new AsyncGetCountryList();
										objAsyncGetCountryList.execute();
									}
								}
								else
								{
									CommonFunctions.toastLong(getContext(), "No Internet Connection");
								}
							}
							else
							{
								showDialogCountryList();
							}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			// The edit label and the profile picture below both open the crop screen.
			edit=(TextView) findViewById(R.id.edit);
			edit.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					try {	
							openCropActivity();
					} catch (Exception e) {
					e.printStackTrace();
					}
					
					
				}
			});
			img_profile=(ImageView) findViewById(R.id.img_edit_profile_logo);
			img_profile.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					try {	
						openCropActivity();
					} catch (Exception e) {
					e.printStackTrace();
					}
					
				}
			});
			
			tv_birth_date=(TextView) findViewById(R.id.tv_edit_profile_birthdate);
			tv_birth_date.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			tv_changepassword=(TextView) findViewById(R.id.tv_edit_profile_change_password);
			tv_changepassword.setTypeface(CommonFunctions.getRockWell(getContext()));
			// The same dialog serves both setting a first password and changing one, depending on
			// isPasswordSet.
			tv_changepassword.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					try {	
								dialogChangePassword();
						} catch (Exception e) {
						e.printStackTrace();
						}
				}
			});
			
			btn_update=(Button) findViewById(R.id.btn_edit_profile_update);
			btn_update.setTypeface(CommonFunctions.getChunkFive(getContext()));
			// Validation, the connectivity check and the duplicate guard all happen in
			// updateProfile.
			btn_update.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						updateProfile();
					} catch (Exception e) {
						e.printStackTrace();
						}
				}
			});
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	protected void dialogChangePassword() {
		try
		{

			final Dialog dialog_changepassword=new Dialog(getActivity());
			Window w=dialog_changepassword.getWindow();
			dialog_changepassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog_changepassword.setContentView(R.layout.user_profile_change_password);
			
			
			// Copies the current window attributes and changes only the width, to fill the screen;
			// the height follows the content. The transparent background lets the layout draw its
			// own frame.
			WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			
			lp.width=LayoutParams.MATCH_PARENT;
			lp.height=LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			

			final EditText old_pass= (EditText) w.findViewById(R.id.edt_change_password_old);
			old_pass.setTypeface(CommonFunctions.getRockWell(getContext()));

			
			final EditText new_pass= (EditText) w.findViewById(R.id.edt_change_password_new);
			new_pass.setTypeface(CommonFunctions.getRockWell(getContext()));

			
			final EditText retype_pass= (EditText) w.findViewById(R.id.edt_change_password_retypenew);
			retype_pass.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			Button btn_update=(Button) w.findViewById(R.id.btn_change_password_update);

			// Set mode has no old password to check, so that field is hidden and the hints change.
			if(!isPasswordSet)
			{
				old_pass.setVisibility(View.GONE);
				new_pass.setHint("Password *");
				retype_pass.setHint("Re-type Password *");
			}
			btn_update.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btn_update.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The dialog is dismissed only once a request starts. Invalid input leaves it
					// open with field errors, and when offline it stays open and nothing is sent.
					boolean isDataValid=CheckValidationsChangePassword(old_pass,new_pass,retype_pass);
					if(isDataValid)
					{
						if(CommonFunctions.isConnectedToInternet(getContext()))
						{
							if(objAsyncChangePassword==null)
							{
								dialog_changepassword.dismiss();
								objAsyncChangePassword=new AsyncChangePassword();
								// The arguments are read in this order as param[0] and param[1].
								// The password is trimmed, the same value the validation checked.
								objAsyncChangePassword.execute(objDB.getUserDetail().getUser_id(),new_pass.getText().toString().trim());
							}
						}
					}
				}
			});
		
			dialog_changepassword.setCancelable(true);
			dialog_changepassword.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the fields pass the checks for the current mode, and sets an error
	 * and focus on the first field that fails. Set mode needs a new password of at least 6
	 * characters and an equal retype. Change mode needs all three fields, then checks the old
	 * password, then length and match. For example, old filled but new empty reports "Enter New
	 * Password". All values are trimmed, so a password of only spaces counts as empty.
	 */
	protected boolean CheckValidationsChangePassword(EditText old_pass, EditText new_pass, EditText retype_pass) {

		boolean isdatavalid=true;
		try
		{
			String oldpass=old_pass.getText().toString().trim();
			String newpass=new_pass.getText().toString().trim();
			String retypepass=retype_pass.getText().toString().trim();
			
			if(!isPasswordSet)
			{
				if(newpass.length()<=0)
				{
					isdatavalid=false;
					new_pass.setError("Enter Password");
					new_pass.requestFocus();
				}
				else
				{
					isdatavalid=true;
					if(newpass.length()<6)
					{
						isdatavalid=false;
						new_pass.setError("Too Short Password");
						new_pass.requestFocus();
					}
					else if(retypepass.length()<=0)
					{
					    isdatavalid=false;
						retype_pass.setError("Re-type Password");
						retype_pass.requestFocus();
					}
					else if(!newpass.equals(retypepass))
					{
						isdatavalid=false;
						retype_pass.setError("Password Mismatch");
						retype_pass.requestFocus();
					}
				}
			}
			else
			{
				if(oldpass.length()>0 && newpass.length() >0 && retypepass.length()> 0)
				{
					// The stored password is compared with md51 of the typed text, the same form
					// AsyncChangePassword writes locally after a change.
					String md5_old=CommonFunctions.md51(oldpass);
					if(!objDB.getUserDetail().getPassword().equals(md5_old))
					{
						isdatavalid=false;
						old_pass.setError("Invalid Old Password");
						old_pass.requestFocus();
					}
					if(isdatavalid)
					{
						if(newpass.length()<6)
						{
							isdatavalid=false;
							new_pass.setError("Too Short Password");
							new_pass.requestFocus();
						}
						else if(!newpass.equals(retypepass))
						{
							isdatavalid=false;
							retype_pass.setError("Password Mismatch");
							retype_pass.requestFocus();
						}
					}
				}
				else 	if(oldpass.length()==0)
				{
					isdatavalid=false;
					old_pass.setError("Enter Old Password");
					old_pass.requestFocus();
				}
				else if(newpass.length()==0)
				{
					 isdatavalid=false;
					 new_pass.setError("Enter New Password");
					 new_pass.requestFocus();
				}
				else if(retypepass.length()==0)
				{
					 isdatavalid=false;
					 retype_pass.setError("Re-type New Password");
					 retype_pass.requestFocus();
				}
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return isdatavalid;
	}


	/**
	 * Runs checkValidation, then starts AsyncUpdateProfile only when online and none is already
	 * running, so a second tap during a request does nothing.
	 */
	private void updateProfile() {
		
		try
		{
			boolean isValidData=checkValidation();
			if(isValidData)
			{
				if(CommonFunctions.isConnectedToInternet(getContext()))
				{
					if(objAsyncUpdateProfile==null)
					{
						objAsyncUpdateProfile=new AsyncUpdateProfile();
						objAsyncUpdateProfile.execute();
					} 
				}
				else
				{
					CommonFunctions.toastShort(getContext(), "No Internet Connection");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Needs a non-empty name, a country above 0 and a set birthdate, then rejects future or
	 * too-young dates. When the first group fails, it reports only the first missing item, in the
	 * order name, country, birthdate.
	 */
	private boolean checkValidation() {

		boolean isValidData=true;
		try
		{
			String username=edt_username.getText().toString().trim();
			String bdate=tv_birth_date.getText().toString().trim();
			
			if(username.length()>0 && country_id>0 && bdate.length()>0 && !bdate.equals("null") && !bdate.equals(null) && !bdate.equals("0000"))
			{
				// START : BIRTHDATE VALIDATION
				
				Calendar c = Calendar.getInstance();
		        // Today's date is read fresh on each call.
		        int currentY = c.get(Calendar.YEAR);
		        int currentM = c.get(Calendar.MONTH);
		        int currentD = c.get(Calendar.DAY_OF_MONTH);
		        
		        // The shown birthdate is dd-MM-yyyy.
		        String[] dt= tv_birth_date.getText().toString().trim().split("-");

		        // Index 2 is the year because of the day-month-year order.
		        int selected_y = Integer.parseInt(dt[2]);
		        int selected_m = Integer.parseInt(dt[1]);
		        int selected_d = Integer.parseInt(dt[0]);
				
		        // If the current year is Y, year Y+1 is in the future, and Y-2 gives a difference
		        // of 2 and fails the three-year minimum.
		        if(selected_y>currentY)
				{
					isValidData=false;
					CommonFunctions.toastShort(getContext(), "Birthdate cannot be future date");
				}
				else if((currentY-selected_y)<3)
				{
					isValidData=false;
					CommonFunctions.toastLong(getContext(), "You should be minimum 3 years old to play this game");
				}
				else if((selected_y==currentY) && (selected_m>currentM))
				{
					isValidData=false;	
					CommonFunctions.toastShort(getContext(), "Birthdate cannot be future date");   		            
		    	}
				else if((selected_y==currentY) && (selected_m==currentM) && (selected_d>currentD))
				{
					isValidData=false;
					CommonFunctions.toastShort(getContext(), "Birthdate cannot be future date");
				}			
				// END : BIRTHDATE VALIDATION
				
			}
			else 
			{
						isValidData=false;
				if(username.length()==0){
					
					edt_username.setError("Username cannot be empty");
					edt_username.requestFocus();
				}
				
				else if(country_id<=0){
					CommonFunctions.toastShort(getContext(), "Select your country");
				}
				
				else 
				{
					CommonFunctions.toastShort(getContext(), "Set your Birthdate");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return isValidData;
	}


	/**
	 * Builds a full-screen country picker from the local table. The adapter receives the dialog
	 * itself and the from tag; no item listener is set on the list here.
	 */
	private void showDialogCountryList() {
		try
		{	
			final Dialog countryDialog=new Dialog(getActivity());
			Window w=countryDialog.getWindow();
			countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			countryDialog.setContentView(R.layout.country_list_dialog);
			
			
			WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());
			
			lp.width=LayoutParams.MATCH_PARENT;
			lp.height=LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);
			
			Button btnBack=(Button) w.findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					countryDialog.dismiss();
					
				}
			});
			TextView txtTitle=(TextView) w.findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Select Country");
			txtTitle.setBackgroundResource(0);
			
			// The dialog layout's own update button is hidden on this screen.
			Button btn_update=(Button) w.findViewById(R.id.btn_countrylist_update);
			btn_update.setVisibility(Button.GONE);
			
			ListView lv_country_list=(ListView) w.findViewById(R.id.lv_countrylist);
			
			final AutoCompleteTextView ac_countryname=(AutoCompleteTextView) w.findViewById(R.id.ac_countrylist_search);
			ac_countryname.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v,int pos, long arg3) {

					// Closes the keyboard once a suggestion is picked.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		        
				}
			});
			
			
			ac_countryname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				try
				{
					// Filters only when the adapter has rows; every text change, including
					// clearing the text, reapplies the filter to the list.
					if(!adapterCountry.isEmpty() && (ac_countryname.getText().toString().trim().length()>=0))
					{
						adapterCountry.getFilter().filter(ac_countryname.getText().toString());
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			});
			ac_countryname.setThreshold(0);
			
			// Clears the old list before replacing it from the database, which also holds rows
			// just downloaded by AsyncGetCountryList.
			countrylist.clear();
			countrylist=objDB.getCountryList();
			
			adapterCountry=new CountryListAdapter(getContext(),R.layout.country_list_item,countrylist,countryDialog,from);
			lv_country_list.setAdapter(adapterCountry);
			
			countryDialog.setCancelable(true);
			countryDialog.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Opens a date picker on the stored birthdate or, if there is none, on today. An accepted pick
	 * changes only objUser and the shown text; the server and database get it only after a
	 * successful profile update.
	 */
	public void dialogBirthdate(){
        
		final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        if(objUser.getBirth_date()!=null && !objUser.getBirth_date().trim().contains("0000")  && !objUser.getBirth_date().trim().equals("null")  && !objUser.getBirth_date().trim().equals(null)  && objUser.getBirth_date().trim().length()!=0)
		{
			String[] dt=objUser.getBirth_date().split("-");
			mYear=Integer.parseInt(dt[0]);
			// Stored months run from 1 to 12 and the picker takes 0 to 11, so a stored month 5
			// opens on index 4.
			mMonth=Integer.parseInt(dt[1]) - 1;
			mDay=Integer.parseInt(dt[2]);
		}

        // date picker dialog
        DatePickerDialog dpd = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {

                            String day = String.valueOf(dayOfMonth);
                            if(day.length() == 1)
                            {
                            	day = "0"+day;
                            }
                            
                            // monthOfYear is 0-based, so index 2 becomes "03"; a day of 9 becomes
                            // "09" above.
                            String month = String.valueOf(monthOfYear+1);
                            if(month.length() == 1)
                            {
                            	month = "0"+month;
                            }
                            
                        Calendar c = Calendar.getInstance();
            	        int currentY = c.get(Calendar.YEAR);
            	        int currentM = c.get(Calendar.MONTH);
            	        int currentD = c.get(Calendar.DAY_OF_MONTH);

        		        int selected_y = year;
        		        int selected_m = monthOfYear+1;
        		        int selected_d = dayOfMonth;
        		        
            	        // A rejected pick only shows a toast, and the previous birthdate stays.
            	        if(selected_y>currentY)
        				{
            	        	CommonFunctions.toastShort(getContext(), "Birthdate cannot be future date");
        				}
        				else if((currentY-selected_y)<3)
        				{
        					CommonFunctions.toastLong(getContext(), "You should me minimum 3 years old to play this game");
        				}
        				else if((selected_y==currentY) && (selected_m>currentM))
        				{
        					CommonFunctions.toastShort(getContext(), "Birthdate cannot be future date");          				
        		    	}
        				else if((selected_y==currentY) && (selected_m==currentM) && (selected_d>currentD))
        				{
        					CommonFunctions.toastShort(getContext(), "Birthdate cannot be future date");      
        				}
        				else
        				{
                            // Stored as year-month-day for the server and shown as day-month-year.
                            // Picking index 2, day 9 of year y stores y-03-09 and shows 09-03-y.
                            objUser.setBirth_date(year + "-" + month + "-" + day);
                            Debugger.debugE(" DATE PICKER DIALOG : "+day+"-"+month+"-"+year);
                            tv_birth_date.setText(day + "-" + month + "-" + year);
        				}
                    }
                } , mYear, mMonth, mDay);
        dpd.show();	
	}

	/**
	 * Starts the crop screen for a square image. return-data asks for the cropped bitmap in the
	 * result extras under "data", which onActivityResult reads. The output size is 105 times the
	 * value from getDensityOfThisDevice.
	 */
	protected void openCropActivity() {
		
		try
		{
			Intent intent=new Intent(this,CropImage.class);
			
			// A path on external storage, in a folder named after the app; onActivityResult
			// deletes this temp.jpg afterwards.
			intent.putExtra("image-path", Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name)+"/temp.jpg");
			
			
			intent.putExtra("outputX", CommonFunctions.getDensityOfThisDevice(getContext())*105);
			intent.putExtra("outputY", CommonFunctions.getDensityOfThisDevice(getContext())*105);
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY",2);
			intent.putExtra("return-data",true);
			intent.putExtra("scale", true);
			startActivityForResult(intent, CROP_IMAGE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// Other request codes are ignored. A result with no extras leaves the current photo and
		// image_str unchanged.
		if(requestCode==CROP_IMAGE)
		{
			try
			{
				Bundle extras = data.getExtras();
				if (extras != null) {
						
					 bmp = (Bitmap) extras.getParcelable("data");
					 ByteArrayOutputStream stream = new ByteArrayOutputStream();
		             
					 ImageLoaderForUserProfile imgLoader=new ImageLoaderForUserProfile(getContext(), 105, 105);
					 // Resized to the same density-scaled size requested from the crop screen
					 // before encoding.
					 bmp = imgLoader.getResizedBitmap(bmp, CommonFunctions.getDensityOfThisDevice(getContext())*105,  CommonFunctions.getDensityOfThisDevice(getContext())*105);
					
					 // JPEG at quality 100, Base64 without padding, is the form AsyncUpdateProfile
					 // posts as photo.
					 bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					 image_str=Base64.encodeToString(stream.toByteArray(),Base64.NO_PADDING);
					 
					 FileOutputStream mFileOutStream = new FileOutputStream(Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name)+"/temp.jpg");
					 // Rounded for display only, after encoding, so the uploaded image keeps
					 // square corners.
					 bmp=ImageLoaderForUserProfile.getRoundedCornerBitmap(bmp);
					 mFileOutStream.flush();
					 mFileOutStream.close();
					 img_profile.setImageBitmap(bmp);	
					 
					 // Stops the next setValues from reloading the server picture over this one.
					 isProfileUpdated=true;
					 // Removes the crop screen's temp.jpg if it is still there.
					 File tempFile=new File(Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name)+"/temp.jpg"); 
					 if(tempFile.exists())
					 tempFile.delete();
				}	
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Clears the OTP preference whenever this screen is destroyed.
		new AppPreferences(getContext()).setOTP("");
		// The view drops the bitmap before it is recycled, so it never draws a recycled bitmap.
		if(img_profile!=null)
		img_profile.setImageBitmap(null);
		if(bmp!=null)
		bmp.recycle();
		
		
	}

	
	private void closeActivity(){
		finish();
	}
	/**
	 * Returns the activity so that anonymous listeners and tasks, whose own this is not a Context,
	 * can get one.
	 */
	private Context getContext() {
	
		return this;
	}
	private Activity getActivity() {
	
		return this;
	}
	
	
	/**
	 * Downloads the country list, adds it to countrylist and the local table, then opens the
	 * picker. doInBackground returns the server message for response code 0 and null otherwise.
	 * onPostExecute then tells a failed request (json null) apart from a server message and from
	 * success.
	 */
	private class AsyncGetCountryList extends AsyncTask<String, String, String> {

		JSONObject json=null;
		ProgressDialog pDialog=null;	

		private AnimationDrawable anim;
	
		
		@Override
		 	protected void onPreExecute() {
		 	    super.onPreExecute();

					// A progress dialog that cannot be cancelled; its content is replaced with the
					// animated custom view right after show.
					pDialog=new ProgressDialog(getActivity());
				 	LayoutInflater mInflater = (LayoutInflater)UserProfileEditActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 	LinearLayout v = (LinearLayout)mInflater.inflate(R.layout.custom_progress, null);
				 	try
				 	{
				 	ImageView image=(ImageView) v.findViewById(R.id.image);
				 	image.setBackgroundResource(R.anim.custom_progress);
				 	anim= (AnimationDrawable) image.getBackground();
				 	anim.setOneShot(false);
				 	anim.start();
				 	}
				 	catch(Exception e)
				 	{
				 		e.printStackTrace();
				 	}

					pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);
					pDialog.show();
					// setContentView comes after show, replacing the default progress layout that
					// show builds.
					pDialog.setContentView(v);
					
			}

		 @Override
		 protected String doInBackground(String... param) {

		        try {

		        	String url= getString(R.string.connection)+getString(R.string.service_get_country_list);
		        	
		        	// This request sends no parameters.
		        	List<NameValuePair> params = new ArrayList<NameValuePair>();

		    		
		        	
		    		json=new JSONParser().makeHttpRequestReturnJsonObject(url, "POST", params);

					if(json!=null)
					{
					    try
					    {
				            // Code 1 carries the rows under data, and each row needs country_id
				            // and country_name. A missing key jumps to the catch before
				            // insertCountryList, so nothing is stored.
				            if (json.getString("response_code").equals("1")) 
				            {
									 
					        	JSONArray jarray=json.getJSONArray("data");
					    		
					        	for(int i=0;i<jarray.length();i++)
					    		{
					        		Country objCountry=new Country();
					        		JSONObject jObj=jarray.getJSONObject(i);
					        		objCountry.setCountry_id(jObj.getInt("country_id"));
					        		objCountry.setCountry_name(jObj.getString("country_name"));
					        		countrylist.add(objCountry);
					    		}
					        	objDB.insertCountryList(countrylist);
									
				            } 
					        else if(json.getString("response_code").equals("0"))
					        {
					        	return  json.getString("message");
					        }
					    } catch(Exception jee) {
					        	jee.printStackTrace();
					    }
					}
			
		        
			    } catch (Exception e) {
			        	e.printStackTrace();
			    }

				return null;
		 }


		 @Override
		 protected void onPostExecute(String status) {
			 try
			 {
			 if( json == null )
			 {
				 CommonFunctions.toastLong(getActivity(), "Problem in connecting to Internet. Please Try Again Later...");
			 }
			 else if(status!=null)
		     {
				 CommonFunctions.toastLong(getActivity(), status);
		     }
		     else
		     {
		    	 // Reached on code 1 and on any code other than 0; the dialog reloads from the
		    	 // table that was just filled.
		    	 showDialogCountryList();
		     }
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
			 }
			 
			 anim.stop();
			 pDialog.dismiss();
			 // Clearing the field lets a later flag tap start a new download.
			 objAsyncGetCountryList=null;
		 }
	}

	/**
	 * Posts user_id and newpwd and keeps the plain new password in pwd. On success it stores the
	 * md51 form locally, so the old-password check in CheckValidationsChangePassword matches next
	 * time.
	 */
	private class AsyncChangePassword extends AsyncTask<String, String, String> {

		JSONObject json=null;
		ProgressDialog pDialog=null;	

		private AnimationDrawable anim;
		String pwd="";
		
		@Override
		 	protected void onPreExecute() {
		 	    super.onPreExecute();

		 		pDialog=new ProgressDialog(getActivity());
		 		LayoutInflater mInflater = (LayoutInflater)UserProfileEditActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 		LinearLayout v = (LinearLayout)mInflater.inflate(R.layout.custom_progress, null);
		 		 try
		 		 {
		 		 ImageView image=(ImageView) v.findViewById(R.id.image);
		 		 image.setBackgroundResource(R.anim.custom_progress);
		 		 anim= (AnimationDrawable) image.getBackground();
		 		 anim.setOneShot(false);
		 		 anim.start();
		 		 }
		 		 catch(Exception e)
		 		 {
		 			 e.printStackTrace();
		 		 }

				    pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);
					pDialog.show();
					pDialog.setContentView(v);
					
			}

		 @Override
		 protected String doInBackground(String... param) {

		        try
				{
		        		String url= getString(R.string.connection)+getString(R.string.service_change_password);
		        	
					    List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("user_id", param[0]));
						params.add(new BasicNameValuePair("newpwd",param[1]));
						pwd=param[1];
					
						
						json=new JSONParser().makeHttpRequestReturnJsonObject(url, "POST", params);
			    } catch (Exception e) {
			        	e.printStackTrace();
			    }

				return null;
		 }


		 @Override
		 protected void onPostExecute(String status) {
			 try
			 {
			 if( json != null )
			 {
				    try
				    {
				    	 if (json.getString("response_code").equals("1")) {
				    		
				    		  // The hash written here is what the next password change compares
				    		  // against.
				    		  objDB.updateUserPassword(objUser.getUser_id(),CommonFunctions.md51(pwd));	  
				    		  
				    		  // The message depends on whether this was a first set, and is chosen
				    		  // before the flag is switched on below.
				    		  if(!isPasswordSet)
				    			  CommonFunctions.showCustomAlertForSuccess(getActivity(),"Congratulations! Password Set Successfully. Now you can access your account with 'Quizi Login' also..!",false,false);
				    		  else
				    			  CommonFunctions.showCustomAlertForSuccess(getActivity(), "Password Updated Successfully!", false, false);
				    		  isPasswordSet=true;
				    		  tv_changepassword.setText("Change Password");
				         }
				    	 else if(json.getString("response_code").equals("0"))
				         {
					    	CommonFunctions.toastLong(getActivity(), "Ooops !! There was a problem while updating your password. Please try again later"); 
					     }
				         
				     }
				    catch(Exception jee)
				    {
					    	 
					    	 jee.printStackTrace();
					 
					}
			 	}
			 	 else
			 	 {
			 		CommonFunctions.toastLong(getActivity(), "Problem in connecting to Internet. Please Try Again Later...");   
				 }
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
			 }
		
			 anim.stop();
			 pDialog.dismiss();
			 // Clearing the field lets the password dialog start another request.
			 objAsyncChangePassword=null;
			
	 }
	}
	
	/**
	 * Posts the edited profile and, on success, copies the same values into the local user row.
	 */
	private class AsyncUpdateProfile extends AsyncTask<String, String, String> {

		JSONObject json=null;
		ProgressDialog pDialog=null;	

		private AnimationDrawable anim;
		
		
		@Override
		 	protected void onPreExecute() {
		 	    super.onPreExecute();

					pDialog=new ProgressDialog(getActivity());
				 	LayoutInflater mInflater = (LayoutInflater)UserProfileEditActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 	LinearLayout v = (LinearLayout)mInflater.inflate(R.layout.custom_progress, null);
				 	try
				 	{
				 	ImageView image=(ImageView) v.findViewById(R.id.image);
				 	image.setBackgroundResource(R.anim.custom_progress);
				 	anim= (AnimationDrawable) image.getBackground();
				 	anim.setOneShot(false);
				 	anim.start();
				 	}
				 	catch(Exception e)
				 	{
				 		e.printStackTrace();
				 	}

				    pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);
					pDialog.show();
					pDialog.setContentView(v);
					
			}

		 @Override
		 protected String doInBackground(String... param) {

		        try 
				{
		        	String url= getString(R.string.connection)+getString(R.string.service_update_user_profile);
		        	
		        	
		        	List<NameValuePair> params = new ArrayList<NameValuePair>();
		        	
		        	params.add(new BasicNameValuePair("user_id", objDB.getUserDetail().getUser_id()));
					params.add(new BasicNameValuePair("country_id", String.valueOf(country_id)));
					// The payout email is sent from the view even when it is hidden, as whatever
					// text setValues put there.
					params.add(new BasicNameValuePair("paypal_email", edt_paypal.getText().toString().trim()));
					params.add(new BasicNameValuePair("display_name", edt_username.getText().toString().trim()));
					// The birthdate comes from objUser in year-month-day form, not from the shown
					// day-month-year text.
					params.add(new BasicNameValuePair("birthdate", objUser.getBirth_date()));
				    params.add(new BasicNameValuePair("is_change_password", "0"));
				    // The photo fields depend on whether a crop filled image_str during this
				    // visit.
				    if(image_str.length()==0)
					{
						params.add(new BasicNameValuePair("is_edit_photo", "0"));
						params.add(new BasicNameValuePair("photo", ""));
					}
					else
					{
						params.add(new BasicNameValuePair("is_edit_photo", "1"));
						params.add(new BasicNameValuePair("photo", image_str));
					}
					params.add(new BasicNameValuePair("device_type","android"));
				  
					
				    json=new JSONParser().makeHttpRequestReturnJsonObject(url, "POST", params);
					
			    }
				catch (Exception e) {
			        	e.printStackTrace();
			    }

				return null;
		 }


		 @Override
		 protected void onPostExecute(String status) {
			 try
			 {
			 if( json != null )
			 {
				    try
				    {
				    	 if (json.getString("response_code").equals("1")) {
				        	
				        	 	is_profile_edited=true;
				        	 	// The server returns photo_name when it stored a new picture; only
				        	 	// then is the local picture name changed.
				        	 	if(json.has("photo_name"))
				        	 	{
				        	 		String profile_pic=json.getString("photo_name");	
				   	    		  	objDB.updateUserProfilePic(objDB.getUserDetail().getUser_id(),profile_pic);
				        	 	}
				        	 	Debugger.debugE("UPDATE IN LOCAL : "+objUser.getBirth_date());
			        	 		// The local row gets the same values that were just sent, so the
			        	 		// next setValues shows them.
			        	 		objDB.updateUserDetail(objDB.getUserDetail().getUser_id(), edt_username.getText().toString().trim(), edt_paypal.getText().toString().trim(),objUser.getBirth_date(), String.valueOf(country_id));
			        	 		CommonFunctions.showCustomAlertForSuccess(getActivity(), json.getString("message"), true, false);
							    	 
				         } 
				    	 else if(json.getString("response_code").equals("0"))
				         {
				        	 CommonFunctions.showCustomAlertForSuccess(getActivity(), json.getString("message"), false, false);
				         }
				         
				     } 
				    catch(Exception jee) {
					    	 
					    	 jee.printStackTrace();
					 }
			 }
			 else
			 {
			 	CommonFunctions.toastLong(getActivity(), "Problem in connecting to Internet. Please Try Again Later...");
			 }
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
			 }
			 
			 anim.stop();
			 pDialog.dismiss();
			 // Clearing the field lets the update button start another request.
			 objAsyncUpdateProfile=null;
		 }
	}
	

}
