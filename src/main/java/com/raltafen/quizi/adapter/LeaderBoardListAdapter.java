/*
 * Supplies the rows of a leaderboard list from LeaderBoard entries, which are given at
 * construction or swapped in later through add. For each row, getView inflates the row layout and
 * shows the display name and the total score with a " QP" suffix. It also shows a small ribbon
 * chosen from the score's expertise label, and passes a flag image URL built from the country id
 * and the screen density to ImageLoader. The row whose user id matches the id stored in the local
 * Database_Helper is drawn pink and bold, and every other row uses the regular typeface.
 */
package com.raltafen.quizi.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.quizi.R;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.lazyloading.ImageLoader;
import com.raltafen.quizi.objects.LeaderBoard;
import com.raltafen.quizi.util.CommonFunctions;

import java.util.ArrayList;

public class LeaderBoardListAdapter extends BaseAdapter {

	/**
	 * Groups the row's view lookups; getView builds a new holder on each call and never attaches
	 * it to the row.
	 */
	static class ViewHolder {
		ImageView img_ribbon, img_flag;
		TextView tv_username, tv_score;
	}

	private LayoutInflater mInflater;
	/**
	 * Stays null when the context-only constructor is used, and getCount reports zero rows in that
	 * case.
	 */
	private ArrayList<LeaderBoard> data = null;
	private Context context;

	/**
	 * Create a LeaderBoard adapter without data
	 */

	public LeaderBoardListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Create a LeaderBoard adapter with the given data
	 */

	public LeaderBoardListAdapter(Context context,ArrayList<LeaderBoard> DATA) {
		mInflater = LayoutInflater.from(context);
		this.data = DATA;
		this.context = context;
	}

	/**
	 * Remove all old data and assign new ArrayList
	 * 
	 * @param list
	 */
	public void add(ArrayList<LeaderBoard> list) {
		// Keeps a reference to the caller's list, so later changes to that list appear after the
		// next notifyDataSetChanged.
		this.data = list;
		notifyDataSetChanged();
	}

	/**
	 * Empties the current list in place, which is the same list object the caller passed to add or
	 * to the constructor.
	 */
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (data == null)
			return 0;
		else {
			return data.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A fresh row is inflated on every call rather than reusing convertView.
			convertView = mInflater.inflate(R.layout.leadorboard_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_leaderboard_username);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_leaderboard_score);
			// Highlight the row of the logged-in user
			if(data.get(position).getUser_id()==new Database_Helper(context).getUserID()){
				holder.tv_username.setTextColor(context.getResources().getColor(R.color.pink));
				holder.tv_score.setTextColor(context.getResources().getColor(R.color.pink));
				
				holder.tv_score.setTypeface(CommonFunctions.getRockWellBold(context));
				holder.tv_username.setTypeface(CommonFunctions.getRockWellBold(context));
			}else{
				holder.tv_score.setTypeface(CommonFunctions.getRockWell(context));
				holder.tv_username.setTypeface(CommonFunctions.getRockWell(context));
			}
			
			holder.img_ribbon = (ImageView) convertView.findViewById(R.id.img_leaderboard_ribbon);
			holder.img_flag = (ImageView) convertView.findViewById(R.id.img_leaderboard_flag);
			holder.tv_username.setText(data.get(position).getDisplay_name());
			holder.tv_score.setText(data.get(position).getTotal_score()+" QP");

			// Maps the score to an expertise label, then maps that label to the "small" ribbon
			// drawable id.
			String userExpertiseLabel=CommonFunctions.getUserExpertise(data.get(position).getTotal_score());
			int resid=CommonFunctions.getRibbonIDFromDrawable(userExpertiseLabel, context,"small");
			holder.img_ribbon.setImageDrawable(context.getResources().getDrawable(resid));
			
			ImageLoader imgloader = new ImageLoader(context);
			String url = "";

			// Example: a densityDpi of 240 (DENSITY_HIGH) fails the <= 160 test and passes the <=
			// 240 test, so the "high/" folder is used; 320 dpi falls through to "xhigh/".
			int DeviceDensity = context.getResources().getDisplayMetrics().densityDpi;

			// Pick the flag image size matching the screen density
			if (DeviceDensity <= DisplayMetrics.DENSITY_MEDIUM) {
				url = context.getString(R.string.connection_country_img_url) + "small/" + data.get(position).getCountry_id()
						+ ".png";
			} else if (DeviceDensity <= DisplayMetrics.DENSITY_HIGH) {
				url = context.getString(R.string.connection_country_img_url) + "high/" + data.get(position).getCountry_id()
						+ ".png";
			} else {
				url = context.getString(R.string.connection_country_img_url) + "xhigh/" + data.get(position).getCountry_id()
						+ ".png";
			}
			imgloader.DisplayImage(url, holder.img_flag, context.getResources());
			
		} catch (Exception e) {
			// If any step throws, the row is returned partly filled; if inflation itself fails,
			// the original convertView is returned instead.
			e.printStackTrace();
		}
		return convertView;
	}

}
