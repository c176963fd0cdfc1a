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
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Quiz;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;

import java.util.ArrayList;

/**
 * Rows of the quiz picker dialog. A tap copies the quiz's approval, description, question count
 * and status into AddQuizActivity's static views.
 */
public class AddQuizSelectQuizListAdapterWithFilter extends
		ArrayAdapter<Quiz> implements Filterable {
	private LayoutInflater mInflater;

	private Dialog d = null;
	private ArrayList<Quiz> items;
	/**
	 * A shallow clone of DATA taken at construction or by addAll. Every filter pass searches this list.
	 */
	private ArrayList<Quiz> itemsAll;
	/**
	 * Each pass fills a new list and hands it out as results.values.
	 */
	private ArrayList<Quiz> suggestions;
	private Context c;

	public AddQuizSelectQuizListAdapterWithFilter(Context context,
			int viewResourceId, ArrayList<Quiz> DATA, Dialog dialog) {
		super(context, viewResourceId, DATA);
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		d = dialog;
		c = context;
		items = DATA;
		itemsAll = (ArrayList<Quiz>) items.clone();
		suggestions = new ArrayList<Quiz>();
	}

	/**
	 * Swaps the displayed list, and the list that filtering searches.
	 */
	public void addAll(ArrayList<Quiz> _items) {
		items = _items;
		itemsAll = (ArrayList<Quiz>) items.clone();
		notifyDataSetChanged();
	}

	/**
	 * Get the number of items in the list
	 * 
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return items == null ? -1 : items.size();
	}

	@Override
	public Quiz getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The listener reads Quizid and position at click time to find the quiz behind the row.
	 */
	static class ViewHolder {
		TextView tv_quizname;
		int Quizid = 0;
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
			holder.tv_quizname = (TextView) convertView
					.findViewById(R.id.tv_countrylist_countryname);
			holder.tv_quizname.setTypeface(CommonFunctions
					.getRockWell(getContext()));

			final ViewHolder holder1 = holder;

			holder.tv_quizname.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String old_selected_quiz = AddQuizActivity.btn_selectquiz
								.getText().toString();
						String new_Selected_quiz = holder1.tv_quizname
								.getText().toString();
						// Only a different quiz triggers addNewField. Every update below still
						// runs on re-selection.
						if (!old_selected_quiz
								.equals(new_Selected_quiz)) {
							AddQuizActivity.addNewField();
						}


						AddQuizActivity.btn_selectquiz
								.setText(holder1.tv_quizname.getText()
										.toString());

						// Approval is read from the database by id, not from the list entry.
						Database_Helper objDB = new Database_Helper(c);

						Quiz objQuiz = objDB.getQuizDetail(String
								.valueOf(holder1.Quizid));

						// An is_approved value of 0 locks the description and shows the submitted
						// text. The add-question button is hidden only when the quiz changed.
						if (objQuiz.getIs_approved() == 0) {
							if (!old_selected_quiz.equals(new_Selected_quiz)) {
								AddQuizActivity.btn_addquestion
										.setVisibility(View.INVISIBLE);
							}
							AddQuizActivity.txtSubmitedText
									.setVisibility(View.VISIBLE);

							AddQuizActivity.edt_quiz_desc.setEnabled(false);

						} else {
							if (!old_selected_quiz.equals(new_Selected_quiz)) {
								AddQuizActivity.btn_addquestion
										.setVisibility(View.VISIBLE);
							}
							AddQuizActivity.txtSubmitedText
									.setVisibility(View.GONE);

							AddQuizActivity.edt_quiz_desc.setEnabled(true);

						}

						AddQuizActivity.btn_selectquiz.setTag(holder1.Quizid);

						// Count, description and status come from items at the bound position.
						// They rely on items being unchanged since the row was bound.
						AddQuizActivity.total_added_question =items.get(holder1.position).getTotal_added_question();

						// A description stored as the literal text "null" shows as an empty field.
						if (items.get(holder1.position).getDescription()
								.equals("null")) {
							AddQuizActivity.edt_quiz_desc.setText("");
						} else {
							CommonFunctions
									.setCursorENdEditText(
											AddQuizActivity.edt_quiz_desc,
											items.get(holder1.position)
													.getDescription());
						}
						// 5 shows as underlined "5 Ques", 0 as plain "0 Que", and 1 or any
						// negative count as underlined "N Que", e.g. "1 Que" or "-1 Que".
						if (AddQuizActivity.total_added_question > 1) {
							AddQuizActivity.tv_total_added_ques
									.setText(CommonFunctions
											.getUnderlinedText(AddQuizActivity.total_added_question
													+ " Ques"));
						} else if (AddQuizActivity.total_added_question == 0) {
							AddQuizActivity.tv_total_added_ques
									.setText(AddQuizActivity.total_added_question
											+ " Que");
						} else {
							AddQuizActivity.tv_total_added_ques
									.setText(CommonFunctions
											.getUnderlinedText(AddQuizActivity.total_added_question
													+ " Que"));
						}
						// Submit and edit are only shown while the quiz
						// status is 1

						if (items.get(holder1.position)
								.getStatus() == 1) {
							AddQuizActivity.btn_submit
									.setVisibility(View.VISIBLE);
							AddQuizActivity.img_quiz_edit
									.setVisibility(View.VISIBLE);
						} else {
							AddQuizActivity.btn_submit
									.setVisibility(View.INVISIBLE);
							AddQuizActivity.img_quiz_edit
									.setVisibility(View.INVISIBLE);
						}

						// The dialog closes whether or not the updates succeed.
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

		holder.tv_quizname.setText(items.get(position).getQuiz_name());
		holder.Quizid = items.get(position).getQuiz_id();
		// Stored so the click listener can index items.
		holder.position = position;
		Debugger.debugE("---------------------- Is Approved"
				+ items.get(position).getIs_approved());

		convertView.setPadding(0, 0, 0, 0);
		return convertView;

	}

	Filter nameFilter = new Filter() {

		@Override
		public String convertResultToString(Object resultValue) {
			String name = ((Quiz) (resultValue)).getQuiz_name();
			return name;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results;
			// A null constraint returns empty results, which publishResults ignores. An empty
			// string matches every quiz, because contains("") is true.
			if (constraint != null) {
				// A new list each pass, so a pass never empties the one the UI thread is publishing.
				suggestions = new ArrayList<Quiz>();
				for (Quiz quiz : itemsAll) {
					if (quiz.getQuiz_name().toLowerCase()
							.contains(constraint.toString().toLowerCase())) {
						suggestions.add(quiz);
					}
				}
				results = new FilterResults();
				results.values = suggestions;
				results.count = suggestions.size();

			} else {
				results = new FilterResults();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			ArrayList<Quiz> filteredList = (ArrayList<Quiz>) results.values;
			// An empty match leaves the current rows showing.
			if (results != null && results.count > 0) {

				// The rows shown are read from items, so the matches go there.
				items.clear();
				for (Quiz c : filteredList) {
					items.add(c);
				}
				notifyDataSetChanged();
			}
		}

	};

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

}
