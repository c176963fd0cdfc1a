/*
 * Shows the signed-in user's profile from the local database, then refreshes it from a remote
 * profile service. setViews wires up the buttons, fills the screen from cached data through
 * setListViewAdapter and setValues, and, when online, starts a single
 * AsyncUserProfileAndGetQuizList task. That task saves the returned user record and quiz list
 * through Database_Helper. Its onPostExecute then redraws from the database, so the screen is
 * always drawn from stored data. onResume redraws the values when the edit screen has set its
 * static changed flag. quizlist, objDB and total_Amount_earned are shared by the UI thread and the
 * task.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.lazyloading.ImageLoaderForUserProfile;
import com.raltafen.quizi.objects.QuizUserCreated;
import com.raltafen.quizi.objects.UserDetails;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileActivity extends Activity
{
	private Button btnBack,btnEditProfile,btn_withdraw_money;
	private ImageView img_user_profile;
	private TextView tv_username,tv_user_expertise,tv_total_amount_earned,tv_total_Score,tv_paypal_Ac;
	private LinearLayout lila_addquiz;
	/**
	 * Parsed from the stored earnings string in setValues, but only for users whose type is not
	 * "A". It is passed as the "withdraw_amt" extra. If the type is "A" or parsing throws, it
	 * keeps its previous value, starting at 0.
	 */
	private double total_Amount_earned = 0;
	/**
	 * Read in both onPreExecute and onPostExecute, so it must not change while a task runs.
	 * Otherwise the dialog could be shown and never dismissed, or dismissed without ever being
	 * shown.
	 */
	private boolean is_show_pdialog;
	/**
	 * Holds the user-created quizzes. setListViewAdapter replaces it with the database copy, and
	 * doInBackground clears and refills whichever list it points to at that moment before saving
	 * it.
	 */
	private ArrayList<QuizUserCreated> quizlist = null;
	private AsyncUserProfileAndGetQuizList objAsyncUserProfileAndGetQuizList = null;
	private Database_Helper objDB = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_activity);
		setViews();
	}

	private void setViews()
	{
		try
		{
			TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("My Profile");
			txtTitle.setBackgroundResource(0);

			// Created before anything else in setViews because the PayPal check,
			// setListViewAdapter, setValues and the task all read through it.
			objDB = new Database_Helper(getContext());

			lila_addquiz = (LinearLayout)findViewById(R.id.lila_userprofile_addquiz);
			lila_addquiz.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					try
					{
						Intent nextAct = new Intent(getContext(), AddQuizActivity.class);
						nextAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(nextAct);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			
			ImageView img_user_profile_paypal = (ImageView)findViewById(R.id.img_user_profile_paypal);
			tv_paypal_Ac = (TextView)findViewById(R.id.tv_user_profile_paypal);
			tv_paypal_Ac.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			// User type "A" hides the PayPal row, and setValues also hides withdrawal and shows
			// "Restricted" for this type. The row uses INVISIBLE rather than GONE, so its layout
			// space is kept.
			if(objDB.getUserDetail().getUser_type().equalsIgnoreCase("A"))
			{
				tv_paypal_Ac.setVisibility(View.INVISIBLE);
				img_user_profile_paypal.setVisibility(View.INVISIBLE);
			}
			btnBack	= (Button)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						closeActivity();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			btn_withdraw_money = (Button)findViewById(R.id.btn_user_profile_withdrawmoney);
			btn_withdraw_money.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btn_withdraw_money.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						if(CommonFunctions.isConnectedToInternet(getContext()))
							startActivity(new Intent(getContext(),WithdrawMoneyActivity.class).putExtra("withdraw_amt", total_Amount_earned));
						else	
							CommonFunctions.toastShort(getContext(),"No Internet Connection");
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// The layout's refresh button is reused as the edit-profile button by giving it a
			// settings background and making it visible.
			btnEditProfile = (Button)findViewById(R.id.btnRefresh);
			btnEditProfile.setVisibility(View.VISIBLE);
			btnEditProfile.setBackgroundResource(R.drawable.icon_settings);
			btnEditProfile.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					try
					{
						Intent nextAct = new Intent(getContext(), UserProfileEditActivity.class);
						nextAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(nextAct);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			
			tv_username = (TextView)findViewById(R.id.tv_user_profile_username);
			tv_username.setTypeface(CommonFunctions.getChunkFive(getContext()));
			
			tv_user_expertise = (TextView)findViewById(R.id.tv_user_profile_user_expertise);
			tv_user_expertise.setTypeface(CommonFunctions.getChunkFive(getContext()));

			tv_total_amount_earned = (TextView)findViewById(R.id.tv_user_profile_amount_earned);
			tv_total_amount_earned.setTypeface(CommonFunctions.getChunkFive(getContext()));

			tv_total_Score = (TextView)findViewById(R.id.tv_user_profile_totalscore);
			tv_total_Score.setTypeface(CommonFunctions.getChunkFive(getContext()));

			TextView tv_lbl_amount_earned = (TextView)findViewById(R.id.tv_userprofile_lbl_amount_earned);
			tv_lbl_amount_earned.setTypeface(CommonFunctions.getRockWell(getContext()));

			quizlist = new ArrayList<QuizUserCreated>();
			quizlist = objDB.getUserCreatedQuizList();

			// Draws the cached data first, so the screen is filled even when offline or before the
			// request returns.
			setListViewAdapter();

			if(CommonFunctions.isConnectedToInternet(getContext()))
			{
				is_show_pdialog = false;
				// Only one refresh task runs at a time; onPostExecute clears this field when it
				// finishes.
				if(objAsyncUserProfileAndGetQuizList == null)
				{
					objAsyncUserProfileAndGetQuizList = new AsyncUserProfileAndGetQuizList();
					objAsyncUserProfileAndGetQuizList.execute();
				}
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the quiz list from the database and shows the withdraw button only when the user has
	 * created at least one quiz, then redraws the profile text. Called at startup and again after
	 * a successful refresh.
	 */
	private void setListViewAdapter()
	{
		try
		{
			quizlist = objDB.getUserCreatedQuizList();
			if(quizlist.size()>0)
				btn_withdraw_money.setVisibility(View.VISIBLE);
			else
				btn_withdraw_money.setVisibility(View.GONE);

			// Must run after the visibility choice above, because setValues hides the withdraw
			// button again for type "A" users, overriding the quiz-count rule.
			setValues();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setValues()
	{
		try
		{
			UserDetails objUserDetail = objDB.getUserDetail();
			
			String profile_pic = "";
			if(objUserDetail.getProfilepic().startsWith("https://"))
				profile_pic = objUserDetail.getProfilepic();
			else
				profile_pic = getString(R.string.connection_user_profile_url)+objUserDetail.getProfilepic();
			
			Debugger.debugE("Profile : "+profile_pic);
			
			img_user_profile 		= (ImageView)findViewById(R.id.img_user_profile_userphoto);
			
			int height = 105;
			int width = 105;
			
			final ImageLoaderForUserProfile imgloader = new ImageLoaderForUserProfile(getContext(), height, width);
			imgloader.DisplayImage(profile_pic, img_user_profile, getResources());

			tv_username.setText(objUserDetail.getDisplay_name());
			
			if(objDB.getUserDetail().getUser_type().equalsIgnoreCase("A"))
			{
				tv_total_amount_earned.setText("Restricted");
				btn_withdraw_money.setVisibility(View.GONE);
			}
			else
			{
				tv_total_amount_earned.setText("$ "+objUserDetail.getTotal_amount_earned());
				// A non-numeric stored value throws here. The catch below then skips setting the
				// score, the expertise and the PayPal text, while the amount text is already
				// shown.
				total_Amount_earned = Double.parseDouble(objUserDetail.getTotal_amount_earned());
			}
			tv_total_Score.setText(objUserDetail.getTotal_score()+" QP");

			String expertise = CommonFunctions.getUserExpertise(objUserDetail.getTotal_score());

			tv_user_expertise.setText(expertise);
			
			// An account is shown only if it is non-null, not the literal text "null", and not
			// empty. Otherwise a fixed placeholder message is shown.
			if(objUserDetail.getPaypal_account()!=null && !objUserDetail.getPaypal_account().equals("null") && objUserDetail.getPaypal_account().length()!=0)
			{
				tv_paypal_Ac.setText(objUserDetail.getPaypal_account());
			}
			else
			{
				tv_paypal_Ac.setText("No Paypal Email Address provided");
			}	
		}	
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void closeActivity()
	{
		finish();
	}

	private class AsyncUserProfileAndGetQuizList extends AsyncTask<String, String, String>
	{
		JSONObject json = null;
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			pDialog = new ProgressDialog(getActivity());
			LinearLayout v =  (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
			
			try
			{
				ImageView image = (ImageView) v.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable)image.getBackground();
				anim.setOneShot(false);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// The animation and dialog start only when is_show_pdialog is true; otherwise the
			// refresh runs silently behind the cached screen.
			if(is_show_pdialog)
			{
				anim.start();
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				pDialog.setContentView(v);
			}
		}

		@Override
		protected String doInBackground(String... param)
		{
			try
			{
				String url 	= getString(R.string.connection)+getString(R.string.service_get_user_profile);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// The request identifies the user only by the id stored in the local database.
				params.add(new BasicNameValuePair("user_id",String.valueOf(objDB.getUserID())));

				JSONParser jsonParser = new JSONParser();
				json = jsonParser.makeHttpRequestReturnJsonObject(url, "POST", params);

				try
				{
					if(json!=null)
					{
						// The list is cleared before the response code is checked, so on code "0"
						// or an unknown code the in-memory list is empty. The database still holds
						// the old quizzes, and setListViewAdapter reloads from there.
						quizlist.clear();
						
						if(json.getString("response_code").equals("1"))
						{
							UserDetails objuserdetail = new UserDetails();
							objuserdetail.setUser_id(json.getString("user_id"));
							objuserdetail.setDisplay_name(json.getString("display_name"));
							objuserdetail.setEmail_id(json.getString("email_id"));
							objuserdetail.setBirth_date(json.getString("birthdate"));
							objuserdetail.setFname(json.getString("fname"));
							objuserdetail.setLname(json.getString("lname"));
							objuserdetail.setGender(json.getString("gender"));
							objuserdetail.setPassword(json.getString("password"));
							objuserdetail.setProfilepic(json.getString("profile_pic"));
							objuserdetail.setCountry_id(json.getString("country_id"));
							objuserdetail.setTotal_score(json.getString("total_score"));
							objuserdetail.setRegistered_from(json.getString("register_from"));
							objuserdetail.setPaypal_account(json.getString("paypal_account"));
							objuserdetail.setTotal_amount_earned(json.getString("total_amount_earned"));
							objuserdetail.setTotal_quiz_played(json.getString("total_quiz_played"));
							objuserdetail.setUser_type(json.getString("user_type"));

							// The user record is saved before the quiz array is parsed. If a quiz
							// entry throws, the new profile is kept, the quiz list is not saved,
							// and status stays null, so onPostExecute still redraws from the
							// database.
							objDB.insertUserDetail(objuserdetail);

							JSONArray jarray = json.getJSONArray("quizlist");

							for(int i =0; i<jarray.length();i++)
							{
								QuizUserCreated objquiz = new QuizUserCreated();
								JSONObject jObj = jarray.getJSONObject(i);
								objquiz.setQuiz_name(jObj.getString("quiz_name"));
								objquiz.setQuiz_id(jObj.getInt("quiz_id"));
								objquiz.setAmount_earned(jObj.getDouble("quiz_amount_earned"));
								objquiz.setTotal_liked(jObj.getInt("total_likes"));
								objquiz.setTotal_disliked(jObj.getInt("total_dislikes"));
								objquiz.setTotal_played(jObj.getInt("total_played"));
								objquiz.setTotal_purchased(jObj.getInt("total_purchased"));
								objquiz.setIs_approved(jObj.getInt("is_approved"));
								objquiz.setRejected_reason(jObj.getString("rejected_reason"));

								// An is_free value of 0 marks the quiz as free; any other value
								// marks it as not free.
								int is_Free = jObj.getInt("is_free");
								if(is_Free==0)
									objquiz.setIs_quiz_free(true);
								else
									objquiz.setIs_quiz_free(false);

								quizlist.add(objquiz);
							}
							// The whole list is saved in one call, and only after every entry has
							// parsed.
							objDB.insertUserCreatedQuizList(quizlist);
						}
						else if(json.getString("response_code").equals("0"))
						{
							// Returning the server message makes onPostExecute show it as a toast
							// instead of redrawing.
							return json.getString("message");
						}
					}
				}
				catch(Exception jee)
				{
					jee.printStackTrace();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String status)
		{
			try
			{
				// A null json means no usable response. A non-null status carries the code "0"
				// message. Every other case, including codes other than "0" and "1", falls through
				// to a redraw from the database.
				if(json==null)
				{
					CommonFunctions.toastLong(getActivity(),"Problem in connecting to Internet. Please Try Again Later...");
				}
				else if(status!=null)
				{
					CommonFunctions.toastLong(getActivity(),status);				
				}
				else
				{
					setListViewAdapter();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			objAsyncUserProfileAndGetQuizList = null;
			if(is_show_pdialog)
			{
				// These are stopped only under the same flag that started them, so a dialog that
				// was never shown is not dismissed.
				anim.stop();
				pDialog.dismiss();
			}
		}
	}

	private Context getContext()
	{
		return this;
	}

	private Activity getActivity()
	{
		return this;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// A static flag set by the edit screen. It is cleared before redrawing so one edit causes
		// one redraw. Only setValues runs here, reading the already updated local record, and no
		// network request is made.
		if(UserProfileEditActivity.is_profile_edited)
		{
			UserProfileEditActivity.is_profile_edited = false;
			setValues();
		}
	}
}
