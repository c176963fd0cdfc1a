/*
 * Backs a country picker list with a prefix filter, and writes the tapped country into whichever
 * screen opened it. The target screen is chosen by the from string: "dashboard", "editprofile", or
 * any other value for registration. getView binds each row and gives it a click listener that
 * reads the country id stored on the row's holder. nameFilter searches the full copy in itemsAll
 * and refills the adapter's contents with the matches, while getView and getCount read items.
 */
package com.raltafen.quizi.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.raltafen.quizi.DashboardActivity;
import com.raltafen.quizi.R;
import com.raltafen.quizi.Registeration;
import com.raltafen.quizi.UserProfileEditActivity;
import com.raltafen.quizi.lazyloading.ImageLoader;
import com.raltafen.quizi.objects.Country;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;

import java.util.ArrayList;

public class CountryListAdapter extends ArrayAdapter<Country> implements Filterable {

	private LayoutInflater mInflater;
	private Context c;
	/**
	 * The editprofile and registration branches dismiss this dialog after a selection, and so does
	 * the catch block on any exception.
	 */
	private Dialog d = null;
	private String from = null;
	private ArrayList<Country> items, itemsAll, suggestions;

	public CountryListAdapter(Context context, int viewResourceId,
			ArrayList<Country> DATA, Dialog dialog, String from) {
		super(context, viewResourceId, DATA);
		this.mInflater = LayoutInflater.from(context);
		this.d = dialog;
		this.items = DATA;
		this.c = context;
		// Shallow copy taken once at construction, so filtering always searches the complete
		// starting list even after the shown list has been cleared and refilled; addAll does not
		// update it.
		this.itemsAll = (ArrayList<Country>) items.clone();
		this.suggestions = new ArrayList<Country>();
		this.from = from;
	}

	/**
	 * Swaps only the list that getView and getCount read; the list held by ArrayAdapter and
	 * itemsAll stay as they were.
	 */
	public void addAll(ArrayList<Country> countries) {
		this.items = countries;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? -1 : items.size();
	}

	@Override
	public Country getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// The holder and its click listener are created only when a row is inflated, and recycled
		// rows reuse them, so the listener reads holder.countryid at click time instead of
		// capturing a position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.country_list_item, null);
			holder = new ViewHolder();
			holder.tv_countryname = (TextView) convertView
					.findViewById(R.id.tv_countrylist_countryname);
			holder.tv_countryname
					.setTypeface(CommonFunctions.getRockWell(getContext()));

			holder.tv_countryname.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The "dashboard" branch only updates the dashboard fields and leaves the
						// dialog open; a null from throws here and lands in the catch, which
						// dismisses the dialog.
						if (from.equals("dashboard")) {
							DashboardActivity.country_id = holder.countryid;
							DashboardActivity.ac_countryname
									.setText(holder.tv_countryname.getText()
											.toString());
						} else if (from.equals("editprofile")) {
							UserProfileEditActivity.country_id = holder.countryid;
							int density = c.getResources().getDisplayMetrics().densityDpi;

							String flagurl = "";
							// Picks the flag folder by screen density: up to 160 dpi uses small/,
							// up to 240 uses high/, and anything above, such as 320 or 480, uses
							// xhigh/; country id 5 on a 240 dpi screen gives the base URL plus
							// "high/5.png".
							if (density <= DisplayMetrics.DENSITY_MEDIUM)
								flagurl = c.getString(R.string.connection_country_img_url)
										+ "small/"
										+ holder.countryid
										+ ".png";
							else if (density <= DisplayMetrics.DENSITY_HIGH)
								flagurl = c.getString(R.string.connection_country_img_url)
										+ "high/"
										+ holder.countryid
										+ ".png";
							else
								flagurl = c.getString(R.string.connection_country_img_url)
										+ "xhigh/"
										+ holder.countryid
										+ ".png";

							Debugger.debugE("Flag : " + flagurl);

							ImageLoader img = new ImageLoader(getContext());
							img.DisplayImage(flagurl,
									UserProfileEditActivity.img_country,
									c.getResources());
							d.dismiss();
						} else {
							Registeration.ac_countryname.setText(holder.tv_countryname.getText().toString());
							Registeration.btn_selectcountry.setText(holder.tv_countryname.getText().toString());
							d.dismiss();
						}
					} catch (Exception e) {
						d.dismiss();
						e.printStackTrace();
					}
				}
			});

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for both new and recycled rows, so the holder always carries the id of the country
		// it now shows.
		holder.tv_countryname.setText(items.get(position).getCountry_name());
		holder.countryid = items.get(position).getCountry_id();
		convertView.setPadding(0, 0, 0, 0);

		return convertView;

	}

	static class ViewHolder {
		TextView tv_countryname;
		int countryid = 0;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			String name = ((Country) (resultValue)).getCountry_name();
			return name;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results;
			// A null constraint returns empty results with count 0, which publishResults ignores,
			// so the list stays as it was.
			if (constraint != null) {
				// A new list for each pass, so the results an earlier pass handed to
				// publishResults stay as they were.
				suggestions = new ArrayList<Country>();
				for (Country country : itemsAll) {
					// Case-insensitive prefix match: "in" matches "India" and "Indonesia" but not
					// "Spain".
					if (country
							.getCountry_name()
							.toLowerCase()
							.startsWith(
									constraint.toString().toLowerCase())) {
						suggestions.add(country);
					}
				}
				results = new FilterResults();
				results.values = suggestions;
				results.count = suggestions.size();
				return results;
			} else {
				results = new FilterResults();
				return results;
			}
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			ArrayList<Country> filteredList = (ArrayList<Country>) results.values;
			// When nothing matches, the previous contents stay on screen. clear and add act on the
			// list handed to super, which is the same list the constructor stored as items, so
			// getView sees the matches unless addAll has since replaced items.
			if (results != null && results.count > 0) {
				clear();
				for (Country c : filteredList) {
					add(c);
				}
				notifyDataSetChanged();
			}
		}
	};
}
