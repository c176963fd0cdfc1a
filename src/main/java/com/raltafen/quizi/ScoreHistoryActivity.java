/*
 * Shows the user's total score, expertise label, quiz count and a numbered list of played quizzes,
 * each with up to seven bulb icons. onCreate opens the local database and calls setViews. setViews
 * fills the header from the stored user row, then starts a background fetch when online or draws
 * the list straight away when offline. The fetch task posts to the score service and, on success,
 * overwrites total_Score and total_played, updates the user row and replaces the stored
 * played-quiz table. Its onPostExecute clears the task field and calls setValues, which rereads
 * the list from the database before drawing, so the rows shown come from storage rather than
 * directly from the response.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.raltafen.quizi.database.DataBase;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.ScoreDetail;
import com.raltafen.quizi.objects.UserDetails;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreHistoryActivity extends Activity{	
	CustomScrollView scollTimeline;
	LinearLayout layoutScore;
	TextView tv_score_lbl_quizplayed;
	TextView txtScoreNotFound,tv_total_Score,tv_score_Expertise,tv_total_played;
	Button btnBack;
	private Database_Helper objDB = null;
	private LinkedList<ScoreDetail> total_playedQuizList;
	/**
	 * Non-null only while a fetch is pending: setViews starts a task only when this is null, and
	 * onPostExecute sets it back to null.
	 */
	private AsyncGetTotalPlayedQuizList objAsyncGetTotalPlayedQuizList = null;
	/**
	 * Header values: filled from the user row in setViews and overwritten by a successful fetch
	 * before setValues shows them.
	 */
	private String total_Score = "";
	private String total_played = "";
	/**
	 * The database user id as text, passed when the fetched totals are written back to the user
	 * row.
	 */
	private String userID=null;
	UserDetails objUser=null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_history_activity);
		try 
		{
			// Any failure here is only printed, leaving the inflated layout with unfilled views.
			objDB = new Database_Helper( getContext() );
			userID = String.valueOf(objDB.getUserID());
			setViews();
		} 
		catch (Exception e) {e.printStackTrace();}
	}
	private void setViews()
	{
		try 
		{
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Score");
			txtTitle.setBackgroundResource(0);
			total_playedQuizList = new LinkedList<ScoreDetail>() ;
			
			tv_total_Score = (TextView)findViewById(R.id.tv_score_totalscore);
			tv_total_Score.setTypeface(CommonFunctions.getChunkFive(getContext()));
			
			tv_score_Expertise = (TextView)findViewById(R.id.tv_score_expertise);
			tv_score_Expertise.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			
			tv_total_played = (TextView)findViewById(R.id.tv_score_quizplayed);
			tv_total_played.setTypeface(CommonFunctions.getRockWell(getContext()));

			tv_score_lbl_quizplayed = (TextView)findViewById(R.id.tv_score_lbl_quizplayed);
			tv_score_lbl_quizplayed.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			
			layoutScore = (LinearLayout)findViewById(R.id.layoutScore);
			txtScoreNotFound = (TextView)findViewById(R.id.txtNotFound);
			btnBack = (Button)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					closeActivity();
				}
			});
			
			// The header is filled from the stored user row before any network call, so values
			// show while a fetch runs.
			objUser = objDB.getUserDetail();
			total_Score = objUser.getTotal_score();
			total_played = objUser.getTotal_quiz_played();
			
			tv_total_Score.setText(total_Score+" QP");
			tv_score_Expertise.setText(CommonFunctions.getUserExpertise(objUser.getTotal_score()));
			// A missing count, or one containing the text "null", is skipped and the layout's
			// default text stays.
			if((objUser.getTotal_quiz_played() !=null) && (!objUser.getTotal_quiz_played().contains("null")))
			{
				tv_total_played.setText(objUser.getTotal_quiz_played());
			}
			// The background task later clears and refills this same list object from its worker
			// thread.
			total_playedQuizList = objDB.getTotalPlayedQuizList();
			
			// When online, setValues runs later from onPostExecute; when offline it runs now on
			// stored data.
			if (CommonFunctions.isConnectedToInternet(getContext()))
			{
					if(objAsyncGetTotalPlayedQuizList == null)
					{
						objAsyncGetTotalPlayedQuizList = new AsyncGetTotalPlayedQuizList();
						objAsyncGetTotalPlayedQuizList.execute();
					}
			}
			else
			{
				setValues();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setValues()
	{
		try 
		{
			// The same filter as in setViews: a count containing "null" is not shown.
			if((total_played != null) && (!total_played.contains("null")))
				tv_total_played.setText(total_played);
			String score = total_Score;
			tv_total_Score.setText(score+" QP");
			tv_score_Expertise.setText(CommonFunctions.getUserExpertise(score));
			// The size is logged before and after the reload; after a fetch the parsed list is
			// replaced here by the stored copy.
			Debugger.debugE("Size : "+ total_playedQuizList.size());
			total_playedQuizList = objDB.getTotalPlayedQuizList();
			Debugger.debugE("Size : "+ total_playedQuizList.size());

		} 
		catch (Exception e){ e.printStackTrace();}
		
		try 
		{
			int i;
			// Cleared first so repeated calls do not stack duplicate rows.
			layoutScore.removeAllViews();
			// A null or empty list shows only the not-found text.
			if (total_playedQuizList == null || total_playedQuizList.size() <= 0) 
			{
				txtScoreNotFound.setVisibility(View.VISIBLE);
			}
			else
			{
				txtScoreNotFound.setVisibility(View.GONE);
				for (i = 0; i < total_playedQuizList.size(); i++)
				{
					try 
					{
						final int position = i;
						LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						LinearLayout convertView = (LinearLayout)inflater.inflate(R.layout.score_history_list_item, null);
						
						LinearLayout layoutMain = (LinearLayout)convertView.findViewById(R.id.layoutMain);
						// Rows alternate colours: row 0 light green, row 1 dark green, row 2 light
						// again.
						if (position % 2 == 0) 
							layoutMain.setBackgroundColor(getResources().getColor(R.color.bottle_green_light));
						else
							layoutMain.setBackgroundColor(getResources().getColor(R.color.bottle_green));
				
						TextView tv_quizname = (TextView)convertView.findViewById(R.id.tv_score_quizname);
						tv_quizname.setTypeface(CommonFunctions.getRockWellBold(getContext()));
						
						TextView tv_score_outof = (TextView)convertView.findViewById(R.id.tv_score_outof);
						tv_score_outof.setTypeface(CommonFunctions.getRockWell(getContext()));
	
						final ImageView img1 =(ImageView)convertView.findViewById(R.id.score_img1);
					    final ImageView img2 =(ImageView)convertView.findViewById(R.id.score_img2);
					    final ImageView img3 =(ImageView)convertView.findViewById(R.id.score_img3);
					    final ImageView img4 =(ImageView)convertView.findViewById(R.id.score_img4);
					    final ImageView img5 =(ImageView)convertView.findViewById(R.id.score_img5);
					    final ImageView img6 =(ImageView)convertView.findViewById(R.id.score_img6);
					    final ImageView img7 =(ImageView)convertView.findViewById(R.id.score_img7);
								
					    // Numbering uses the list index, so a row that fails below still uses up
					    // its number.
					    tv_quizname.setText((i+1)+". "+total_playedQuizList.get(position).getQuiz_name());
					    // parseInt throws on non-numeric text; the per-row catch then skips this
					    // row, because addView is only reached after all parsing succeeds.
					    int totalplayed_que=Integer.parseInt(total_playedQuizList.get(position).getTotal_played_question());
					    int totalcorrect_que=Integer.parseInt(total_playedQuizList.get(position).getTotal_correct_answer());
					    tv_score_outof.setText("("+totalcorrect_que+"/"+totalplayed_que+")");
					   
					    // With six questions the seventh bulb is hidden; other counts keep all
					    // seven.
					    if(totalplayed_que == 6 )
					    	img7.setVisibility(View.GONE);
					    
					    // Bulb k is lit when at least k answers are correct: 4 of 6 lights bulbs 1
					    // to 4, leaves 5 and 6 as the layout drew them and hides 7.
					    if(totalcorrect_que >= 1)
					    	img1.setImageDrawable(getResources().getDrawable(R.drawable.bulb_on));
					    if(totalcorrect_que >= 2)
					    	img2.setImageDrawable(getResources().getDrawable(R.drawable.bulb_on));
					    if(totalcorrect_que >= 3)
					    	img3.setImageDrawable(getResources().getDrawable(R.drawable.bulb_on));
					    if(totalcorrect_que >= 4)
					    	img4.setImageDrawable(getResources().getDrawable(R.drawable.bulb_on));
					    if(totalcorrect_que >= 5)
					    	img5.setImageDrawable(getResources().getDrawable(R.drawable.bulb_on));
					    if(totalcorrect_que >= 6)
					    	img6.setImageDrawable(getResources().getDrawable(R.drawable.bulb_on));
						 if(totalcorrect_que >= 7)
						    img7.setImageDrawable(getResources().getDrawable(R.drawable.bulb_on));
					    
					    // Appended at the current end, keeping list order.
					    layoutScore.addView(convertView, layoutScore.getChildCount());
					} 
					catch (Exception e) {e.printStackTrace();}
				}
			}
		} 
		catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Shows a non-cancelable animated progress dialog, requests the user's scores, and returns the
	 * service message for response code "0" or null otherwise.
	 */
	private class AsyncGetTotalPlayedQuizList extends AsyncTask<String, String, String>
	{
		private AnimationDrawable anim;
		JSONObject json = null;
		@SuppressWarnings("deprecation")
		ProgressDialog pDialog = null;

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog( getActivity() );
			LayoutInflater li = (LayoutInflater) ScoreHistoryActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A custom layout whose image runs a looping frame animation replaces the dialog's
			// default content.
			View v = (LinearLayout) li.inflate(R.layout.custom_progress, null);
			try
			{
				ImageView image = (ImageView) v.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) image.getBackground();
				anim.setOneShot(false);
			}
			catch(Exception e) {e.printStackTrace();}
			anim.start();
			pDialog.setIndeterminate(false);
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(v);
		}
		@Override
		protected String doInBackground(String... param) {
			try 
			{
				// The endpoint is the connection base string followed by the score service path,
				// both from resources.
				String url=getString(R.string.connection)+getString(R.string.service_get_score);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add( new BasicNameValuePair( "user_id" , String.valueOf(objDB.getUserID())) );
				params.add( new BasicNameValuePair( "limit_start" , "0" ) );
				params.add( new BasicNameValuePair( "is_pull_to_refresh" , "0" ) );
				
				JSONParser jParser = new JSONParser();
				json = jParser.makeHttpRequestReturnJsonObject(url, "POST",params);
				if(json != null)
				{
					try 
					{
						// Cleared before the response code is checked, so any reply leaves the
						// in-memory list empty unless it is code "1"; setValues reloads from
						// storage in either case.
						total_playedQuizList.clear();
						// Code "1" stores the totals and rows; code "0" returns the service
						// message; any other code returns null and shows no toast.
						if(json.getString("response_code").equals("1"))
						{
							total_Score = json.getString("total_score");
							total_played = json.getString("total_quiz_played");
							objDB.updateUserScoreANDQuizPlayed(userID,total_Score,total_played);
							JSONArray jarray =json.getJSONArray("data");
							for(int i=0;i<jarray.length();i++)
							{
								ScoreDetail objScoreDetail = new ScoreDetail();
								JSONObject jObj = jarray.getJSONObject(i);
								objScoreDetail.setPlayed_quiz_id(jObj.getInt("played_quiz_id"));
								objScoreDetail.setQuiz_id(jObj.getString("quiz_id"));
								objScoreDetail.setQuiz_name(jObj.getString("quiz_name"));
								objScoreDetail.setTotal_correct_answer(jObj.getString("total_correct_answer"));
								objScoreDetail.setTotal_played_question(jObj.getString("total_played_question"));
								total_playedQuizList.add(objScoreDetail);
							}
							// Truncation happens only on response_code "1" once every row has
							// parsed. Any other response, or a bad row, leaves the stored rows
							// untouched.
							objDB.truncateTable(DataBase.TBL_TOTAL_PLAYED_QUIZ_INT);
							// The stored table is replaced with exactly the rows from this
							// response, which setValues then reads back.
							objDB.insertTotalPLayedQuiz(total_playedQuizList);
						}
						else if(json.getString("response_code").equals("0"))
						{
							// The returned text reaches onPostExecute as status and is shown as a
							// toast.
							return json.getString("message");
						}
					} 
					catch (Exception jee) { jee.printStackTrace(); }
				}
			} 
			catch (Exception e) {e.printStackTrace();}
			// Null means no message to show: success, an unknown code, or a failure caught above.
			return null;
		}
		@Override
		protected void onPostExecute(String status) 
		{
			try 
			{
				// json stays null when the request gave no object or threw before assigning it, so
				// the connection message is shown.
				if(json == null)
					CommonFunctions.toastLong(getActivity(), "Problem in connecting to Internet. Please Try Again Later...");
				else
				{
					if(status != null)
						CommonFunctions.toastLong(getActivity(), status);
				}
				// Reset before redrawing so a later setViews call can start a new fetch.
				objAsyncGetTotalPlayedQuizList = null;
				setValues();
			} 
			catch (Exception e) {e.printStackTrace();}
			// Outside the try, so the animation stops and the dialog closes even when redrawing
			// fails.
			anim.stop();
			pDialog.dismiss();
		}
	}
	private void closeActivity()
	{
		finish();
	}
	
	/**
	 * Returns the activity itself, for helpers that need a Context.
	 */
	private Context getContext() {
		return this;
	}

	/**
	 * Returns the activity itself, used by the inner task for dialogs and toasts.
	 */
	private Activity getActivity() {
		return this;
	}
}
