/*
 * On creation the screen wires its views, shows the Top 15 tab and, when online, starts one
 * AsyncGetRankings task that posts the stored user id. The task's onPostExecute replaces both
 * lists from the JSON arrays top15 and myrank and passes the rank string to showRankings.
 * showRankings fills the top-user header from the first top15 row, plays one of two audio clips
 * depending on whether that row is the local user, and builds fresh adapters. showTab only
 * switches which of the ScrollView and the my-rank list is visible, so it works before or after
 * the data arrives.
 */
package com.raltafen.quizi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltafen.quizi.adapter.LeaderBoardListAdapter;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.lazyloading.ImageLoader;
import com.raltafen.quizi.objects.LeaderBoard;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;
import com.raltafen.quizi.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Global leaderboard by total score: the top user, the top 15 and the rows around the user's own
 * rank, switched by two tabs. Reached from the left menu and from GetMoreQPActivity's Back.
 */
public class LeaderBoardActivity extends Activity {

	private TextView txtTitle, tv_topusername, tv_topuserscore, tv_topuserexpertise, txtRank, lblGetMoreQP, txtGetMoreQP;
	private ImageView img_topuser_flag, img_topribbon;
	private Button btnBack, btn_top15, btn_myrank;
	private ScrollView scrl;
	private ListView lv_top15, lv_myrank;
	private LinearLayout layoutGetMoreQP;
	private LeaderBoardListAdapter adapterTop15, adapterMyRank;
	/**
	 * Both lists start empty and are replaced, not filled, when the request succeeds; until then
	 * neither ListView has an adapter.
	 */
	private ArrayList<LeaderBoard> listTop15 = new ArrayList<LeaderBoard>();
	private ArrayList<LeaderBoard> listMyRank = new ArrayList<LeaderBoard>();
	private Database_Helper objDB = null;
	/**
	 * Non-null while a request is in flight; onPostExecute sets it back to null.
	 */
	private AsyncGetRankings objAsyncGetRankings = null;
	/**
	 * Set in onPreExecute and stopped in onPostExecute when the dialog closes.
	 */
	private AnimationDrawable anim = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leadorboard_activity);

		// Any failure during setup is only logged, leaving the screen without content.
		try {
			objDB = new Database_Helper(getContext());
			setViews();

			if (CommonFunctions.isConnectedToInternet(getContext())) {
				if (objAsyncGetRankings == null) {
					objAsyncGetRankings = new AsyncGetRankings();
					objAsyncGetRankings.execute();
				}
			} else {
				// Offline, only a toast is shown and no request is made.
				CommonFunctions.toastShort(getContext(), "No Internet Connection");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialize : Objects and Views.
	 */
	private void setViews() {
		try {
			txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setText("Leader Board");
			txtTitle.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});

			scrl = (ScrollView) findViewById(R.id.scrl_leaderboard);

			tv_topusername = (TextView) findViewById(R.id.tv_leaderboard_topusername);
			tv_topusername.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			tv_topuserscore = (TextView) findViewById(R.id.tv_leaderboard_topuserscore);
			tv_topuserscore.setTypeface(CommonFunctions.getChunkFive(getContext()));

			tv_topuserexpertise = (TextView) findViewById(R.id.tv_leaderboard_topuserexpertise);
			tv_topuserexpertise.setTypeface(CommonFunctions.getRockWell(getContext()));

			img_topuser_flag = (ImageView) findViewById(R.id.img_leaderboard_top_user_flag);
			img_topribbon = (ImageView) findViewById(R.id.img_leaderboard_topribbon);

			lv_top15 = (ListView) findViewById(R.id.lv_leadorboard_top15);
			lv_top15.setDivider(null);
			lv_myrank = (ListView) findViewById(R.id.lv_leadorboard_myrank);
			lv_myrank.setDivider(null);

			txtRank = (TextView) findViewById(R.id.txtRank);
			txtRank.setTypeface(CommonFunctions.getChunkFive(getContext()));

			lblGetMoreQP = (TextView) findViewById(R.id.lblGetMoreQP);
			lblGetMoreQP.setTypeface(CommonFunctions.getRockWell(getContext()));
			txtGetMoreQP = (TextView) findViewById(R.id.txtGetMoreQP);
			txtGetMoreQP.setTypeface(CommonFunctions.getRockWellBold(getContext()));

			// GetMoreQPActivity starts this screen again on its Back, so this one finishes.
			layoutGetMoreQP = (LinearLayout) findViewById(R.id.layoutGetMoreQP);
			layoutGetMoreQP.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getContext(), GetMoreQPActivity.class));
					finish();
				}
			});

			btn_top15 = (Button) findViewById(R.id.btn_leaderboard_top15);
			btn_top15.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btn_top15.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showTab(true);
				}
			});

			btn_myrank = (Button) findViewById(R.id.btn_leaderboard_myrank);
			btn_myrank.setTypeface(CommonFunctions.getChunkFive(getContext()));
			btn_myrank.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showTab(false);
				}
			});

			// The Top 15 tab is shown first.
			showTab(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Top 15 tab: the top user and the top 15 list. My Rank tab: the rows around the user's rank.
	 */
	private void showTab(boolean isTop15) {
		try {
			scrl.setVisibility(isTop15 ? View.VISIBLE : View.GONE);
			lv_myrank.setVisibility(isTop15 ? View.GONE : View.VISIBLE);
			btn_top15.setSelected(isTop15);
			btn_myrank.setSelected(!isTop15);
			// The selected tab gets the item background colour and the other one a transparent
			// background.
			btn_top15.setBackgroundColor(getResources().getColor(isTop15 ? R.color.leaderboard_item_bg : android.R.color.transparent));
			btn_myrank.setBackgroundColor(getResources().getColor(isTop15 ? android.R.color.transparent : R.color.leaderboard_item_bg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showRankings(String rank) {
		try {
			// The rank is shown exactly as the server sends it.
			txtRank.setText("Your Rank : " + rank);

			// With an empty top15 array the header keeps its layout content and no audio plays,
			// but the lists still get adapters.
			if (listTop15.size() > 0) {
				LeaderBoard top = listTop15.get(0);
				tv_topusername.setText(top.getDisplay_name());
				tv_topuserscore.setText(top.getTotal_score() + " QP");

				// The expertise string also picks the large ribbon drawable; 0 means no drawable
				// matched, so the layout image stays.
				String expertise = CommonFunctions.getUserExpertise(top.getTotal_score());
				tv_topuserexpertise.setText(expertise);
				int ribbonid = CommonFunctions.getRibbonIDFromDrawable(expertise, getContext(), "large");
				if (ribbonid != 0)
					img_topribbon.setImageResource(ribbonid);

				// The flag folder follows screen density: up to medium uses "small", up to high
				// uses "high", and anything denser uses "xhigh".
				int density = getResources().getDisplayMetrics().densityDpi;
				String flagurl = "";
				if (density <= DisplayMetrics.DENSITY_MEDIUM) {
					flagurl = getString(R.string.connection_country_img_url) + "small/" + top.getCountry_id() + ".png";
				} else if (density <= DisplayMetrics.DENSITY_HIGH) {
					flagurl = getString(R.string.connection_country_img_url) + "high/" + top.getCountry_id() + ".png";
				} else {
					flagurl = getString(R.string.connection_country_img_url) + "xhigh/" + top.getCountry_id() + ".png";
				}
				// Example: on a 240 dpi screen, country 12 loads the base URL + "high/12.png"; a
				// 480 dpi screen falls into "xhigh/".
				new ImageLoader(getContext()).DisplayImage(flagurl, img_topuser_flag, getResources());

				// The first clip plays only when the top row's user id equals the locally stored
				// one.
				if (top.getUser_id() == objDB.getUserID()) {
					CommonFunctions.playSong(getActivity(), getString(R.string.audio_top_leader1));
				} else {
					CommonFunctions.playSong(getActivity(), getString(R.string.audio_top_leader2));
				}
			}

			// New adapters are built over the replaced lists each time rankings arrive.
			adapterTop15 = new LeaderBoardListAdapter(getContext(), listTop15);
			lv_top15.setAdapter(adapterTop15);
			adapterMyRank = new LeaderBoardListAdapter(getContext(), listMyRank);
			lv_myrank.setAdapter(adapterMyRank);

			// The top 15 list sits in the ScrollView with the top user, so it gets the full height
			// of its rows.
			lv_top15.post(new Runnable() {

				@Override
				public void run() {
					// Posting delays the measurement until the list is attached and has layout
					// params.
					setListViewHeightBasedOnChildren(lv_top15, adapterTop15);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set Listview height based on list item height.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView, LeaderBoardListAdapter adapter) {
		try {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				// Each row is inflated fresh; measure(0, 0) passes UNSPECIFIED specs, so each row
				// reports its natural height without a width limit.
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Example: 15 rows of 80 px give 1200 px; dividers were removed in setViews, so no
			// divider height is added.
			params.height = totalHeight;
			listView.setLayoutParams(params);
			listView.requestLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A row missing user_id, display_name or total_score makes getInt or getString throw, which
	 * aborts the whole parse.
	 */
	private ArrayList<LeaderBoard> getLeaderBoardList(JSONArray jarray) throws Exception {
		ArrayList<LeaderBoard> list = new ArrayList<LeaderBoard>();
		for (int i = 0; i < jarray.length(); i++) {
			JSONObject jObj = jarray.getJSONObject(i);
			LeaderBoard objLeader = new LeaderBoard();
			objLeader.setUser_id(jObj.getInt("user_id"));
			objLeader.setDisplay_name(jObj.getString("display_name"));
			// The score is kept as text; getString also converts a numeric JSON value.
			objLeader.setTotal_score(jObj.getString("total_score"));
			// An empty or missing country_id is stored as 0.
			objLeader.setCountry_id(jObj.optInt("country_id", 0));
			list.add(objLeader);
		}
		return list;
	}

	/**
	 * Loads the rankings (service_get_rankings): the user's rank, the top 15 and the rows around
	 * the user.
	 */
	private class AsyncGetRankings extends AsyncTask<String, String, String> {

		/**
		 * Stays null if the request throws or the parser returns nothing; onPostExecute then shows
		 * the connection message.
		 */
		JSONObject json = null;
		ProgressDialog pDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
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
			pDialog.setCancelable(false);
			// setContentView comes after show so the custom layout replaces the dialog's own view,
			// which is built when it is first shown.
			pDialog.show();
			pDialog.setContentView(v);
		}

		@Override
		protected String doInBackground(String... param) {
			try {
				String url = getString(R.string.connection) + getString(R.string.service_get_rankings);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The user id comes from the local database.
				params.add(new BasicNameValuePair("user_id", String.valueOf(objDB.getUserID())));

				json = new JSONParser().makeHttpRequestReturnJsonObject(url, "POST", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is unused; onPostExecute reads the json field instead.
			return null;
		}

		@Override
		protected void onPostExecute(String status) {
			try {
				if (anim != null)
					anim.stop();
				pDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared whatever the outcome below.
			objAsyncGetRankings = null;
			try {
				if (json != null) {
					// Only "1" counts as success; otherwise the server's message is shown, and a
					// missing key throws and is caught below.
					if (json.getString("response_code").equals("1")) {
						// If myrank fails to parse, listTop15 has already been replaced but
						// showRankings is not called.
						listTop15 = getLeaderBoardList(json.getJSONArray("top15"));
						listMyRank = getLeaderBoardList(json.getJSONArray("myrank"));
						Debugger.debugE("Top 15 : " + listTop15.size() + " My rank rows : " + listMyRank.size());
						showRankings(json.getString("rank"));
					} else {
						CommonFunctions.toastLong(getContext(), json.getString("message"));
					}
				} else {
					CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finish current activity
	 */
	private void closeActivity() {
		finish();
	}

	/**
	 * Returns the activity itself.
	 */
	private Activity getActivity() {
		return this;
	}

	/**
	 * Returns the activity itself as a Context.
	 */
	private Context getContext() {
		return this;
	}
}
