/*
 * Collects a subject and a description from the user and posts them, tagged with a message type,
 * to a remote service in the background. onCreate turns the "flag" extra into type before setViews
 * runs, because setViews uses type to pick the description hint and, for type 3, a preset subject.
 * The send button runs validateData, then checks connectivity, and then starts an AsyncSuggestions
 * task only if none is running. onPostExecute shows the server's reply and clears
 * objAsyncSuggestions so the next send can start.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/* Description: This activity is used to submit user's bug report from the application, or user's suggestions for the application
 * or user's suggestion for a new contest. Also user can send an inquiry to the quizi team for the 1% partnership.
 * 
*/

public class SuggestionAndReportBugActivity extends Activity
{
	private Button btnBack,btnSend;
	private EditText edtSubject,edtDescription;
	private AsyncSuggestions objAsyncSuggestions = null;
	/**
	 * Sent as message_type. It stays 0 when the "flag" extra is missing or holds anything other
	 * than "0" to "3", so such launches are sent as suggestions.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, or the framework rejects the
		// request, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_and_reportbug);

		// type has to be set here, before setViews, because setViews reads it only once to choose
		// the hint and the preset subject.
		if(getIntent().getExtras().containsKey("flag"))
		{
			if(getIntent().getExtras().getString("flag").equals("0"))//Suggestion
				type = 0;
			else if(getIntent().getExtras().getString("flag").equals("1"))//Bug report
				type = 1;
			else if(getIntent().getExtras().getString("flag").equals("2"))//Contest recommendation
				type = 2;
			else if(getIntent().getExtras().getString("flag").equals("3"))//Partnership inquiry
				type = 3;
		}
		setViews();
	}

	private void setViews()
	{
		try
		{
			edtSubject = (EditText)findViewById(R.id.edtSubject);
			edtSubject.setTypeface(CommonFunctions.getRockWell(getContext()));
			
			edtDescription = (EditText)findViewById(R.id.edtDescription);
			
			if(type == 0)
			{
				edtDescription.setHint("Your Suggestions");
			}
			else if(type == 1)
			{
				edtDescription.setHint("Application Bug Description");
			}
			else if(type == 2)
			{
				edtDescription.setHint("Recommend us a Contest");
			}
			else if(type == 3)
			{
				edtSubject.setText("1% Quizi Partnership Inquiry");
				edtDescription.setHint("Leave us an Inquiry");
			}
			
			edtDescription.setTypeface(CommonFunctions.getRockWell(getContext()));

			btnBack	= (Button)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					closeActivity();
				}
			});

			btnSend = (Button)findViewById(R.id.btnSend);
			btnSend.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btnSend.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{	
					try
					{
						if(validateData())
						{
							if(CommonFunctions.isConnectedToInternet(getContext()))
							{
								// Guards against repeated taps: while a send is in flight the
								// field is non-null, so extra taps do nothing until onPostExecute
								// resets it.
								if(objAsyncSuggestions == null)
								{
									objAsyncSuggestions = new AsyncSuggestions();
									objAsyncSuggestions.execute();
								}
							}
							else
								CommonFunctions.toastShort(getContext(),"No Internet Connection");
						}
					}
					catch(Exception e)
					{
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

	/**
	 * Returns true only when both fields contain non-whitespace text. The subject is checked
	 * first, so with both fields empty only the subject gets the error and the focus. Errors from
	 * the previous attempt are cleared up front. Example: a subject of "  " gives false and shows
	 * "Please Enter Subject".
	 */
	protected boolean validateData()
	{
		boolean ret = false;
		
		edtSubject.setError(null);
		edtDescription.setError(null);
		
		if(edtSubject.getText().toString() != null && edtSubject.getText().toString().trim().length() > 0)
		{
			if(edtDescription.getText().toString() != null && edtDescription.getText().toString().trim().length() > 0)
				ret = true;
			else
			{
				edtDescription.setError("Please Enter Detail");
				edtDescription.requestLayout();
				edtDescription.requestFocus();
			}
		}
		else
		{
			edtSubject.setError("Please Enter Subject");
			edtSubject.requestLayout();
			edtSubject.requestFocus();
		}
		return ret;
	}

	private void closeActivity()
	{
		finish();
	}

	private class AsyncSuggestions extends AsyncTask<String, String, String>
	{
		ProgressDialog pDialog = null;
		JSONObject json = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog cannot be cancelled and is dismissed only in onPostExecute, so the form
			// stays blocked until the response has been handled.
			pDialog = new ProgressDialog(getContext());
			
			LinearLayout v =  (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
			
			try
			{
				ImageView image = (ImageView) v.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable)image.getBackground();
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
			// The custom layout with the looping animation replaces the dialog's default content
			// after show.
			pDialog.setContentView(v);
		}

		@Override
		protected String doInBackground(String... param)
		{
			try
			{
				// The endpoint is the base connection resource followed by the service path. The
				// post carries message_type, device_type, user_id from the local user record,
				// subject and message.
				String url = getString(R.string.connection)+getString(R.string.service_user_message);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("message_type",String.valueOf(type)));
				params.add(new BasicNameValuePair("device_type","android"));
				
				final Database_Helper objDB = new Database_Helper(getContext());
				params.add(new BasicNameValuePair("user_id",objDB.getUserDetail().getUser_id()));
				params.add(new BasicNameValuePair("subject",edtSubject.getText().toString()));
				params.add(new BasicNameValuePair("message",edtDescription.getText().toString()));
				
				JSONParser jsonParser = new JSONParser();
				// json stays null if building the parameters or making the request throws, and
				// onPostExecute treats null as a connection failure. The String result is always
				// null and is not used.
				json = jsonParser.makeHttpRequestReturnJsonObject(url, "POST", params);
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
				anim.stop();
				pDialog.dismiss();
				if(json != null)
				{
					// Code "1" shows the server message and clears the form. Code "0" only shows
					// the message and keeps the text for another try. Any other code shows
					// nothing.
					if(json.getString("response_code").equals("1"))
					{
						CommonFunctions.toastLong(getContext(),json.getString("message"));
						edtSubject.setText("");
						edtDescription.setText("");
					}
					else if(json.getString("response_code").equals("0"))
					{
						CommonFunctions.toastLong(getContext(),json.getString("message"));
					}
				}
				else
				{
					CommonFunctions.toastLong(getContext(),"Problem in connecting to Internet. Please Try Again Later...");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Reset even when handling the response throws, so the send button never stays locked.
			objAsyncSuggestions = null;
		}
	}

	private Context getContext()
	{
		return this;
	}
}
