/*
 * Shows a full-screen splash screen at launch, prepares local state, and then opens either the
 * dashboard or the home screen. onCreate clears the stored OTP, makes sure the database exists,
 * reads the user record, starts push registration, reports the install once, and deletes plain
 * files from an app-named folder on external storage. It then reaches Navigate in one of two ways:
 * at once when categories are cached or there is no connection, or after AsyncGetCategoryList has
 * downloaded and stored the category tree. Navigate starts the daily version check and opens the
 * next screen after one second. The background tasks share appPrefs, objDB and categorylist with
 * the activity, and each sets its own field back to null when it ends.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.raltafen.quizi.database.DataBase;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Category;
import com.raltafen.quizi.objects.SubCategory;
import com.raltafen.quizi.objects.UserDetails;
import com.raltafen.quizi.pushnotification.RegistrationIntentService;
import com.raltafen.quizi.util.AppPreferences;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.JSONParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity
{

	/**
	 * Read once in onCreate; the delayed runnable in Navigate picks the next screen from its user
	 * id.
	 */
	UserDetails			objUser;
	AppPreferences		appPrefs;
	private AsyncApplicationInstallTracker		objAppInstallTracker					= null;
	/**
	 * Non-null while a download runs; onCreate checks it before starting one, and onPostExecute
	 * resets it.
	 */
	private AsyncGetCategoryList				objAsyncGetCategoryList					= null;
	/**
	 * Works the same way as the category task field: getAppUpgradeVersion starts a new task only
	 * while this is null.
	 */
	private AsyncGetLatestAppVersion	objAsyncGetLatestAppVersion			= null;
	
	/**
	 * Filled from the database in onCreate, then cleared and refilled on the background thread by
	 * AsyncGetCategoryList.
	 */
	private ArrayList<Category>					categorylist							= new ArrayList<Category>();
	private Database_Helper						objDB									= null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.splash);
			
			appPrefs	=	new AppPreferences(getContext());

			appPrefs.setOTP("");

			//Create database if does not exist already
			try 
			{
				// A failure here is only logged, and the Database_Helper calls below still run.
				DataBase objDBase = new DataBase(getActivity());
				objDBase.open();
				objDBase.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			//get User Details from Database
			objDB=new Database_Helper(getContext());
			objUser	= objDB.getUserDetail();

			/* Starting the push notification registration service */
			try
			{
				Intent objintent	=	new Intent(getContext(), RegistrationIntentService.class);
				startService(objintent);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// The flag is set only inside the task after the POST returns without an exception, so
			// an offline launch or a failed request leads to another attempt on a later launch.
			if(!appPrefs.isInstallTrackSubmitted())
			{
				if(CommonFunctions.isConnectedToInternet(getContext()))
				{
					objAppInstallTracker	= new AsyncApplicationInstallTracker();
					objAppInstallTracker.execute();
				}
			}

			//Deleting app files from external storage
			try 
			{
				// The folder is the external storage root joined with the app_name string
				// resource.
				File dir1 = new File(Environment.getExternalStorageDirectory() + "/"
						+ getResources().getString(R.string.app_name));
				if (dir1.isDirectory())
				{
					// Only plain files directly inside the folder are deleted; subfolders and
					// their contents stay, and the result of delete is ignored.
					String[] children = dir1.list();
				
					for (int i = 0; i < children.length; i++)
					{
						File f = new File(dir1, children[i]);
						if(f.isFile())
						{
							f.delete();
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			/*---------- Getting Category List -----------*/
			
			categorylist	=	objDB.getCategoryListWithSubCategory();
			
			// Categories are downloaded only when none are stored; a non-empty cache is used as
			// is, with no refresh on this launch.
			if(categorylist.size()==0)
			{
				if(CommonFunctions.isConnectedToInternet(getContext()))
				{
					if(objAsyncGetCategoryList==null)
					{
						objAsyncGetCategoryList=new AsyncGetCategoryList();
						objAsyncGetCategoryList.execute();
					}
				}
				else
				{
					// With no connection and an empty cache, the app moves on without any
					// categories.
					Navigate();
				}
			}
			else
			{
				Navigate();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * invokes any one of screen based on login status
	 */
	private void Navigate()
	{
		try
		{
			//Get latest App Version - see AsyncGetLatestAppVersion
			getAppUpgradeVersion();
			
			Handler objH = new Handler();
			// The one-second delay keeps the splash visible. The version task started above runs
			// on its own and is not awaited.
			objH.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Intent objInt = null;

						// A non-null user id means a stored login, which leads to the dashboard;
						// otherwise the home screen opens.
						if(objUser.getUser_id()!=null)
						{
							objInt = new Intent(SplashActivity.this, DashboardActivity.class);
							objInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(objInt);
						}
						else
						{
							objInt = new Intent(SplashActivity.this, HomeScreen.class);
							objInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(objInt);
						}
						// Finishing the splash means pressing back on the next screen does not
						// return here.
						closeActivity();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}, 1000);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	

	// Getting latest App Version, at most once a day
	
	private void getAppUpgradeVersion()
	{
		// The day-month-year string changes once per calendar day, so only the first online launch
		// of a day passes the comparison below.
		SimpleDateFormat	formatter		= new SimpleDateFormat( "dd-MM-yyyy");
		String dt_currdate	= formatter.format(new Date());
		
		if(!appPrefs.getTodayDate().equals(dt_currdate))
		{
			if(CommonFunctions.isConnectedToInternet(getContext()))
			{
				//Set last accessed date for App_update_version in Preference
				appPrefs.setTodayDate(dt_currdate);

				// The date was stored before the request ran, so a failed request is not retried
				// until the next day.
				if(objAsyncGetLatestAppVersion==null)
				{
					objAsyncGetLatestAppVersion	= new AsyncGetLatestAppVersion();
					objAsyncGetLatestAppVersion.execute();
				}
			}
		}
	}
	

	private void closeActivity()
	{
		finish();
	}

	private Context getContext()
	{
		return this;
	}

	private Activity getActivity()
	{
		return SplashActivity.this;
	}

	/**
	 * To get LatestAppVersion from the server
	 */
	private class AsyncGetLatestAppVersion extends AsyncTask<String, String, String>
	{
		/**
		 * Holds the raw response text, which is also the task's result.
		 */
		String	latest_app_version = "";
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args)
		{
			try
			{
				//Getting application's package name
				String packagename = getApplicationContext().getPackageName();
				
				//Creating list of parameters to be passed while making request
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("packagename", packagename));
				params1.add(new BasicNameValuePair("phonetype", "android"));
				
				//Calling JSONParser to make a GET_Request and receive response string
				JSONParser jParser = new JSONParser();
				latest_app_version = jParser.makeHttpRequestReturnString(getResources().getString(R.string.version_upgrade_url), "GET", params1);
				
				//Compare latest version received from server to the latest version available in preferences
				double latestapp_device	= Double.parseDouble(appPrefs.getLatestAppVersion());
				// The server must reply with plain integer text. Otherwise NumberFormatException
				// is caught below and the preferences stay unchanged.
				int latestapp_server	= Integer.parseInt(latest_app_version);
				
				// For example, a stored "3" parses to 3.0 and a server reply of "4" gives 4; 3.0 <
				// 4, so "4" is stored.
				if (latestapp_device < latestapp_server)
				{
					//set latest_app_version into preferences
					appPrefs.setLatestAppVersion(latest_app_version);

				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return latest_app_version;
		}

		@Override
		protected void onPostExecute(String latest_app_version)
		{
			// The downloaded version is not used here; the only effect is that the field is
			// cleared.
			super.onPostExecute(null);
			objAsyncGetLatestAppVersion=null;
		}
	}

	/**
	 * Reports the application install to the server
	 */
	private class AsyncApplicationInstallTracker extends AsyncTask<String, String, String>
	{
		String	result = "";
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args)
		{
			
			try
			{

				// Preparing post params
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("deviceid",CommonFunctions.getDeviceId(getContext()))); 
				params1.add(new BasicNameValuePair("devicetype","android")); 
				params1.add(new BasicNameValuePair("ipaddress", CommonFunctions.getIpAddress())); 
				
				// getting JSON string from service
				JSONParser jParser = new JSONParser();
				String URL=getResources().getString(R.string.connection)+getResources().getString(R.string.service_install_tracker);
				// The reply is ignored: any call that returns without throwing counts as a
				// successful report.
				jParser.makeHttpRequestReturnJsonObject(URL, "POST", params1); 
				
				appPrefs.setInstallTrackSubmitted(true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(null);
			objAppInstallTracker=null;
		}
	}


	/**
	 * Getting Category and Sub Category List from server 
	 */
	private class AsyncGetCategoryList extends AsyncTask<String, String, String>
	{
		JSONObject json = null;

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
				
				String url = getString(R.string.connection)+getString(R.string.service_get_category_subcategory_list);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Requests the list starting at offset 0.
				params.add(new BasicNameValuePair("limit_start", "0")); 

				// getting JSON string from service
				JSONParser jParser = new JSONParser();
				json = jParser.makeHttpRequestReturnJsonObject(url, "POST", params);
				
				try
				{
					// Only response code "1" replaces local data. A null reply or any other code
					// leaves both tables and categorylist unchanged.
					if (json != null && json.getString("response_code").equals("1"))
					{

						JSONArray jarray = json.getJSONArray("category");

						// categorylist is cleared on the background thread.
						categorylist.clear();
						// The sub-category table is emptied before the loop and refilled per
						// category, but the category table is emptied only after the loop. An
						// exception outside the inner try leaves the sub-category table partly
						// refilled and the category table untouched.
						objDB.truncateTable(DataBase.TBL_SUBCATEGORY_INT);

						for(int i = 0; i < jarray.length(); i++)
						{
							//Category object to hold the fetch values
							Category objCategory=new Category();

							JSONObject jObjCategory=jarray.getJSONObject(i);
							// A missing category key throws into the outer catch, which abandons
							// the remaining categories and skips the category table update.
							objCategory.setCategory_id(jObjCategory.getInt("category_id"));
							objCategory.setCategory_name(jObjCategory.getString("category_name"));
							objCategory.setImage_name(jObjCategory.getString("image_name"));
							
							try
							{
								// A bad key in any subcategory jumps to the inner catch. That
								// category's subcategories are then neither set nor stored, but
								// the category itself is still added.
								JSONArray jarraySubCategory	= jObjCategory.getJSONArray("subcategory");
								ArrayList<SubCategory> listSubCategory	=	new ArrayList<SubCategory>();
								
								for (int j = 0; j < jarraySubCategory.length(); j++)
								{
									//SubCategory object to hold the fetch values
									SubCategory objSubCategory=new SubCategory();
									
									JSONObject jObj1 = jarraySubCategory.getJSONObject(j);

									objSubCategory.setSubcategory_id(jObj1.getInt("subcategory_id"));
									objSubCategory.setSubcategory_name(jObj1.getString("subcategory_name"));
									// The category id comes from the parent JSON object, not from
									// the subcategory entry.
									objSubCategory.setCategory_id(jObjCategory.getInt("category_id"));
									objSubCategory.setUser_id(jObj1.getInt("user_id"));
									objSubCategory.setStatus(jObj1.getInt("status"));
									objSubCategory.setIsprivate(jObj1.getInt("isprivate"));
									objSubCategory.setImage_name(jObj1.getString("image_name"));
									objSubCategory.setRejected_reason(jObj1.getString("rejected_reason"));
									
									listSubCategory.add(objSubCategory);
								}

								objCategory.setListSubCategory(listSubCategory);
								
								objDB.insertSubCategoryList(listSubCategory, objCategory.getCategory_id());
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							categorylist.add(objCategory);
						}
						// The category table is emptied and rewritten only after every category
						// has been read.
						objDB.truncateTable(DataBase.TBL_CATEGORY_INT);
						objDB.insertCategoryList(categorylist);
						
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
			// The result is always null; onPostExecute does not use it.
			return null;
		}

		@Override
		protected void onPostExecute(String status)
		{
			try
			{
				// The field is cleared and Navigate runs whether the download succeeded or not, so
				// the app always moves on.
				objAsyncGetCategoryList=null;
				Navigate();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
}
