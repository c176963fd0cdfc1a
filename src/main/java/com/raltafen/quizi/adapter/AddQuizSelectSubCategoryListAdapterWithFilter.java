package com.raltafen.quizi.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.raltafen.quizi.AddQuizActivity;
import com.raltafen.quizi.R;
import com.raltafen.quizi.objects.SubCategory;
import com.raltafen.quizi.util.CommonFunctions;

import java.util.ArrayList;

/**
 * Rows of the sub-category picker. Only the constructor that takes a Dialog makes rows clickable.
 */
public class AddQuizSelectSubCategoryListAdapterWithFilter extends
		ArrayAdapter<SubCategory> implements Filterable {

	private LayoutInflater mInflater;
	private ArrayList<SubCategory> items;
	private ArrayList<SubCategory> itemsAdapter = new ArrayList<SubCategory>();
	/**
	 * True only through the Dialog constructor. It decides whether click listeners are attached.
	 */
	private boolean isFromAddQuize = false;
	private Dialog d = null;
	private Context context = null;

	public AddQuizSelectSubCategoryListAdapterWithFilter(Context context,
			int viewResourceId, ArrayList<SubCategory> DATA, Dialog dialog) {
		super(context, viewResourceId, DATA);
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		d = dialog;
		items = DATA;
		this.context = context;
		// The list is copied element by element, so later adds or removes on DATA do not reach
		// itemsAdapter.
		for (int i = 0; i < DATA.size(); i++) {
			itemsAdapter.add(DATA.get(i));
		}
		isFromAddQuize = true;
	}

	/**
	 * Display-only mode: d stays null and no row listener is ever set.
	 */
	public AddQuizSelectSubCategoryListAdapterWithFilter(Context context,
			int viewResourceId, ArrayList<SubCategory> DATA) {
		super(context, viewResourceId, DATA);
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		items = DATA;
		this.context = context;
		isFromAddQuize = false;
		for (int i = 0; i < DATA.size(); i++) {
			itemsAdapter.add(DATA.get(i));
		}
	}

	/**
	 * Only the displayed list is swapped. The filter keeps searching itemsAdapter.
	 */
	public void addAll(ArrayList<SubCategory> _items) {
		items = _items;
		notifyDataSetChanged();
	}

	/**
	 * Get the number of items in the list
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list yields -1.
		return items == null ? -1 : items.size();
	}

	@Override
	public SubCategory getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The listener reads SubCategoryid and position at click time.
	 */
	static class ViewHolder {
		TextView tv_SubCategoryname;
		int SubCategoryid = 0;
		// Position of the row currently bound to this view
		int position = 0;
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set. You can either create a View manually or inflate it from an XML
	 * layout file. When the View is inflated, the parent View (GridView,
	 * ListView...) will apply layout parameters defined in the cell's layout
	 * file(R.layout.country_list_item) by calling
	 * {@link ViewGroup#generateLayoutParams(AttributeSet)}.
	 * 
	 * 
	 * @return A View corresponding to the data at the specified position.
	 * 
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.country_list_item, null);
			// Creates a ViewHolder and store a reference to the child
			// view
			// we want to bind data to.
			holder = new ViewHolder();
			holder.tv_SubCategoryname = (TextView) convertView
					.findViewById(R.id.tv_countrylist_countryname);
			holder.tv_SubCategoryname.setTypeface(CommonFunctions
					.getRockWell(getContext()));
			// Without a dialog, rows get no listener, so nothing here uses d.
			if (isFromAddQuize) {
				final ViewHolder holder1 = holder;
				holder.tv_SubCategoryname
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									// Set before the comparison, so the edit icon follows the
									// row's status even when the same sub-category is picked
									// again. Status 0 hides it.
									if(items.get(holder1.position).getStatus()==0){
										AddQuizActivity.img_subcat_edit.setVisibility(View.INVISIBLE);
									}else{
										AddQuizActivity.img_subcat_edit.setVisibility(View.VISIBLE);
									}
									String old_selected_subcategory = AddQuizActivity.btn_selectsubcategory
											.getText().toString();
									String new_Selected_subcategory = holder1.tv_SubCategoryname
											.getText().toString();
									// Re-picking the shown sub-category keeps the quiz selection.
									if (!old_selected_subcategory
											.equals(new_Selected_subcategory)) {
										AddQuizActivity.addNewField();

										AddQuizActivity.btn_selectsubcategory
												.setText(new_Selected_subcategory);
										AddQuizActivity.btn_selectsubcategory
												.setTag(holder1.SubCategoryid);

										// A new sub-category clears the quiz choice: the prompt
										// label returns and the tag is set to null. The category
										// choice is left alone.
										AddQuizActivity.btn_selectquiz
												.setText(context
														.getString(R.string.addquiz_txtselectquiz));
										AddQuizActivity.btn_selectquiz
												.setTag(null);
									}
									// The dialog closes on every path, including a failed update.
									d.dismiss();

								} catch (Exception e) {
									d.dismiss();
									e.printStackTrace();
								}

							}
						});
			}

			convertView.setTag(holder);

		}

		else {
			// Get the ViewHolder back to get fast access to the TextView.
			holder = (ViewHolder) convertView.getTag();

		}

		// Bind the data efficiently with the holder.

		holder.tv_SubCategoryname.setText(items.get(position)
				.getSubcategory_name());
		holder.SubCategoryid = items.get(position).getSubcategory_id();
		// Refreshed on every bind so a recycled view points at its new row.
		holder.position = position;
		convertView.setPadding(0, 0, 0, 0);
		return convertView;

	}

	Filter nameFilter = new Filter() {

		@Override
		public String convertResultToString(Object resultValue) {
			String name = ((SubCategory) (resultValue)).getSubcategory_name();
			return name;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<SubCategory> new_res = new ArrayList<SubCategory>();

			// A null or empty constraint returns every entry captured at construction.
			if (constraint == null || constraint.toString().length() <= 0) {

				results.values = itemsAdapter;
				results.count = itemsAdapter.size();
				return results;
			}

			else {
				// The match is a case-insensitive substring test: "al" matches "Algebra" and
				// "Normal". An entry whose check throws is logged and skipped.
				for (int index = 0; index < itemsAdapter.size(); index++) {

					try {

						SubCategory si = itemsAdapter.get(index);

						if (si.getSubcategory_name().toLowerCase()
								.contains(constraint.toString().toLowerCase())) {
							new_res.add(si);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				results.values = new_res;
				results.count = new_res.size();
				return results;

			}

		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			items = (ArrayList<SubCategory>) results.values;

			// No match shows the full snapshot rather than an empty list.
			if (results != null && results.count > 0) {

				notifyDataSetChanged();
			} else {

				// Show all items if nothing matches
				items = itemsAdapter;
				notifyDataSetChanged();

			}

		}

	};

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

}
