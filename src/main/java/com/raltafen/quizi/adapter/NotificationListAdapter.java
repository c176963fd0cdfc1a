/*
 * Shows notifications as list rows, each with a title, a message, a relative age, an icon and read
 * or unread styling. Rows are recycled: a ViewHolder is built once for each newly inflated view
 * and kept as its tag. For every position, getView then rewrites the holder's views, so a recycled
 * row does not keep the previous item's look. The items field holds the same list that is passed
 * to ArrayAdapter, so the superclass supplies the count while getView reads items directly.
 */
package com.raltafen.quizi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.quizi.R;
import com.raltafen.quizi.lazyloading.ImageLoader;
import com.raltafen.quizi.objects.Notification;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.TimeDifference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificationListAdapter extends ArrayAdapter<Notification> {

	/**
	 * The same list object that is given to the superclass; positions in getView index into it.
	 */
	private ArrayList<Notification> items;
	private Context c;

	public NotificationListAdapter(Context context, int textViewResourceId, ArrayList<Notification> DATA) {
		super(context, textViewResourceId, DATA);
		items = DATA;
		c = context;
	}

	/* Holds child views for one row. */
	private static class ViewHolder {
		ImageView img_notification_icon;
		TextView tv_title;
		TextView tv_message;
		TextView tv_time;
		LinearLayout ll_noti_item_new;
		LinearLayout ll_noti_icon_bg;
		LinearLayout ll_item_bg;
		LinearLayout ll_top_border;
		LinearLayout ll_bottom_border;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		try {
			// A holder is only created when there is no view to recycle; recycled views already
			// carry theirs as a tag.
			if (convertView == null) {

				LayoutInflater inflator = LayoutInflater.from(c);
				view = inflator.inflate(R.layout.notification_list_item, null);
				/**
				 * the child views in each row.
				 */
				ViewHolder holder = new ViewHolder();
				holder.tv_title = (TextView) view.findViewById(R.id.tv_notification_title);
				holder.tv_title.setTypeface(CommonFunctions.getRockWellBold(c));
				holder.tv_message = (TextView) view.findViewById(R.id.tv_notification_message);
				holder.tv_message.setTypeface(CommonFunctions.getRockWell(c));
				holder.img_notification_icon = (ImageView) view.findViewById(R.id.img_notification_icon);				
				holder.ll_noti_item_new = (LinearLayout) view.findViewById(R.id.ll_noti_item_new);
				holder.ll_noti_icon_bg = (LinearLayout) view.findViewById(R.id.ll_notification_icon_bg);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_notification_time);
				holder.tv_time.setTypeface(CommonFunctions.getRockWell(c));
				holder.ll_item_bg = (LinearLayout) view.findViewById(R.id.ll_notification_item_bg);
				holder.ll_top_border = (LinearLayout) view.findViewById(R.id.ll_noti_item_top_border);
				holder.ll_bottom_border = (LinearLayout) view.findViewById(R.id.ll_noti_item_bottom_border);
				view.setTag(holder);
			} else {

				view = convertView;
			}
			/**
			 * Retrieve the holder with the View for better performance
			 */
			ViewHolder holder = (ViewHolder) view.getTag();

			holder.tv_title.setText(items.get(position).getTitle());
			holder.tv_message.setText(items.get(position).getMessage());
			String url = items.get(position).getImage_url();

			// Added_time must match this exact pattern. A parse failure jumps to the outer catch,
			// which skips the icon, the read styling and the border for this row.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateString = items.get(position).getAdded_time();
			Date convertedDate = dateFormat.parse(dateString);

			TimeDifference tm = new TimeDifference(new Date(), convertedDate);

			// A negative difference hides the time with INVISIBLE rather than GONE, so the text
			// keeps its space and the row layout does not shift.
			if (tm.getDifferenceString().startsWith("-")) {
				holder.tv_time.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_time.setVisibility(View.VISIBLE);
				holder.tv_time.setText(tm.getDifferenceString());
			}

			try {

				/** Display default image */
				if (items.get(position).getImage_url() == null || items.get(position).getImage_url().contains("null") || items.get(position).getImage_url().length() == 0) {
					// This branch is taken for a null or empty URL, or for any URL containing the
					// text "null". It shows the no_image drawable on a rounded background, with
					// radius 10 and a 3-pixel stroke in the same colour.
					Drawable image = c.getResources().getDrawable(R.drawable.no_image);
					holder.img_notification_icon.setImageDrawable(image);

					GradientDrawable gdDefault = new GradientDrawable();
					gdDefault.setColor(c.getResources().getColor(R.color.notification_icon_bg));

					gdDefault.setCornerRadius(10);
					gdDefault.setStroke(3, c.getResources().getColor(R.color.notification_icon_bg));
					holder.ll_noti_icon_bg.setBackgroundDrawable(gdDefault);
				} else {

					GradientDrawable gdDefault = new GradientDrawable();
					// Color.parseColor throws on a colour code it cannot read, and the inner catch
					// then skips the icon download. The read styling below still runs.
					gdDefault.setColor(Color.parseColor(items.get(position).getBg_color_code()));

					gdDefault.setCornerRadius(10);
					gdDefault.setStroke(3, Color.parseColor(items.get(position).getBg_color_code()));
					holder.ll_noti_icon_bg.setBackgroundDrawable(gdDefault);

					/** Download image from server using image loader. */
					ImageLoader imgloader = new ImageLoader(c);
					String notification_url;

					// Picks the icon folder from the screen density: up to medium (160 dpi) uses
					// mdpi, up to high (240) uses hdpi, and up to xhigh (320) uses xhdpi. Anything
					// denser uses xxhdpi, so a 480 dpi screen loads from xxhdpi and a 213 dpi
					// screen from hdpi.
					int density = c.getResources().getDisplayMetrics().densityDpi;

					if (density <= DisplayMetrics.DENSITY_MEDIUM) {
						notification_url = c.getString(R.string.connection_user_notification_icon_url) + "mdpi/" + items.get(position).getImage_url();

					} else if (density <= DisplayMetrics.DENSITY_HIGH) {
						notification_url = c.getString(R.string.connection_user_notification_icon_url) + "hdpi/" + items.get(position).getImage_url();
					} else if (density <= DisplayMetrics.DENSITY_XHIGH) {
						notification_url = c.getString(R.string.connection_user_notification_icon_url) + "xhdpi/" + items.get(position).getImage_url();
					} else {
						notification_url = c.getString(R.string.connection_user_notification_icon_url) + "xxhdpi/" + items.get(position).getImage_url();
					}

					imgloader.DisplayImage(notification_url, holder.img_notification_icon, c.getResources());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Both branches set every colour and visibility they touch, because a recycled row may
			// still carry the other state. Viewed items get muted text, a light blue background
			// and a gray top border, and their new-marker is hidden.
			if (items.get(position).isViewd()) {
				holder.tv_time.setTextColor(c.getResources().getColor(R.color.notification_read_text_color));
				holder.tv_title.setTextColor(c.getResources().getColor(R.color.notification_read_text_color));
				holder.tv_message.setTextColor(c.getResources().getColor(R.color.notification_read_text_color));
				holder.ll_item_bg.setBackgroundColor(c.getResources().getColor(R.color.notification_item_bg_light_blue));
				holder.ll_top_border.setBackgroundColor(c.getResources().getColor(R.color.gray));

				holder.ll_noti_item_new.setVisibility(View.GONE);
			} else {
				holder.tv_time.setTextColor(c.getResources().getColor(R.color.notification_bg_logo_darkblue));
				holder.tv_title.setTextColor(c.getResources().getColor(R.color.notification_bg_logo_darkblue));
				holder.tv_message.setTextColor(c.getResources().getColor(R.color.notification_message_text_color_new));
				holder.ll_item_bg.setBackgroundColor(c.getResources().getColor(R.color.white));
				holder.ll_top_border.setBackgroundColor(c.getResources().getColor(R.color.notification_bg_logo_green_new));
				holder.ll_noti_item_new.setVisibility(View.VISIBLE);
			}

			// Only the last row shows a bottom border; with five items, just position 4 shows it.
			if (position == items.size() - 1) {
				holder.ll_bottom_border.setVisibility(View.VISIBLE);
			} else {
				holder.ll_bottom_border.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns the recycled or newly inflated view even after a caught failure.
		return view;
	}

}
