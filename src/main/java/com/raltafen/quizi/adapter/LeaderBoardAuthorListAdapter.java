/*
 * Lists leaderboard authors from the second entry of DashboardActivity.Author_List onward,
 * numbering the rows from 2. Each row shows a rank, display name and author points, highlights the
 * signed-in user in orange, and loads a profile photo and a density-specific country flag. The
 * constructor copies its rows from that shared static list, so Author_List must be filled before
 * the adapter is built.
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

import com.raltafen.quizi.DashboardActivity;
import com.raltafen.quizi.R;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.lazyloading.ImageLoader;
import com.raltafen.quizi.lazyloading.ImageLoaderForUserProfile;
import com.raltafen.quizi.objects.Contest_Leaderboard;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;

import java.util.ArrayList;

public class LeaderBoardAuthorListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context c;
	private ArrayList<Contest_Leaderboard> data = null;

	public LeaderBoardAuthorListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		data = new ArrayList<Contest_Leaderboard>();
		// Entry 0 is always skipped. With in_top_authors true, every later entry is copied;
		// otherwise the last entry is left out as well, so a list of 10 yields indexes 1 to 9 or 1
		// to 8.
		int size = 0;
		if (DashboardActivity.in_top_authors)
			size = DashboardActivity.Author_List.size();
		else
			size = DashboardActivity.Author_List.size() - 1;
		for (int i = 1; i < size; i++) {
			data.add(DashboardActivity.Author_List.get(i));
		}
		
		this.c = context;
	}

	/**
	 * Replaces the list reference without copying it.
	 */
	public void add(ArrayList<Contest_Leaderboard> leaders) {
		this.data = leaders;
		notifyDataSetChanged();
	}

	public void clear() {
		this.data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return data == null ? -1 : data.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			convertView = mInflater.inflate(
					R.layout.leadorboard_author_list_item, null);

			final ViewHolder holder = new ViewHolder();
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_leaderboard_author_username);
			holder.tv_score = (TextView) convertView
					.findViewById(R.id.tv_leaderboard_author_score);
			holder.img_user_photo = (ImageView) convertView
					.findViewById(R.id.img_authorboard_userphoto);

			holder.img_flag = (ImageView) convertView
					.findViewById(R.id.img_leaderboard_author_flag);
			
			// The signed-in user's id is read from Database_Helper and parsed to int on every
			// bind; a non-numeric stored id throws NumberFormatException, which the catch below
			// handles, leaving the row only partly bound.
			Debugger.debugE(data.get(position).getUser_id()+" : "+Integer.parseInt(new Database_Helper(c).getUserDetail().getUser_id()));
			if (data.get(position).getUser_id() == Integer
					.parseInt(new Database_Helper(c).getUserDetail()
							.getUser_id())) {
				holder.tv_username.setTextColor(c.getResources().getColor(
						R.color.orange));
				holder.tv_score.setTextColor(c.getResources().getColor(
						R.color.orange));
				holder.tv_username.setTypeface(CommonFunctions
						.getRockWellBold(c));
				holder.tv_score.setTypeface(CommonFunctions.getRockWellBold(c));
			} else {

				holder.tv_score.setTypeface(CommonFunctions.getRockWellBold(c));
				holder.tv_username.setTypeface(CommonFunctions
						.getRockWellBold(c));
			}
			// Adds 2 because data[0] is the second entry of Author_List, so position 0 shows "2.
			// name".
			holder.tv_username.setText((position + 2) + ". "
					+ data.get(position).getDisplay_name());
			holder.tv_score.setText(data.get(position).getAuthor_points());

			if (data.get(position).getUser_image() != null
					&& data.get(position).getUser_image().length() > 0) {
				String profile_pic = "";
				// Full https URLs are used as they are; any other value is treated as a file name
				// and appended to the profile base URL. A null or empty value leaves the photo
				// view as inflated.
				if (data.get(position).getUser_image().startsWith("https://"))
					profile_pic = data.get(position).getUser_image();
				else
					profile_pic += c.getString(
							R.string.connection_user_profile_url)
							+ data.get(position).getUser_image();

				Debugger.debugE("Profile : " + profile_pic);

				int height = 60;
				int width = 60;

				ImageLoaderForUserProfile imgloader_user_pic = new ImageLoaderForUserProfile(
						c, height, width);
				imgloader_user_pic
						.DisplayImage(profile_pic, holder.img_user_photo,
								c.getResources());
			}

			ImageLoader imgloader = new ImageLoader(c);
			int density = c.getResources().getDisplayMetrics().densityDpi;
			String flagurl = "";
			// Flag folder by density: up to 160 dpi uses small/, up to 240 uses high/, and
			// anything above uses xhigh/; country id 3 on a 480 dpi screen gives the base URL plus
			// "xhigh/3.png".
			if (density <= DisplayMetrics.DENSITY_MEDIUM)
				flagurl = c.getString(R.string.connection_country_img_url)
						+ "small/" + data.get(position).getCountry_id()
						+ ".png";
			else if (density <= DisplayMetrics.DENSITY_HIGH)
				flagurl = c.getString(R.string.connection_country_img_url)
						+ "high/" + data.get(position).getCountry_id() + ".png";
			else
				flagurl = c.getString(R.string.connection_country_img_url)
						+ "xhigh/" + data.get(position).getCountry_id()
						+ ".png";
			imgloader.DisplayImage(flagurl, holder.img_flag, c.getResources());

		} catch (Exception e) {
			// Any failure is printed, and the row is returned bound as far as it got.
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv_username, tv_score;
		ImageView img_user_photo, img_flag;

	}

}
