/*
 * Shows the user's notifications in a list that fetches the next page when scrolled to the end,
 * and keeps the dashboard's unread badge in sync. SetViews registers the load-more listener and
 * starts AsyncGetNotificationList, which fetches the first page behind a progress dialog and
 * builds the adapter. Each later scroll runs LoadMoreDataTask, which sends the current list size
 * as the offset and appends the returned items to the same list. Both tasks post viewed_count, the
 * number of items received in the previous batch. In each reply, the first
 * total_new_notification_count items are marked unviewed. The unread count is stored in
 * AppPreferences, and the listener reads it back to decide whether more data may exist.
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
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.raltafen.quizi.adapter.NotificationListAdapter;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Notification;
import com.raltafen.quizi.util.AppPreferences;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity Class : Notification
 * 
 * This class is for getting all notification of users
 * 
 * Here we also create own infinite scroll, Scroll down ListView automatic get
 * more notifications of the user.
 * 
 * In notification api, we also get how many new notification you got
 * and mark those notifications as unviewed.
 * 
 */
public class NotificationActivity extends Activity {

	// Button
	private Button btnBack;

	// Array List
	private ArrayList<Notification> NotificationList = null;

	// LoadMoreListView
	private LoadMoreListView lv_notification;

	// add some fillters to get all notification
	private String start_limit = "0";
	/**
	 * Set only from the first page's reply. Load-more replies do not update it.
	 */
	private int total_notification = 0;
	/**
	 * Number of items received in the last batch. It is reset to 0 and then incremented once per
	 * parsed item, so after a batch of 5 it is 5. The next request sends this value.
	 */
	private int viewed_count = 0;

	// Database_Helper object
	private Database_Helper objDB = null;
	
	// ApppPrefs
	private AppPreferences appPrefs = null;

	// Aysnc Objects
	private AsyncGetNotificationList objAsyncGetNotificationList = null;
	/**
	 * Non-null while a page is loading. It stops a second load from starting and is cleared in
	 * onPostExecute.
	 */
	private LoadMoreDataTask objLoadMoreDataTask = null;

	// Adapter Objects

	private NotificationListAdapter adapterNotification;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);

		try {

			SetViews();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * SetViews()
	 * 
	 * set all views to screen according to design
	 */

	private void SetViews() {

		try {
			objDB = new Database_Helper(getContext());
			appPrefs = new AppPreferences(getContext());

			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			lv_notification = (LoadMoreListView) findViewById(R.id.lv_notificationlist);

			// Listener called when the listview has been scrolled down
			lv_notification.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				/**
				 * LoadMore() call when scroll down
				 */

				@Override
				public void onLoadMore() {
					// Run the task to get the new data;
					int new_not =Integer.parseInt(appPrefs.getNewNotificationCount());
					// Stops paging when every item the server counted is loaded and no unread ones
					// are stored. For example, with total_notification 25, 25 items in the list
					// and a stored count of "0", it completes without a request.
					if((NotificationList.size()==total_notification) && (new_not<=0))
					{
						lv_notification.onLoadMoreComplete();
					}
					else {
						// If a load is already running, nothing is called here. That task will
						// call onLoadMoreComplete itself when it finishes.
						if (objLoadMoreDataTask == null) {
							if (CommonFunctions.isConnectedToInternet(getContext())) {
								objLoadMoreDataTask = new LoadMoreDataTask();
								objLoadMoreDataTask.execute();
							} else {
								lv_notification.onLoadMoreComplete();
							}
						}
					}

				}
			});

			// Created here, before any task runs. The listener and both tasks read and append to
			// this list without null checks.
			NotificationList = new ArrayList<Notification>();

			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						closeActivity();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// The first page is fetched only when online. Otherwise a toast is shown and the list
			// stays empty.
			if (CommonFunctions.isConnectedToInternet(getContext())) {
				if (objAsyncGetNotificationList == null) {
					objAsyncGetNotificationList = new AsyncGetNotificationList();
					objAsyncGetNotificationList.execute();
				}
			} else
				CommonFunctions.toastShort(getContext(),
						"No Internet Connection");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Get Context
	 * 
	 * @return Context
	 */

	private Context getContext() {
		return this;
	}

	/**
	 * Close Activity
	 */

	private void closeActivity() {
		finish();

	}

	/**
	 * Async task class to get json by making HTTP call
	 * */
	private class AsyncGetNotificationList extends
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
			pDialog = new ProgressDialog(getContext());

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
			// The dialog cannot be cancelled by the user. onPostExecute dismisses it whether or
			// not a reply arrived.
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(v);

		}

		/**
		 * doInBackground send request to server and reterive JsonObject
		 * 
		 * @param arg0
		 * @return null
		 */
		@Override
		protected String doInBackground(String... arg0) {

			try {
				String url = getString(R.string.connection)
						+ getString(R.string.service_notification_get_list);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", String
						.valueOf(objDB.getUserID())));
				// start_limit is still "0" here, so this request asks for the first page.
				params.add(new BasicNameValuePair("start_limit", start_limit));
				params.add(new BasicNameValuePair("viewed_count", String
						.valueOf(viewed_count)));

				JSONParser jsonParser = new JSONParser();

				json = jsonParser.makeHttpRequestReturnJsonObject(url, "POST",
						params);

			} catch (Exception e) {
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
				if (json == null)
					CommonFunctions
							.toastLong(getContext(),
									"Problem in connecting to Internet. Please Try Again Later...");
				else {
					try {

						if(json.getString("response_code").equals("1")){
							
							// The server's unread count is stored before the loop decrements a
							// local copy, so the preference keeps the full count.
							int total_new_notification=Integer.parseInt(json.getString("total_new_notification_count"));
							appPrefs.setNewNotificationCount(String.valueOf(total_new_notification));
							total_notification=Integer.parseInt(json.getString("total_notification_count"));
							// Reset so that, after the loop, it equals the number of items in this
							// reply.
							viewed_count=0;

							JSONArray jarray = json.getJSONArray("data");

							for (int i = 0; i < jarray.length(); i++) {
								Notification objNotification = new Notification();
								JSONObject jObj = jarray.getJSONObject(i);
								objNotification.setTitle(jObj
										.getString("title"));
								objNotification.setMessage(jObj
										.getString("message"));
								objNotification.setAdded_time(jObj
										.getString("added_time"));
								objNotification.setImage_url(jObj
										.getString("image_name"));
								objNotification.setType(jObj.getString("type"));
								objNotification.setBg_color_code(jObj.getString("bg_color_code"));
								// The first total_new_notification items in the reply are marked
								// unviewed. For example, with a count of 3 and 5 items, items 0 to
								// 2 are unviewed and items 3 and 4 are viewed.
								if (total_new_notification>0) {
									objNotification.setViewd(false);
									total_new_notification--;
								} else {
									objNotification.setViewd(true);
								}
								viewed_count++;
								NotificationList.add(objNotification);
							}

							if (NotificationList.size() >= 0) {

								// A fresh adapter is built over the shared list. LoadMoreDataTask
								// later calls notifyDataSetChanged on this same adapter instead of
								// creating another one.
								adapterNotification = new NotificationListAdapter(
										getContext(),R.layout.notification_list_item,
										NotificationList);
								lv_notification
										.setAdapter(adapterNotification);
								lv_notification.setDivider(null);
								lv_notification
										.setAdapter(adapterNotification);

							}
							
							// Updates the unread badge, a static TextView on DashboardActivity,
							// from the stored count. It is shown with the number when positive and
							// hidden otherwise.
							if(Integer.parseInt(appPrefs.getNewNotificationCount())>0)
							{
								DashboardActivity.tv_notification_count.setVisibility(View.VISIBLE);
								DashboardActivity.tv_notification_count.setText(appPrefs.getNewNotificationCount());
							}else {
								DashboardActivity.tv_notification_count.setVisibility(View.INVISIBLE);
							}
						}
						else if(json.getString("response_code").equals("0")){
							// A "0" reply shows the server message, zeroes the badge and zeroes
							// the stored count.
							CommonFunctions.toastLong(getContext(), json.getString("message"));
							DashboardActivity.tv_notification_count.setText("0");
							DashboardActivity.tv_notification_count.setVisibility(View.INVISIBLE);
							appPrefs.setNewNotificationCount("0");
						}
					} catch (Exception jee) {
						jee.printStackTrace();
					}
				}
				// Sits inside the outer try, after the reply handling, so the dialog is also
				// dismissed when json is null or parsing failed.
				anim.stop();
				pDialog.dismiss();
				objAsyncGetNotificationList = null;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Async task class to get json by making HTTP call
	 * */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
		JSONObject json = null;

		@Override
		protected Void doInBackground(Void... arg0) {
			// A cancelled task skips the request, so json stays null and onPostExecute shows the
			// connection toast.
			if (!isCancelled()) {

				try {

					String url = getString(R.string.connection)
							+ getString(R.string.service_notification_get_list);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("user_id", String
							.valueOf(objDB.getUserID())));

					// The offset is the number of items already held. With 20 loaded, start_limit
					// becomes "20". The value is written back to the shared field on the worker
					// thread.
					start_limit = String.valueOf(NotificationList.size());
					params.add(new BasicNameValuePair("start_limit",
							start_limit));
					params.add(new BasicNameValuePair("viewed_count", String
							.valueOf(viewed_count)));
					JSONParser jsonParser = new JSONParser();

					json = jsonParser.makeHttpRequestReturnJsonObject(url,
							"POST", params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (json == null)
					CommonFunctions
							.toastLong(getContext(),
									"Problem in connecting to Internet. Please Try Again Later...");
				else {
					try {

						if(json.getString("response_code").equals("1")){
							int total_new_notification=Integer.parseInt(json.getString("total_new_notification_count"));
							appPrefs.setNewNotificationCount(String.valueOf(total_new_notification));
							// Reset as on the first load, so the next request reports only this
							// batch's size. The unviewed marking uses the count sent with this
							// page.
							viewed_count=0;
						JSONArray jarray = json.getJSONArray("data");
						for (int i = 0; i < jarray.length(); i++) {
							Notification objNotification = new Notification();
							JSONObject jObj = jarray.getJSONObject(i);
							objNotification.setTitle(jObj.getString("title"));
							objNotification
									.setMessage(jObj.getString("message"));
							objNotification.setAdded_time(jObj
									.getString("added_time"));
							objNotification.setImage_url(jObj
									.getString("image_name"));
							objNotification.setType(jObj.getString("type"));
							objNotification.setBg_color_code(jObj.getString("bg_color_code"));
							if (total_new_notification>0) {
								objNotification.setViewd(false);
								total_new_notification--;
							} else {
								objNotification.setViewd(true);
							}
							viewed_count++;
							NotificationList.add(objNotification);
						}
							// Scrolls to the adapter's last position before the adapter is
							// notified of the appended items.
							lv_notification.setSelection(adapterNotification.getCount()-1);

						// Now update your adapter with your ArrayList
						adapterNotification.notifyDataSetChanged();

						// Same badge rule as the first load, using the unread count this reply
						// stored.
						if(Integer.parseInt(appPrefs.getNewNotificationCount())>0)
						{
							DashboardActivity.tv_notification_count.setVisibility(View.VISIBLE);
							DashboardActivity.tv_notification_count.setText(appPrefs.getNewNotificationCount());
						}else {
							DashboardActivity.tv_notification_count.setVisibility(View.INVISIBLE);
						}
						
						}else if(json.getString("response_code").equals("0")){
							// A "0" reply here zeroes the badge and the stored count but shows no
							// toast, unlike the first load.
							DashboardActivity.tv_notification_count.setText("0");
							DashboardActivity.tv_notification_count.setVisibility(View.INVISIBLE);
							appPrefs.setNewNotificationCount("0");
						}
					} catch (Exception jee) {
						jee.printStackTrace();
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Notify the loading more operation has finished
			lv_notification.onLoadMoreComplete();
			// Clearing the guard lets the next scroll to the end start another load.
			objLoadMoreDataTask = null;
			super.onPostExecute(result);
		}

		/**
		 * Ends the list's loading state when the task is cancelled instead of finishing normally.
		 */
		@Override
		protected void onCancelled() {
			// Notify the loading more operation has finished
			lv_notification.onLoadMoreComplete();
		}
	}
}
