/*
 * Runs the quiz app's main screen. On creation it attaches a left sliding menu, plays a welcome
 * sound and compares the stored latest app version with the installed version code. It then either
 * opens the upgrade screen and finishes, or builds the dashboard. Building the dashboard reads the
 * locally stored user's country: with no country it shows a country picker that cannot be
 * cancelled, and once a country is saved it shows the categories, fetching them from the server
 * when the local table is empty. AsyncTask inner classes post to the server, write results through
 * Database_Helper and update the shared lists and adapters in onPostExecute. Each task is started
 * only when its field is null and clears that field in onPostExecute, so each kind runs at most
 * once at a time.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.raltafen.quizi.adapter.CountryListAdapter;
import com.raltafen.quizi.adapter.DashboardListAdapter;
import com.raltafen.quizi.adapter.LeftMenuAdapter;
import com.raltafen.quizi.database.DataBase;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Category;
import com.raltafen.quizi.objects.Contest_Leaderboard;
import com.raltafen.quizi.objects.Country;
import com.raltafen.quizi.objects.SubCategory;
import com.raltafen.quizi.util.AppPreferences;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardActivity extends Activity
{
	/**
	 * Attached in onCreate and wrapping the dashboard layout; its menu view is replaced on every
	 * onResume.
	 */
	private MenuDrawer mMenuDrawer;
	private LeftMenuAdapter mAdapter;
	private ListView mList;
	/**
	 * Paging list of categories; scrolling to its end starts LoadMoreDataTask through the listener
	 * set in setViews.
	 */
	public static LoadMoreListView lv_category_list = null;
	/**
	 * Non-null while a page of categories is loading; the refresh button does nothing while it is
	 * set.
	 */
	private LoadMoreDataTask objLoadMoreDataTask = null;
	private ListView lv_country_list = null;
	private AppPreferences appPrefs;

	/**
	 * Each of these task fields holds the running task of its kind, or null when none runs; the
	 * code starts a task only when its field is null.
	 */
	private AsyncGetCountryList objAsyncGetCountryList = null;
	private AsyncGetCategoryList objAsyncGetCategoryList = null;
	private AsyncUpdateUsersCountry objAsyncUpdateUsersCountry = null;
	private AsyncGetNotificationCount objAsyncGetNotificationCount = null;
	private AsyncUpdateLatestAppVersion objAsyncUpdateLatestAppVersion = null;

	/**
	 * Filled from the local country table, or appended to by AsyncGetCountryList when that table
	 * is empty.
	 */
	private ArrayList<Country> countrylist = new ArrayList<Country>();
	/**
	 * The list handed to DashboardListAdapter in showCategoryList; LoadMoreDataTask appends pages
	 * to it and sorts it by name.
	 */
	private ArrayList<Category> categorylist = new ArrayList<Category>();

	private DashboardListAdapter adapterCategory;
	private CountryListAdapter adapterCountry;

	/**
	 * Found in setViews; AsyncGetNotificationCount writes the count into it.
	 */
	public static TextView tv_notification_count;
	/**
	 * Search box of the country dialog, looked up again each time the dialog is built.
	 */
	public static AutoCompleteTextView ac_countryname = null;

	private Database_Helper objDB = null;
	Button btnRefresh;

	/**
	 * Sent as the chosen country by AsyncUpdateUsersCountry and stored locally when the server
	 * accepts it; this class only reads it after its initial zero.
	 */
	public static int country_id=0;
	/**
	 * Set only by the refresh button and never cleared here, so after one refresh every later
	 * category fetch in this activity also empties the quiz and question tables.
	 */
	boolean isRefresh=false;

	/*Below Variables for Contest Popup*/
	public static boolean in_top_authors = false;
	public static ArrayList<Contest_Leaderboard> Author_List;
	public static String minimum_participants;
	public static String total_participants;
	public static String desc;
	public static String contest_start_dt;
	public static String contest_end_dt;
	public static String reward;
	public static String title;
	public static String contest_over_message;
	public static String remaining_final;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The drawer has to be attached before the layout is set, because the layout is placed
		// through the drawer as its content view.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
		mMenuDrawer.setContentView(R.layout.dashboard);

		// Must exist before showUpdateDialog, which reads the stored latest version from it.
		appPrefs=new AppPreferences(getContext());

		try 
		{
			// An exception from playSong skips showUpdateDialog, and with it setViews.
			CommonFunctions.playSong(getContext(),getString(R.string.audio_welcome));

			/*Check Application Version and shows Update dialog if update available*/
			showUpdateDialog();

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Its public signature taking a View fits a layout's android:onClick attribute; it opens or
	 * closes the left menu.
	 */
	public void click(View v)
	{
		try 
		{
			mMenuDrawer.toggleMenu();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * This method will set all views of activity.
	 */
	private void setViews()
	{
		// Order matters here: views and listeners are wired first, then the country-or-category
		// decision, then the notification count and the version report, which both need objDB
		// created below.
		try 
		{
			tv_notification_count = (TextView)findViewById(R.id.tv_dashboard_notify_count);
			tv_notification_count.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			LinearLayout ll_dashboard_notification =(LinearLayout)findViewById(R.id.ll_dashboard_notification); 
			// Opens the notifications screen; CLEAR_TOP reuses an existing instance in the back
			// stack rather than stacking another one.
			ll_dashboard_notification.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					try 
					{
						Intent intent = new Intent(getContext(),NotificationActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);					
						startActivity(intent);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});

			lv_category_list = (LoadMoreListView)findViewById(R.id.lv_categorylist);
			// A placeholder that is not attached to the list; it keeps adapterCategory non-null
			// until showCategoryList binds a real one to categorylist.
			adapterCategory = new DashboardListAdapter(getContext());
			lv_category_list.setDividerHeight(0);
			lv_category_list.setFadingEdgeLength(0);

			btnRefresh=(Button)findViewById(R.id.btnRefresh);
			btnRefresh.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Refresh is ignored while a page load runs, and it skips the fetch if a full
					// fetch is already running.
					if(objLoadMoreDataTask == null)
					{
						if(CommonFunctions.isConnectedToInternet(getContext()))
						{
							// isRefresh makes the next category fetch also clear the sub-category,
							// quiz and question tables before reinserting.
							isRefresh=true;
							if (objAsyncGetCategoryList==null) 
							{
								objAsyncGetCategoryList = new AsyncGetCategoryList();
								objAsyncGetCategoryList.execute();
							}
						}
						else
						{
							CommonFunctions.toastLong(getContext(), "No Internet Connection");
						}

					}
				}
			});			

			lv_category_list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() 
			{
				@Override
				public void onLoadMore() 
				{
					// Only one page load at a time; when offline the request is completed at once,
					// because no task will complete it.
					if (objLoadMoreDataTask == null) 
					{
						if(CommonFunctions.isConnectedToInternet(getContext()))
						{
							objLoadMoreDataTask = new LoadMoreDataTask();
							objLoadMoreDataTask.execute();
						}
						else
						{
							lv_category_list.onLoadMoreComplete();
							CommonFunctions.toastLong(getContext(), "No Internet Connection");
						}
					}
				}
			});



			// "0" means no country. A null id or the literal string "null" from the stored user
			// also counts as none, so a stored "null" leads to the country picker below.
			String countryid="0";
			objDB = new Database_Helper(getContext());
			if(objDB.getUserDetail().getCountry_id()!= null && !objDB.getUserDetail().getCountry_id().equals("null"))
			{
				countryid=objDB.getUserDetail().getCountry_id();	
			}
			if(countryid.equals("0"))
			{
				// The server is asked for countries only when the local table is empty; otherwise
				// the picker opens straight from local rows.
				countrylist = objDB.getCountryList();
				if (countrylist.size() == 0) 
				{
					if(CommonFunctions.isConnectedToInternet(getContext()))
					{
						if (objAsyncGetCountryList==null) 
						{
							objAsyncGetCountryList = new AsyncGetCountryList();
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

			else
			{
				// Categories with their sub-categories come from the local database; the server is
				// used only when none are stored.
				categorylist = objDB.getCategoryListWithSubCategory();
				if (categorylist.size() == 0) 
				{
					if(CommonFunctions.isConnectedToInternet(getContext()))
					{
						if (objAsyncGetCategoryList==null) 
						{
							objAsyncGetCategoryList = new AsyncGetCategoryList();
							objAsyncGetCategoryList.execute();
						}
					}
					else
					{
						CommonFunctions.toastLong(getContext(), "No Internet Connection");
					}
				}
				else
				{
					showCategoryList();
				}

			}

			// The notification count, and with it the contest popup check, is fetched on every
			// setViews when online.
			if(CommonFunctions.isConnectedToInternet(getContext()))
			{
				if (objAsyncGetNotificationCount==null) 
				{
					objAsyncGetNotificationCount = new AsyncGetNotificationCount();
					objAsyncGetNotificationCount.execute();
				}
			}
			InsertLatestInstalledAndroidAppVersion();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * This method will show the category list
	 */
	private void showCategoryList() 
	{
		// Builds a fresh adapter over categorylist on each call. When there are no categories, a
		// one-row text list is shown instead, with no click handler and a transparent selector so
		// the row cannot be tapped or highlighted.
		if (categorylist != null && categorylist.size() > 0) 
		{
			try 
			{
				adapterCategory = new DashboardListAdapter(getContext(),categorylist);
				lv_category_list.setAdapter(adapterCategory);

				lv_category_list.setDivider(null);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
		else 
		{
			lv_category_list.setAdapter(new ArrayAdapter<String>(getContext(),R.layout.template_text, new String[] { "No Category Available" }));
			lv_category_list.setCacheColorHint(0);
			lv_category_list.setOnItemClickListener(null);
			lv_category_list.setSelector(android.R.color.transparent);
		}
	}

	/**
	 * This method will show country list dialog
	 */
	private void showDialogCountryList() {
		try 
		{
			// The dialog fills the screen, has no title and cannot be cancelled, and its back
			// button is hidden, so the update button is the only way out.
			final Dialog countryDialog = new Dialog(getContext());
			Window w = countryDialog.getWindow();
			countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			countryDialog.setContentView(R.layout.country_list_dialog);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(w.getAttributes());

			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;

			w.setAttributes(lp);
			w.setBackgroundDrawableResource(android.R.color.transparent);

			Button btnBack=(Button)w.findViewById(R.id.btnBack);
			btnBack.setVisibility(View.INVISIBLE);

			TextView txtTitle=(TextView)w.findViewById(R.id.txtTitle);
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));
			txtTitle.setText("Select Country");			
			txtTitle.setBackgroundResource(0);

			Button btn_updatecountry = (Button)w.findViewById(R.id.btn_countrylist_update);
			btn_updatecountry.setVisibility(View.VISIBLE);
			btn_updatecountry.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btn_updatecountry.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					try 
					{
						// Offline, the dialog stays open with a toast. Online, it closes and the
						// country update starts unless one is already running.
						if(CommonFunctions.isConnectedToInternet(getContext()))
						{
							countryDialog.dismiss();
							if (objAsyncUpdateUsersCountry == null) {								
								objAsyncUpdateUsersCountry = new AsyncUpdateUsersCountry();
								objAsyncUpdateUsersCountry.execute();
							}
						}
						else
						{
							CommonFunctions.toastLong(getContext(), "No Internet Connection");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			lv_country_list = (ListView)w.findViewById(R.id.lv_countrylist);
			ac_countryname = (AutoCompleteTextView)w.findViewById(R.id.ac_countrylist_search);
			ac_countryname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int pos,long arg3) {
					// Picking a suggestion hides the soft keyboard.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			});

			ac_countryname.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) 
				{

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) 
				{
					try 
					{
						// Each edit refilters the country adapter with the full text, empty text
						// included, as long as the adapter holds items.
						if(adapterCountry.isEmpty() == false)
						{								
							if(ac_countryname.getText().toString().trim().length() >= 0){
								adapterCountry.getFilter().filter(ac_countryname.getText().toString());
							}						    		
						}					
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});

			ac_countryname.setThreshold(0);
			// The list is cleared and then replaced with a fresh read from the database, so the
			// adapter below gets the current local rows.
			countrylist.clear();
			countrylist = objDB.getCountryList();
			adapterCountry = new CountryListAdapter(getContext(),R.layout.country_list_item,countrylist,countryDialog,"dashboard");
			lv_country_list.setAdapter(adapterCountry);
			countryDialog.setCancelable(false);
			countryDialog.show();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * This method will set left side menu adapter.
	 */
	public void setLeftMenuAdapter()
	{
		try 
		{
			// Called from every onResume, so a new ListView and adapter replace the drawer's menu
			// each time.
			mList = new ListView(this);
			mAdapter = new LeftMenuAdapter(getContext(),mMenuDrawer);
			mList.setAdapter(mAdapter);
			mList.setDividerHeight(0);
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,int scrollState)
				{}

				@Override
				public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) 
				{
					// Redraws the drawer on every scroll so it stays in step with the scrolling
					// menu list.
					mMenuDrawer.invalidate();
				}
			});
			mMenuDrawer.setMenuView(mList);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void showUpdateDialog()
	{
		try
		{
			// The stored value is written by AsyncUpdateLatestAppVersion as a double string, for
			// example "12.0", which is why it is parsed with parseDouble. With "12.0" stored and
			// installed version code 11, the upgrade screen opens, this activity finishes and
			// setViews is skipped; with an equal or higher installed code, or an empty stored
			// value, the dashboard is built.
			if(appPrefs.getLatestAppVersion().length() > 0) {
				PackageInfo pInfo = null;
				try {
					pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
				} catch (Exception e) {
					e.printStackTrace();
				}
				double installed_app_version = pInfo.versionCode;
				double latest_app_version = Double.parseDouble(appPrefs.getLatestAppVersion());
				if(latest_app_version > installed_app_version){
					Intent intent = new Intent(getContext(),AppVersionUpgrade.class);					
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);					
					startActivity(intent);
					closeActivity();
				} else
					setViews();
			}
			else
				setViews();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// Any failure here, such as an unparsable stored version, still builds the dashboard.
			setViews();
		}
	}

	public void InsertLatestInstalledAndroidAppVersion()
	{
		try
		{
			// Reports the installed version when it differs from the stored one, or when the
			// report has never succeeded. Example: stored "12.0", installed 12 and the success
			// flag set means nothing is sent.
			if(appPrefs.getLatestAppVersion().length() > 0)
			{
				PackageInfo pInfo = null;
				try
				{
					pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}

				double installed_app_version = pInfo.versionCode;
				double latest_app_version = Double.parseDouble(appPrefs.getLatestAppVersion());
				if(latest_app_version != installed_app_version || !appPrefs.isCalledAppVersionServiceFirstTime())
				{
					if(CommonFunctions.isConnectedToInternet(getContext()))
					{
						if (objAsyncUpdateLatestAppVersion==null) 
						{
							objAsyncUpdateLatestAppVersion = new AsyncUpdateLatestAppVersion();
							objAsyncUpdateLatestAppVersion.execute();
						}
					}
				}
			}
			// Nothing stored yet cannot equal the installed version, so it is reported as well.
			else if(CommonFunctions.isConnectedToInternet(getContext()) && objAsyncUpdateLatestAppVersion==null)
			{
				objAsyncUpdateLatestAppVersion = new AsyncUpdateLatestAppVersion();
				objAsyncUpdateLatestAppVersion.execute();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * This method will show new contest dialog
	 */
	public void ShowDialogForNewContest(final String reward) 
	{
		try 
		{
			// The popup shows only while the show-again preference is on; the checkbox turns it
			// off, so later notification fetches skip the popup.
			if(appPrefs.isShowContestPopupAgain())
			{
				final Dialog dialog = new Dialog(getContext());
				Window w = dialog.getWindow();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.popup_new_contest);

				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();	
				lp.copyFrom(w.getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;								
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;    
				w.setAttributes(lp);
				w.setBackgroundDrawableResource(android.R.color.transparent);

				TextView tv_reward = (TextView)w.findViewById(R.id.tv_dashboard_popup_new_contest_reward);
				// The reward parameter hides the static reward field; the popup shows the argument
				// passed by AsyncGetNotificationCount.
				tv_reward.setText(reward);
				tv_reward.setTypeface(CommonFunctions.getChunkFive(getContext()));

				TextView lblmessage = (TextView)w.findViewById(R.id.tv_dashboard_popup_new_contest_msg);
				lblmessage.setText("Contest is Live! Tap on View More for more Details.\nCheck New Notification Feature!!\nGet Notification & Updates from Us.");
				lblmessage.setTypeface(CommonFunctions.getRockWellBold(getContext()));

				CheckBox cb_show_again = (CheckBox)w.findViewById(R.id.cb_dashboard_popup_show_again);
				cb_show_again.setTypeface(CommonFunctions.getRockWell(getContext()));
				cb_show_again.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{
						try 
						{
							if(isChecked)
							{
								appPrefs.setShowContestPopupAgain(false);
							}
							else
							{
								appPrefs.setShowContestPopupAgain(true);
							}
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				});

				TextView tv_lbl_reward = (TextView)w.findViewById(R.id.tv_dashboard_popup_new_contest_lbl_reward);
				tv_lbl_reward.setTypeface(CommonFunctions.getRockWellBold(getContext()));

				ImageView img_cancel = (ImageView)w.findViewById(R.id.img_dashboard_popup_new_contest_cancel);
				img_cancel.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();					
					}
				});

				Button btn_view_more = (Button)w.findViewById(R.id.btn_dashboard_popup_new_contest_view_more);
				btn_view_more.setTypeface(CommonFunctions.getChunkFive(getContext()));
				btn_view_more.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// The popup closes before contest details are fetched through
						// CommonFunctions, tagged with "dashboard" as the caller.
						dialog.dismiss();
						CommonFunctions.AsyncTaskGetContestDetail(getContext(),"dashboard");
					}
				});
				dialog.setCancelable(false);
				dialog.show();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}



	/**
	 * This method will close current activity.
	 */
	private void closeActivity()
	{
		finish();
	}

	@Override
	protected void onResume() 
	{
		// The left menu is rebuilt before the activity resumes.
		setLeftMenuAdapter();
		super.onResume();
	}

	/**
	 * This method will return current activity object.
	 * @return : activity object.
	 */
	private Activity getContext() 
	{
		return this;
	}

	/*
      When 'back' button is pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled;
		// Back always plays the farewell sound and finishes the activity, closing the drawer first
		// if it is open or opening; the key is consumed. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			CommonFunctions.playSong(getContext(),getString(R.string.audio_see_you_later));
			final int drawerState = mMenuDrawer.getDrawerState();
			if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) 
			{
				mMenuDrawer.closeMenu();
			}
			this.finish();
			handled = true;
		} 
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	private class AsyncGetCountryList extends AsyncTask<String,String,String>
	{
		JSONObject json = null;
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The same animated progress dialog is built in three tasks: a looping
			// AnimationDrawable from a custom layout, shown without a cancel option.
			pDialog = new ProgressDialog(getContext());
			LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = (LinearLayout)li.inflate(R.layout.custom_progress, null);
			try 
			{
				ImageView image = (ImageView) v.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable)image.getBackground();
				anim.setOneShot(false);
				anim.start();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// The custom view is set after show(), since ProgressDialog installs its own layout
			// when it is first shown.
			pDialog.setContentView(v);
		}

		@Override
		protected String doInBackground(String... param) 
		{
			try
			{
				// Posts with no parameters. Response code "1" appends every country to countrylist
				// and stores it; "0" returns the server message for a toast; any other code or a
				// parse error returns null.
				String url=getString(R.string.connection)+getString(R.string.service_get_country_list);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				JSONParser jParser = new JSONParser();            
				json = jParser.makeHttpRequestReturnJsonObject(url, "POST", params);
				if(json!=null)
				{
					try
					{
						if(json.getString("response_code").equals("1"))
						{
							JSONArray jarray = json.getJSONArray("data");
							for(int i=0;i<jarray.length();i++)
							{
								Country objCountry = new Country();
								JSONObject jObj = jarray.getJSONObject(i);
								objCountry.setCountry_id(jObj.getInt("country_id"));
								objCountry.setCountry_name(jObj.getString("country_name"));
								countrylist.add(objCountry);
							}
							objDB.insertCountryList(countrylist);
						}
						else if(json.getString("response_code").equals("0"))
							return json.getString("message");
					}
					catch(Exception jee)
					{
						jee.printStackTrace();
					}
				}
				return null;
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
				// A null response shows a connection toast and a server message is shown as is;
				// only a clean result reopens the picker from the freshly stored countries.
				if(json==null){
					CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				}
				else if(status!=null)
				{
					CommonFunctions.toastLong(getContext(), status);
				}
				else
				{
					countrylist = objDB.getCountryList();
					if(countrylist.size() >= 0){
						showDialogCountryList();
					}
				}
				anim.stop();
				pDialog.dismiss();
				objAsyncGetCountryList=null;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the user id and the chosen country_id, saves the country locally on success, and then
	 * always moves on to the categories, whether the update worked or not.
	 */
	private class AsyncUpdateUsersCountry extends AsyncTask<String,String,String>
	{
		JSONObject json = null;
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = (LinearLayout)li.inflate(R.layout.custom_progress, null);
			try 
			{
				ImageView image = (ImageView) v.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable)image.getBackground();
				anim.setOneShot(false);
				anim.start();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(v);
		}

		@Override
		protected String doInBackground(String... param) 
		{
			try
			{
				String url=getString(R.string.connection)+getString(R.string.service_update_users_country);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", String.valueOf(objDB.getUserID())));
				params.add(new BasicNameValuePair("country_id", String.valueOf(country_id)));
				JSONParser jParser = new JSONParser();            
				json = jParser.makeHttpRequestReturnJsonObject(url, "POST", params);
				return null;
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
				anim.stop();
				pDialog.dismiss();
				if(json!=null)
				{
					try 
					{
						if(json.getString("response_code").equals("1"))
						{
							// Once this is stored, the next setViews finds a country and skips the
							// picker.
							objDB.updateCountryID(String.valueOf(country_id));
						}
						else if(json.getString("response_code").equals("0"))
						{
							CommonFunctions.toastLong(getContext(), json.getString("message"));
						}
					} 
					catch(Exception jee)
					{
						jee.printStackTrace();
					}
				}
				else{
					CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				}
				// Cleared before the category step, which may start the next task.
				objAsyncUpdateUsersCountry=null;
				// Stored categories are shown when present; otherwise they are fetched from the
				// server if online.
				categorylist = objDB.getCategoryListWithSubCategory();
				if (categorylist.size() == 0) 
				{
					if(CommonFunctions.isConnectedToInternet(getContext()))
					{
						if (objAsyncGetCategoryList==null) 
						{
							objAsyncGetCategoryList = new AsyncGetCategoryList();
							objAsyncGetCategoryList.execute();
						}
					}
					else
					{
						CommonFunctions.toastLong(getContext(), "No Internet Connection");
					}
				}
				else
				{
					showCategoryList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class AsyncGetCategoryList extends AsyncTask<String,String,String>
	{
		JSONObject json = null;
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = (LinearLayout)li.inflate(R.layout.custom_progress, null);
			try 
			{
				ImageView image = (ImageView) v.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable)image.getBackground();
				anim.setOneShot(false);
				anim.start();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(v);
		}

		@Override
		protected String doInBackground(String... param) 
		{
			try
			{
				String url=getString(R.string.connection)+getString(R.string.service_get_category_subcategory_list);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// Offset 0 asks for the first page; LoadMoreDataTask sends later offsets.
				params.add(new BasicNameValuePair("limit_start", "0"));

				JSONParser jParser = new JSONParser();            
				json = jParser.makeHttpRequestReturnJsonObject(url, "POST", params);
				if(json!=null)
				{
					try
					{
						if(json.getString("response_code").equals("1"))
						{
							JSONArray jarray = json.getJSONArray("category");
							// A new list, so the one the shown adapter holds is not changed off the
							// UI thread; onPostExecute shows the new one.
							categorylist = new ArrayList<Category>();
							if(isRefresh){
								// On refresh, the sub-category table is emptied before the loop so
								// the subcategory rows inserted below are the only ones left.
								objDB.truncateTable(DataBase.TBL_SUBCATEGORY_INT);
							}
							for(int i=0;i<jarray.length();i++)
							{
								Category objCategory = new Category();
								JSONObject jObjCategory = jarray.getJSONObject(i);
								objCategory.setCategory_id(jObjCategory.getInt("category_id"));
								objCategory.setCategory_name(jObjCategory.getString("category_name"));
								objCategory.setImage_name(jObjCategory.getString("image_name"));
								try
								{
									// A sub-category parse error is swallowed here: that category
									// is still added, but without a stored sub-category list, and
									// the loop goes on with the next category.
									JSONArray jarraySubCategory = jObjCategory.getJSONArray("subcategory");
									ArrayList<SubCategory> listSubCategory = new ArrayList<SubCategory>();

									for(int j=0;j<jarraySubCategory.length();j++)
									{
										SubCategory objSubCategory = new SubCategory();
										JSONObject jObj1 = jarraySubCategory.getJSONObject(j);
										objSubCategory.setSubcategory_id(jObj1.getInt("subcategory_id"));
										objSubCategory.setSubcategory_name(jObj1.getString("subcategory_name"));
										// Each sub-category takes its category id from the parent
										// object, not from its own JSON.
										objSubCategory.setCategory_id(jObjCategory.getInt("category_id"));
										objSubCategory.setUser_id(jObj1.getInt("user_id"));
										objSubCategory.setStatus(jObj1.getInt("status"));
										objSubCategory.setIsprivate(jObj1.getInt("isprivate"));
										objSubCategory.setImage_name(jObj1.getString("image_name"));
										objSubCategory.setRejected_reason(jObj1.getString("rejected_reason"));

										listSubCategory.add(objSubCategory);
									}
									objCategory.setListSubCategory(listSubCategory);									
									objDB.insertSubCategoryList(listSubCategory,objCategory.getCategory_id());
								}
								catch(Exception jee)
								{

								}
								categorylist.add(objCategory);
							}

							// The category table is emptied on every successful fetch, after the
							// subcategory inserts and just before the categories are reinserted.
							// Moving this above the loop changes nothing for the category table,
							// but it must stay before insertCategoryList.
							objDB.truncateTable(DataBase.TBL_CATEGORY_INT);
							if(isRefresh){
								objDB.truncateTable(DataBase.TBL_QUIZ_INT);
								objDB.truncateTable(DataBase.TBL_QUESTION_INT);
							}
							objDB.insertCategoryList(categorylist);
						}
						else if(json.getString("response_code").equals("0"))
							return json.getString("message");
					}
					catch(Exception jee)
					{
						jee.printStackTrace();
					}
				}
				return null;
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
				if(json==null){
					CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				}
				else if(status!=null)
				{
					CommonFunctions.toastLong(getContext(), status);
				}
				// The list is redrawn even after a failure, showing whatever categorylist holds at
				// that point.
				showCategoryList();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// The dialog is closed and the field cleared outside the try, so an error in the
			// display step does not block later fetches.
			anim.stop();
			pDialog.dismiss();
			objAsyncGetCategoryList=null;
		}
	}

	/**
	 * Orders categories by String.compareTo on their names, which is case-sensitive: "Zoo" sorts
	 * before "apple" because capitals come first.
	 */
	public class CustomComparator implements Comparator<Category> 
	{
		@Override
		public int compare(Category o1, Category o2) 
		{
			return o1.getCategory_name().compareTo(o2.getCategory_name());
		}
	}

	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> 
	{
		JSONObject json = null;
		// The new page is added to categorylist, the adapter's list, only on the UI thread.
		ArrayList<Category> list = new ArrayList<Category>();

		@Override
		protected Void doInBackground(Void... p) 
		{
			if(!isCancelled()) 
			{
				try
				{
					String url=getString(R.string.connection)+getString(R.string.service_get_category_subcategory_list);
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					// The offset is the number of categories already held; with 20 shown, "20" is
					// sent and the next page follows them.
					params.add(new BasicNameValuePair("limit_start", String.valueOf(categorylist.size())));

					JSONParser jParser = new JSONParser();            
					json = jParser.makeHttpRequestReturnJsonObject(url, "POST", params);
					if(json!=null)
					{
						try
						{
							if(json.getString("response_code").equals("1"))
							{
								JSONArray jarray = json.getJSONArray("category");
								// Parsing matches AsyncGetCategoryList, but only this page is
								// inserted and no table is emptied, and a "0" response is passed
								// over without a message.
								for(int i=0;i<jarray.length();i++)
								{
									Category objCategory = new Category();
									JSONObject jObjCategory = jarray.getJSONObject(i);
									objCategory.setCategory_id(jObjCategory.getInt("category_id"));
									objCategory.setCategory_name(jObjCategory.getString("category_name"));
									objCategory.setImage_name(jObjCategory.getString("image_name"));
									try
									{
										JSONArray jarraySubCategory = jObjCategory.getJSONArray("subcategory");
										ArrayList<SubCategory> listSubCategory = new ArrayList<SubCategory>();

										for(int j=0;j<jarraySubCategory.length();j++)
										{
											SubCategory objSubCategory = new SubCategory();
											JSONObject jObj1 = jarraySubCategory.getJSONObject(j);
											objSubCategory.setSubcategory_id(jObj1.getInt("subcategory_id"));
											objSubCategory.setSubcategory_name(jObj1.getString("subcategory_name"));
											objSubCategory.setCategory_id(jObjCategory.getInt("category_id"));
											objSubCategory.setUser_id(jObj1.getInt("user_id"));
											objSubCategory.setStatus(jObj1.getInt("status"));
											objSubCategory.setIsprivate(jObj1.getInt("isprivate"));
											objSubCategory.setImage_name(jObj1.getString("image_name"));
											objSubCategory.setRejected_reason(jObj1.getString("rejected_reason"));

											listSubCategory.add(objSubCategory);
										}
										objCategory.setListSubCategory(listSubCategory);

										objDB.insertSubCategoryList(listSubCategory,objCategory.getCategory_id());

									}
									catch(Exception jee)
									{

									}
									list.add(objCategory);
								}
								objDB.insertCategoryList(list);

							}
						}
						catch(Exception jee)
						{
							jee.printStackTrace();
						}
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			try 
			{
				if(json==null){
					CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				}
				// On a failed request the page list is empty, so this adds nothing. After the page
				// is added, the whole list is sorted by name, so new rows can land among the old
				// ones rather than at the end.
				categorylist.addAll(list);
				Collections.sort(categorylist, new CustomComparator());	
				lv_category_list.onLoadMoreComplete();
			    // Scrolls to the last row before the adapter is told about the added data.
			    lv_category_list.setSelection(adapterCategory.getCount() - 1);
				adapterCategory.notifyDataSetChanged();	
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			objLoadMoreDataTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() 
		{
			// Completes the load-more request if the task is cancelled, since onPostExecute will
			// not run.
			lv_category_list.onLoadMoreComplete();
		}
	}

	private class AsyncGetNotificationCount extends AsyncTask<String,String,String>
	{
		private JSONObject json = null;
		private ProgressDialog pDialog = null;
		private int contest_live=0;
		private String contest_reward="";
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... param) 
		{
			try
			{
				String url=getString(R.string.connection)+getString(R.string.service_notification_get_count);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", String.valueOf(objDB.getUserID())));
				JSONParser jParser = new JSONParser();            
				json = jParser.makeHttpRequestReturnJsonObject(url, "POST", params);
				if(json!=null)
				{
					try
					{
						// contest_available is read before the response code; if it cannot be
						// parsed, the count is not stored and the earlier stored count is shown
						// instead.
						contest_live=Integer.parseInt(json.getString("contest_available"));
						if(contest_live==1)
						{
							contest_reward=json.getString("reward");
						}
						if(json.getString("response_code").equals("1"))
						{
							// The count goes through preferences, and onPostExecute reads it back
							// from there, so a failed fetch still shows the last stored count.
							appPrefs.setNewNotificationCount(json.getString("count"));
						}
					}
					catch(Exception jee)
					{
						jee.printStackTrace();
					}
				}
				return null;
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
				// A live contest brings up the popup, subject to the show-again preference.
				if(contest_live==1)
				{
					ShowDialogForNewContest(contest_reward);
				}
				String count = appPrefs.getNewNotificationCount();
				tv_notification_count.setText(count);
				// A count above zero shows the badge and rotates it. A count of "0" updates the
				// text but leaves the visibility as it was.
				if(Integer.parseInt(count)>0){
					tv_notification_count.setVisibility(View.VISIBLE);
					Animation anim_rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
					tv_notification_count.startAnimation(anim_rotate);
				}

			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			pDialog.dismiss();
			objAsyncGetNotificationCount=null;
		}
	}

	private class AsyncUpdateLatestAppVersion extends AsyncTask<String,String,String>
	{
		JSONObject json = null;
		double installed_app_version;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) 
		{
			try
			{
				String url = getString(R.string.connection)+getString(R.string.service_insert_latest_app_version);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_id", String.valueOf(objDB.getUserID())));
				PackageInfo pInfo = null;
				try {
					pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The version code is widened to a double, so code 12 is sent as "12.0".
				installed_app_version = pInfo.versionCode;
				params.add(new BasicNameValuePair("android_app_version", String.valueOf(installed_app_version)));
				JSONParser jParser = new JSONParser();            
				json = jParser.makeHttpRequestReturnJsonObject(url, "POST", params);
				return null;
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
				if(json!=null)
				{
					if(json.getString("response_code").equals("1"))
					{
						// Marks the report as done and stores the same "12.0" string, which makes
						// later version checks compare 12.0 with 12, find them equal and send
						// nothing more.
						appPrefs.setCalledAppVersionServiceFirstTime(true);
						appPrefs.setLatestAppVersion(String.valueOf(installed_app_version));
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			objAsyncUpdateLatestAppVersion = null;
		}
	}

}
