/*
 * Loads the signed-in user's subcategories with their approval status and lists them, or shows a
 * "no subcategories" text when there are none. onCreate wires the views and, when online, starts
 * AsyncViewSubCategoryApproval. That task posts the user id to the server, parses the reply into
 * SubCategory objects and writes them to the local database. On the UI thread it then calls
 * setAdapter, which reads the list back from the database and binds it to the ListView.
 * subCategorylist is shared by onCreate, the task and setAdapter, and it must exist before the
 * task runs.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.quizi.adapter.MySubcategoryListAdapter;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.SubCategory;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity Class : MySubCategory
 * Purpose : Shows the user's subcategories and their approval status
 */
public class MySubCategory extends Activity {
	private Button btnBack;
	/**
	 * Written by doInBackground on the worker thread and replaced by setAdapter with the database
	 * copy, so it holds different lists at different times.
	 */
	private ArrayList<SubCategory> subCategorylist = null;
	// Textview
	private TextView tv_inreview, tv_rejected, tv_live, txtNoSubCat;
	private ListView lv_subcat_approval;
	/**
	 * Non-null only while a fetch is running. onCreate checks it before starting a fetch, and
	 * onPostExecute clears it so a later fetch can start.
	 */
	private AsyncViewSubCategoryApproval objAsyncViewSubCategoryApproval = null;
	private Database_Helper objDB = null;
	private MySubcategoryListAdapter adapterSubCategory = null;

	/**
	 * onCreate method Calls when Activity is First Created
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_subcategory);

		try {
			// Created before the task starts, because both doInBackground and setAdapter read the
			// user id and subcategory rows through it.
			objDB = new Database_Helper(getContext());
			txtNoSubCat = (TextView) findViewById(R.id.txtNoSubCat);
			txtNoSubCat.setTypeface(CommonFunctions
					.getRockWellBold(getContext()));
			tv_live = (TextView) findViewById(R.id.tv_sub_cat_approval_live);
			tv_live.setTypeface(CommonFunctions.getRockWell(getContext()));
			tv_inreview = (TextView) findViewById(R.id.tv_sub_cat_approval_inreview);
			tv_inreview.setTypeface(CommonFunctions.getRockWell(getContext()));
			tv_rejected = (TextView) findViewById(R.id.tv_sub_cat_approval_rejected);
			tv_rejected.setTypeface(CommonFunctions.getRockWell(getContext()));

			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					closeActivity();
				}
			});

			// Set Custom Title
			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Subcategories");
			txtTitle.setBackgroundResource(0);

			lv_subcat_approval = (ListView) findViewById(R.id.lv_userprofile_subcat_approval_list);
			// Must be created before the task starts, because doInBackground calls clear() and
			// add() on it without a null check.
			subCategorylist = new ArrayList<SubCategory>();

			// With no connection, nothing is fetched and setAdapter never runs, so neither the
			// list nor the empty-state text is updated.
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				if (objAsyncViewSubCategoryApproval == null) {
					objAsyncViewSubCategoryApproval = new AsyncViewSubCategoryApproval();
					objAsyncViewSubCategoryApproval.execute();
				}
			} else
				CommonFunctions.toastLong(getContext(), "No Internet Connection");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	private void closeActivity() {
		finish();

	}

	/**
	 * Set MySubcategoryListAdapter to lv_subcat_approval
	 */

	public void setAdapter() {

		try {
			// Rows come from the local database for the stored user id, not from the list the task
			// parsed. The screen therefore shows whatever the database holds for that user after
			// the task's insert.
			subCategorylist = objDB.getSubCategoryListFromUserID(objDB
					.getUserDetail().getUser_id());
			// A null or empty result hides the ListView and shows txtNoSubCat instead.
			if ((subCategorylist != null) && (subCategorylist.size() > 0)) {
				// Listview Adapter
				adapterSubCategory = new MySubcategoryListAdapter(getContext(),
						subCategorylist);
				lv_subcat_approval.setAdapter(adapterSubCategory);
				lv_subcat_approval.setDivider(null);
				adapterSubCategory.notifyDataSetChanged();

			} else {
				lv_subcat_approval.setVisibility(View.GONE);
				txtNoSubCat.setVisibility(View.VISIBLE);
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Async task class to get json by making HTTP call
	 * */
	private class AsyncViewSubCategoryApproval extends
			AsyncTask<String, String, String> {
		JSONObject json = null;
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;

		/**
		 * onPreExecute is called before doInBackground is started.
		 * */

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());

			/**
			 * Custom Progress Bar
			 */

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);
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
			// The dialog cannot be cancelled by the user. It is closed only by the dismiss call at
			// the end of onPostExecute.
			pDialog.setCancelable(false);
			pDialog.show();
			// Called after show() so that the inflated layout with the looping animation replaces
			// the dialog's default content.
			pDialog.setContentView(v);

		}

		/**
		 * doInBackground send request to server and reterive JsonObject
		 * 
		 * @param arg0
		 * @return String Status
		 */
		@Override
		protected String doInBackground(String... arg0) {

			try {

				String url = getString(R.string.connection)
						+ getString(R.string.service_get_subcategory_list_status);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", objDB
						.getUserDetail().getUser_id()));
				JSONParser jsonParser = new JSONParser();

				json = jsonParser.makeHttpRequestReturnJsonObject(url, "POST",
						params);

				if (json != null) {
					// The list is cleared only when a reply arrived. A failed request leaves it
					// unchanged.
					subCategorylist.clear();
					if (json.getString("response_code").equals("1")) {

						JSONArray jarray = json.getJSONArray("data");
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jobj = jarray.getJSONObject(i);
							SubCategory objsubcvategory = new SubCategory();
							objsubcvategory.setCategory_id(jobj
									.getInt("category_id"));
							objsubcvategory.setSubcategory_id(jobj
									.getInt("subcategory_id"));
							objsubcvategory.setSubcategory_name(jobj
									.getString("subcategory_name"));
							objsubcvategory.setUser_id(jobj.getInt("user_id"));
							objsubcvategory.setStatus(jobj.getInt("status"));
							objsubcvategory.setIsprivate(jobj
									.getInt("isprivate"));
							objsubcvategory.setImage_name(jobj.
									getString("image_name"));
							objsubcvategory.setRejected_reason(jobj.getString("rejected_reason"));
							subCategorylist.add(objsubcvategory);
						}

						// Stores the parsed rows so that setAdapter can read them back.
						objDB.insertSubCategoryApprovalList(subCategorylist);
					} else if (json.getString("response_code").equals("0")) {
						// "No SubCategory found" (any letter case) is treated as a normal empty
						// result. The method falls through to return null, so onPostExecute calls
						// setAdapter, which shows the empty-state text if the database has no rows
						// for the user. Any other message is returned and shown as a toast.
						if (!json.getString("message").equalsIgnoreCase(
								"No SubCategory found"))
							return json.getString("message");
					}
				}
			} catch (Exception e) {
				// A JSON error here still leaves json non-null, so onPostExecute goes on to
				// setAdapter rather than showing the connection toast.
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * onPostExecute which may works with processed data.
		 * 
		 * @param Status
		 *            String
		 */

		@Override
		protected void onPostExecute(String status) {
			try {
				// json is null only when no reply object was produced, for example when the
				// request failed or threw before assignment.
				if (json == null)
					CommonFunctions.toastLong(getActivity(),
							"Problem in connecting to Internet. Please Try Again Later...");
				else {
					if (status != null)
						CommonFunctions.toastLong(getActivity(), status);
					else {
						setAdapter();

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs whatever the outcome, so the animation stops, the dialog closes and the guard
			// field is reset.
			anim.stop();
			pDialog.dismiss();
			objAsyncViewSubCategoryApproval = null;

		}

	}
	
	/**
	 * Get Activity
	 * 
	 * @return Activity
	 */

	private Activity getActivity() {
		// Returns the activity itself, so the inner task can pass it where an Activity is needed.
		return this;
	}

	/**
	 * Get Context
	 * 
	 * @return Context
	 */

	private Context getContext() {
		// Returns the activity itself as a Context for helpers called from listeners and the inner
		// task.
		return this;
	}

}
