/*
 * Lists the quizzes created by the logged-in user. On start it fills the ListView from the local
 * database. If online, it then runs one AsyncUserProfileAndGetQuizList, which fetches the profile
 * and quiz list for the stored user id, writes both to the database, and rebuilds the list from
 * the database again. The adapter therefore only ever reads from the database, and network results
 * reach the screen only after they are stored. The other controls close the screen or open
 * MySubCategory.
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
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.quizi.adapter.MyQuizListAdapter;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.QuizUserCreated;
import com.raltafen.quizi.objects.UserDetails;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyQuiz extends Activity
{
    private Button btnBack;
    
    private MyQuizListAdapter adapterQuizList;
    /**
     * Written both on the UI thread and by the background task, which replaces it with the parsed
     * items before storing them.
     */
    private ArrayList<QuizUserCreated> quizlist = null;
	private Button btn_view_subcat;
	private TextView tv_live, tv_inreview, tv_rejected, tv_user_profile_no_quiz;
    /**
     * While this is non-null a fetch is in flight, so setViews starts no second one. onPostExecute
     * resets it.
     */
    private AsyncUserProfileAndGetQuizList objAsyncUserProfileAndGetQuizList= null;
    private Database_Helper objDB= null;
	private ListView lv_quiz_list;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_quiz_list);
       setViews();
	}
	
	// Setting Views
	private void setViews()
	{
		try
		{
			objDB = new Database_Helper(getContext());
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("My Quiz");
			txtTitle.setBackgroundResource(0);
			
			tv_live=(TextView)findViewById(R.id.tv_user_profile_approval_live);
			tv_live.setTypeface(CommonFunctions.getRockWell(this));
			tv_inreview=(TextView)findViewById(R.id.tv_user_profile_approval_inreview);
			tv_inreview.setTypeface(CommonFunctions.getRockWell(this));
			tv_rejected=(TextView)findViewById(R.id.tv_user_profile_approval_rejected);
			tv_rejected.setTypeface(CommonFunctions.getRockWell(this));
			
			tv_user_profile_no_quiz=(TextView)findViewById(R.id.tv_user_profile_no_quiz);
			tv_user_profile_no_quiz.setTypeface(CommonFunctions.getRockWell(this));
			
			objDB= new Database_Helper(getContext());
			btnBack=(Button)findViewById(R.id.btnBack);
			
			btnBack.setOnClickListener(new View.OnClickListener() {
				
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
			
			

			btn_view_subcat=(Button)findViewById(R.id.btn_user_profile_view_subcategory);
			btn_view_subcat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				  try
				  {
					Intent nextAct= new Intent(getContext(),MySubCategory.class);
					nextAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(nextAct);
				  }
				  catch(Exception e)
				  {
					 e.printStackTrace();
				  }
				}
			});
			
			lv_quiz_list=(ListView)findViewById(R.id.lv_userprofile_quizlist);
			quizlist= new ArrayList<QuizUserCreated>();
			// The empty list created above is replaced by whatever the database returns.
			quizlist = objDB.getUserCreatedQuizList();
			// Cached quizzes show at once, before any network result.
			setListViewAdapter();
			
			// When offline, the list is simply rebuilt from the local database.
			if (CommonFunctions.isConnectedToInternet(getContext())) 
			{
					// Fecth User Profile and Quiz List
					if (objAsyncUserProfileAndGetQuizList == null) 
				    {
						objAsyncUserProfileAndGetQuizList = new AsyncUserProfileAndGetQuizList();
						objAsyncUserProfileAndGetQuizList.execute();
					}
			} 
			else 
			{
				// No Internet Connection then get Quiz List from Local Database
				setListViewAdapter();
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	private void setListViewAdapter() 
	{
		try 
		{
				quizlist = objDB.getUserCreatedQuizList();
				// When the list is empty, only the "no quiz" text is shown and any adapter already
				// set is left as it is.
				if (quizlist.size() > 0) 
				{
					adapterQuizList = new MyQuizListAdapter(getContext(), quizlist);
					lv_quiz_list.setAdapter(adapterQuizList);
					// Passing null removes the separators between rows.
					lv_quiz_list.setDivider(null);
					tv_user_profile_no_quiz.setVisibility(View.GONE);
				} 
				else 
				{
					tv_user_profile_no_quiz.setVisibility(View.VISIBLE);
				}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * This Async is used to fetch User profile and QUIZ List for login user
	 * 
	 */
	private class AsyncUserProfileAndGetQuizList extends AsyncTask<String, String, String> 
	{
		/**
		 * Stays exactly as the request returned it. Any non-null response, even one whose parsing
		 * later throws, makes onPostExecute rebuild the list from the database.
		 */
		JSONObject json = null;
		ProgressDialog pDialog = null;

		private AnimationDrawable anim;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout v = (LinearLayout) inflater.inflate(R.layout.custom_progress,null);
			try
			{
				final ImageView image = (ImageView) v.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) image.getBackground();
				anim.setOneShot(false);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			anim.start();
			
			pDialog.setIndeterminate(false);
			// The user can't cancel the dialog; it closes only in onPostExecute.
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(v);
		}

		@Override
		protected String doInBackground(String... param) {

			try
			{
				// Get User Profile and Quiz List Url
				String url = getString(R.string.connection) + getString(R.string.service_get_user_profile);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// User id 
				params.add(new BasicNameValuePair("user_id", String.valueOf(objDB.getUserID())));
				
				JSONParser jsonParser = new JSONParser();
				json = jsonParser.makeHttpRequestReturnJsonObject(url, "POST", params);
				try
				{
					if (json != null) 
					{
						// A fresh list replaces the shared field before any item is parsed.
						quizlist = new ArrayList<QuizUserCreated>();
						String response_code = json.getString("response_code");
						if (response_code.equals("1")) 
						{
							// Getting User Profile and Updating in Local Database
							
							UserDetails objuserdetail= new UserDetails();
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
							// The profile is saved before the quiz array is read, so a parsing
							// failure later in the loop still keeps the updated profile.
							objDB.insertUserDetail(objuserdetail);
							
							JSONArray jarray = json.getJSONArray("quizlist");
							
							// If any item lacks a key, getInt or getString throws and the catch
							// below is reached before the insert. None of this response's items
							// are then saved.
							for(int i = 0; i < jarray.length(); i++)
							{
								QuizUserCreated objquiz= new QuizUserCreated();
								JSONObject jObj = jarray.getJSONObject(i);
								objquiz.setQuiz_name(jObj.getString("quiz_name"));
								objquiz.setQuiz_id(jObj.getInt("quiz_id"));
								objquiz.setAmount_earned(jObj.getDouble("quiz_amount_earned"));
								objquiz.setTotal_liked(jObj.getInt("total_likes"));
								objquiz.setTotal_disliked(jObj.getInt("total_dislikes"));
								objquiz.setTotal_played(jObj.getInt("total_played"));
								objquiz.setTotal_purchased(jObj.getInt("total_purchased"));
								objquiz.setIs_approved(jObj.getInt("is_approved"));
								// Rejected Reason 
								objquiz.setRejected_reason(jObj.getString("rejected_reason"));
								// An is_free value of 0 marks the quiz as free; any other value,
								// such as 1, marks it as not free.
								int is_Free=jObj.getInt("is_free");
								if (is_Free == 0) 
								{
									objquiz.setIs_quiz_free(true);
								} 
								else 
								{
									objquiz.setIs_quiz_free(false);
								}
								quizlist.add(objquiz);
							}
							// The whole list is written in one call, after every item has parsed.
							objDB.insertUserCreatedQuizList(quizlist);
						} 
						else if (response_code.equals("0")) 
						{
							// onPostExecute shows this server message instead of refreshing the
							// list.
							return json.getString("message");
						}
					}

				}
				catch (Exception jee) 
				{
					jee.printStackTrace();
				}

			}
			catch (Exception e) 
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
				// A null json gives the connection toast. A non-null status shows the server
				// message. Otherwise the list is rebuilt from the freshly stored data.
				if (json == null) 
				{
					CommonFunctions.toastLong(getActivity(),"Problem in connecting to Internet. Please Try Again Later...");
				} 
				else
				{
					if (status != null) 
					{
					   CommonFunctions.toastLong(getActivity(), status);
					} 
					else 
					{
						// Reads back from the database rather than using the parsed list directly.
						setListViewAdapter();
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// These steps run after the try block, so the guard is reset and the dialog closed on
			// every path.
			objAsyncUserProfileAndGetQuizList=null;
			anim.stop();
			pDialog.dismiss();
		}
	}

		// Close this Activity
		private void closeActivity()
		{
			this.finish();
		}

		/**
		 * Returns the activity itself, for use inside listeners and the task where "this" would
		 * mean the inner object.
		 */
		private Context getContext()
		{
		   return MyQuiz.this;
		}

		private Activity getActivity()
		{
			return MyQuiz.this;
		}

	
}
