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
import com.raltafen.quizi.objects.Category;
import com.raltafen.quizi.util.CommonFunctions;

import java.util.ArrayList;

/**
 * Rows of the category picker dialog. Tapping a row writes the choice into AddQuizActivity's
 * static views and closes the dialog.
 */
public class AddQuizSelectCategoryListAdapterWithFilter extends ArrayAdapter<Category> implements Filterable {

	private LayoutInflater mInflater;
	private ArrayList<Category> items;
	/**
	 * Snapshot of the constructor's list. Filtering always searches this snapshot, so a narrowed
	 * items list never narrows the next search.
	 */
	private ArrayList<Category> itemsAdapter = new ArrayList<Category>();

	private Dialog d = null;
	private Context context = null;

	public AddQuizSelectCategoryListAdapterWithFilter(Context context,
			int viewResourceId, ArrayList<Category> DATA, Dialog dialog) {
		super(context, viewResourceId, DATA);

		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		d = dialog;
		items = DATA;
		this.context = context;
		// The list is copied element by element, so later adds or removes on DATA do not reach the
		// snapshot. The Category objects themselves are shared.
		for (int i = 0; i < DATA.size(); i++) {
			itemsAdapter.add(DATA.get(i));
		}
	}

	/**
	 * Only the displayed list is swapped. itemsAdapter keeps the constructor's entries, so the
	 * next filter pass searches those instead.
	 */
	public void addAll(ArrayList<Category> _items) {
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
		// Counts whatever list is displayed now. A null list yields -1.
		return items == null ? -1 : items.size();
	}

	@Override
	public Category getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever filtering changes the list.
		return position;
	}

	/**
	 * The listener reads Categoryid at click time, so it always matches the row most recently
	 * bound to this view.
	 */
	static class ViewHolder {
		TextView tv_Categoryname;
		int Categoryid = 0;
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
			holder.tv_Categoryname = (TextView) convertView
					.findViewById(R.id.tv_countrylist_countryname);
			holder.tv_Categoryname.setTypeface(CommonFunctions
					.getRockWell(getContext()));
			// The listener is attached once per inflated view. Recycled views keep it and read the
			// holder's current fields.
			final ViewHolder holder1 = holder;

			holder.tv_Categoryname.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						String old_selected_category = AddQuizActivity.btn_selectcategory
								.getText().toString();
						String new_Selected_category = holder1.tv_Categoryname
								.getText().toString();

						// Re-picking the shown category only closes the dialog. Sub-category and
						// quiz selections stay as they are.
						if (!old_selected_category
								.equals(new_Selected_category)) {
							AddQuizActivity.addNewField();

							AddQuizActivity.img_quiz_edit
									.setVisibility(View.VISIBLE);

							AddQuizActivity.img_subcat_edit
									.setVisibility(View.VISIBLE);

							AddQuizActivity.btn_selectcategory
									.setText(new_Selected_category);
							AddQuizActivity.btn_selectcategory
									.setTag(holder1.Categoryid);
							// A new category invalidates both dependent choices. Their labels go
							// back to the prompts, and null tags mark nothing as selected.
							AddQuizActivity.btn_selectsubcategory
									.setText(context
											.getString(R.string.addquiz_txtselectsubcat));
							AddQuizActivity.btn_selectsubcategory.setTag(null);

							AddQuizActivity.btn_selectquiz
									.setText(context
											.getString(R.string.addquiz_txtselectquiz));
							AddQuizActivity.btn_selectquiz.setTag(null);
						}
						// The dialog closes on every path, including a failed update.
						d.dismiss();

					} catch (Exception e) {
						d.dismiss();
						e.printStackTrace();
					}

				}
			});

			convertView.setTag(holder);

		}

		else {
			// Get the ViewHolder back to get fast access to the TextView.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.

		holder.tv_Categoryname.setText(items.get(position).getCategory_name());
		// Refreshed on every bind so a recycled view tags the button with its new row's id.
		holder.Categoryid = items.get(position).getCategory_id();
		convertView.setPadding(0, 0, 0, 0);
		return convertView;

	}

	Filter nameFilter = new Filter() {

		@Override
		public String convertResultToString(Object resultValue) {
			String name = ((Category) (resultValue)).getCategory_name();
			return name;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<Category> new_res = new ArrayList<Category>();

			// A null or empty constraint returns the whole snapshot.
			if (constraint == null || constraint.toString().length() <= 0) {

				results.values = itemsAdapter;
				results.count = itemsAdapter.size();
				return results;
			}

			else {
				// The match is a case-insensitive substring test: "ma" matches "Math" and
				// "Grammar". An entry whose check throws is logged and skipped.
				for (int index = 0; index < itemsAdapter.size(); index++) {

					try {

						Category si = itemsAdapter.get(index);

						if (si.getCategory_name().toLowerCase()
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

			items = (ArrayList<Category>) results.values;

			// No match shows the full snapshot rather than an empty list. items then aliases
			// itemsAdapter.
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
