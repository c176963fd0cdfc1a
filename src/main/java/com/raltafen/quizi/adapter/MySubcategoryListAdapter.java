/*
 * Shows a list of subcategories in rows whose colours alternate, each row holding a name, a Public
 * or Private label and a status dot. The list comes from the constructor or from add, and getView
 * inflates a fresh row for every position, ignoring convertView.
 */
package com.raltafen.quizi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.quizi.R;
import com.raltafen.quizi.objects.SubCategory;
import com.raltafen.quizi.util.CommonFunctions;

import java.util.ArrayList;

public class MySubcategoryListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Stays null until a list is supplied; getCount then returns 0, so getView is not asked for
	 * rows.
	 */
	private ArrayList<SubCategory> data = null;

	private Context c;

	public MySubcategoryListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		c = context;
	}

	public MySubcategoryListAdapter(Context context, ArrayList<SubCategory> DATA) {
		mInflater = LayoutInflater.from(context);
		data = DATA;
		c = context;
	}

	/**
	 * Keeps the given list object itself rather than a copy, and triggers a redraw.
	 */
	public void add(ArrayList<SubCategory> newData) {
		data = newData;
		notifyDataSetChanged();
	}

	/**
	 * Empties the held list in place, so the caller's list is emptied too.
	 */
	public void clear() {
		if (data != null) {
			data.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (data == null) ? 0 : data.size();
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
			convertView = mInflater.inflate(R.layout.my_subcategory_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_subcatname = (TextView) convertView.findViewById(R.id.tv_userprofile_subcatname);
			holder.tv_subcatname.setTypeface(CommonFunctions.getRockWellBold(c));
			holder.tv_isprivate=(TextView)convertView.findViewById(R.id.txtSubCatStatus);
			holder.tv_isprivate.setTypeface(CommonFunctions.getRockWell(c));
			
			holder.img_approval = (ImageView) convertView.findViewById(R.id.img_userprofile_subcat_is_approved);
			holder.lila_subcat=(LinearLayout)convertView.findViewById(R.id.lila_userprofile_subcatlist);
		
			holder.layoutStatus= (LinearLayout)convertView.findViewById(R.id.layoutStatus);
			// Even positions get a white row with the dark status background, and odd ones get the
			// approve_dark row with the light status background; for example, position 0 is white
			// and position 1 is dark.
			if (position % 2 == 0) {

				holder.lila_subcat.setBackgroundColor(c.getResources().getColor(R.color.white));
				holder.layoutStatus.setBackgroundResource(R.drawable.bg_approve_status_dark);

			} else {

				holder.lila_subcat.setBackgroundColor(c.getResources().getColor(R.color.approve_dark));
				holder.layoutStatus.setBackgroundResource(R.drawable.bg_approve_status_light);
			}
			
			holder.tv_subcatname.setText(data.get(position).getSubcategory_name());
			
			// Only 0 counts as public; any other value, such as 1 or 2, shows "Private". The same
			// word is also stored as the view's tag.
			if(data.get(position).getIsprivate()==0){
				holder.tv_isprivate.setTag("Public");
				holder.tv_isprivate.setText("Public");
			}else{
				holder.tv_isprivate.setTag("Private");
				holder.tv_isprivate.setText("Private");
			}
			

			// Status 0 shows green and 1 shows yellow. Status 2 shows a red dot pulsing every 370
			// ms and makes the whole row tappable to show the rejected reason. Other values leave
			// the dot as the layout defines it.
			if (data.get(position).getStatus() == 0) {
				holder.img_approval.setImageDrawable(c.getResources().getDrawable(R.drawable.green_round));
			} else if (data.get(position).getStatus() == 1) {
				holder.img_approval.setImageDrawable(c.getResources().getDrawable(R.drawable.yellow_round));
			} else if (data.get(position).getStatus() == 2) {
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(370);
				anim.setStartOffset(20);
				anim.setRepeatMode(Animation.REVERSE);
				anim.setRepeatCount(Animation.INFINITE);
				holder.img_approval.startAnimation(anim);
				holder.img_approval.setImageDrawable(c.getResources().getDrawable(R.drawable.red_round));
				
				holder.lila_subcat.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The cast requires the adapter's context to be an Activity; if it is
							// not, the exception is only printed.
							CommonFunctions.showCustomAlertForSuccess((Activity) c,data.get(position).getRejected_reason(), false, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returned even if a step above failed, in which case the row may be only partly filled.
		return convertView;
	}

	static class ViewHolder {
		LinearLayout lila_subcat;
		LinearLayout layoutStatus;
		TextView tv_isprivate;
		TextView tv_subcatname;
		
		ImageView img_approval;
	}

}
