/*
 * Binds a list of user-created quizzes to list rows, building a fresh row for each position. The
 * list comes from the constructor or from add, and is emptied by clear; both of these call
 * notifyDataSetChanged, so the list view asks getView again. getView fills in the name, the counts
 * and the earnings, then uses the quiz's is_approved value to choose a coloured dot and any extra
 * action. Each click handler captures the row position and reads data only when it is tapped, so
 * it sees whatever list the adapter holds at that moment.
 */
package com.raltafen.quizi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.quizi.AddQuizPreviewActivity;
import com.raltafen.quizi.R;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.QuizUserCreated;
import com.raltafen.quizi.util.CommonFunctions;

import java.util.ArrayList;

public class MyQuizListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Stays null until a list is given, and getCount reports 0 in that case, so the list view
	 * never calls getView with an empty adapter.
	 */
	private ArrayList<QuizUserCreated> data = null;

	/**
	 * Used for typefaces, resources and starting activities; the rejection alert casts it to
	 * Activity, so it must be an Activity for that alert to appear.
	 */
	private Context c;

	public MyQuizListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		c = context;
	}

	public MyQuizListAdapter(Context context, ArrayList<QuizUserCreated> DATA) {
		mInflater = LayoutInflater.from(context);
		data = DATA;
		c = context;
	}

	/**
	 * Keeps the caller's list object itself rather than a copy, so later changes to that list show
	 * up here after the next notifyDataSetChanged.
	 */
	public void add(ArrayList<QuizUserCreated> newData) {
		data = newData;
		notifyDataSetChanged();
	}

	/**
	 * Empties the held list in place, which also empties the caller's list, since both refer to
	 * the same object.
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

			// Inflates a new row on every call and ignores convertView, so no branch below needs
			// to undo settings left over from another quiz.
			convertView = mInflater.inflate(R.layout.my_quiz_list_item, null);

			ViewHolder holder = new ViewHolder();
			holder.lila_quizdetail = (LinearLayout) convertView.findViewById(R.id.lila_user_profile_quiz_item_detail);

			holder.tv_quizname = (TextView) convertView.findViewById(R.id.tv_userprofile_quizname);
			holder.tv_quizname.setTypeface(CommonFunctions.getRockWellBold(c));

			holder.tv_amount_earned = (TextView) convertView.findViewById(R.id.tv_userprofile_quiz_amount_earned);
			holder.tv_amount_earned.setTypeface(CommonFunctions.getRockWell(c));

			holder.tv_lbl_totalplayed = (TextView) convertView.findViewById(R.id.tv_userprofile_lbl_total_played);
			holder.tv_lbl_totalplayed.setTypeface(CommonFunctions.getRockWell(c));

			holder.tv_lbl_purchased = (TextView) convertView.findViewById(R.id.tv_userprofile_lbl_purchased);
			holder.tv_lbl_purchased.setTypeface(CommonFunctions.getRockWell(c));

			holder.tv_total_liked = (TextView) convertView.findViewById(R.id.tv_userprofile_total_like);
			holder.tv_total_liked.setTypeface(CommonFunctions.getRockWellBold(c));

			holder.tv_total_disliked = (TextView) convertView.findViewById(R.id.tv_userprofile_total_dislike);
			holder.tv_total_disliked.setTypeface(CommonFunctions.getRockWellBold(c));

			holder.tv_total_played = (TextView) convertView.findViewById(R.id.tv_userprofile_total_played);
			holder.tv_total_played.setTypeface(CommonFunctions.getRockWellBold(c));

			holder.tv_total_purchased = (TextView) convertView.findViewById(R.id.tv_userprofile_total_purchased);
			holder.tv_total_purchased.setTypeface(CommonFunctions.getRockWellBold(c));

			holder.txtShareQuiz = (TextView) convertView.findViewById(R.id.txtShareQuiz);
			holder.txtShareQuiz.setTypeface(CommonFunctions.getRockWellBold(c));
			
			holder.btn_questions = (TextView) convertView.findViewById(R.id.txtQuestions);
			holder.btn_questions.setTypeface(CommonFunctions.getRockWellBold(c));
			
			// Opens the preview screen for this row's quiz, passing the id as a String and a true
			// is_from_myquiz flag.
			holder.btn_questions.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent nextAct = new Intent(c,AddQuizPreviewActivity.class);							
						nextAct.putExtra("quiz_id",String.valueOf(data.get(position).getQuiz_id()));
						nextAct.putExtra("is_from_myquiz", true);
						c.startActivity(nextAct);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			holder.img_is_approved = (ImageView) convertView.findViewById(R.id.img_userprofile_is_approved);

			convertView.setTag(holder);

			holder.tv_quizname.setText(data.get(position).getQuiz_name());
			// Stores the quiz id on the name view, so any code holding that view can recover which
			// quiz the row shows.
			holder.tv_quizname.setTag(data.get(position).getQuiz_id());

			boolean is_free = data.get(position).isIs_quiz_free();

			if (is_free) {
				holder.tv_amount_earned.setText("Free");
				holder.tv_total_purchased.setText("-");
			} else {
				// A new Database_Helper is created for every non-free row. User type "A" (matched
				// case-insensitively, so "a" also matches) shows "Restricted" and hides both the
				// purchased count and its label.
				Database_Helper db = new Database_Helper(c);

				if (db.getUserDetail().getUser_type().equalsIgnoreCase("A")) {
					holder.tv_amount_earned.setText("Restricted");
					holder.tv_total_purchased.setVisibility(View.GONE);
					holder.tv_lbl_purchased.setVisibility(View.GONE);
				} else {
					// Prefixes the earned amount with a dollar sign and a space; for example, an
					// amount of 5 shows as "$ 5".
					holder.tv_amount_earned.setText(String
							.valueOf("$ " + data.get(position).getAmount_earned()));
					holder.tv_total_purchased.setText(String.valueOf(data.get(position).getTotal_purchased()));
					holder.tv_total_purchased.setVisibility(View.VISIBLE);
					holder.tv_lbl_purchased.setVisibility(View.VISIBLE);
				}

			}

			holder.tv_total_liked.setText(String.valueOf(data.get(position).getTotal_liked()));
			holder.tv_total_disliked.setText(String.valueOf(data.get(position).getTotal_disliked()));
			holder.tv_total_played.setText(String.valueOf(data.get(position).getTotal_played()));

			int is_approved = data.get(position).getIs_approved();

			// is_approved 0 shows a green dot and a share action, 1 shows a yellow dot, and 2
			// shows a blinking red dot whose tap shows the rejected reason. Any other value
			// matches no branch and leaves the dot and the share text as the layout defines them.
			if (is_approved == 0) {

				
				holder.txtShareQuiz.setVisibility(View.VISIBLE);
				holder.txtShareQuiz.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							// The text joins the quiz name with the download_app string, and it is
							// sent as text/plain through a system chooser, so the user picks the
							// receiving app.
							String share_text = "Hey guys, I have created "
									+ data.get(position).getQuiz_name().toString()
									+ " quiz in Quizi App. Play my quiz and give a like to spread it over the world."
									+ " You can download the Quizi app from here."
									+ c.getString(R.string.download_app);

							sendIntent.putExtra(Intent.EXTRA_TEXT, share_text);
							sendIntent.setType("text/plain");
							c.startActivity(Intent.createChooser(sendIntent, "Share Quiz on.."));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				
				holder.img_is_approved.setImageDrawable(c.getResources().getDrawable(R.drawable.green_round));
			} else if (is_approved == 1) {				
				holder.txtShareQuiz.setVisibility(View.GONE);
				holder.img_is_approved.setImageDrawable(c.getResources().getDrawable(R.drawable.yellow_round));
			} else if (is_approved == 2) {
				holder.txtShareQuiz.setVisibility(View.GONE);
				// Fades alpha from 0 to 1 over 370 ms, then plays back in reverse, repeating
				// without end, so the dot keeps pulsing while the row is on screen.
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(370);
				anim.setStartOffset(20);
				anim.setRepeatMode(Animation.REVERSE);
				anim.setRepeatCount(Animation.INFINITE);

				holder.img_is_approved.setImageDrawable(c.getResources().getDrawable(R.drawable.red_round));
				holder.img_is_approved.startAnimation(anim);

				holder.img_is_approved.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// If the context is not an Activity, the cast throws, and the catch
							// below only prints the stack trace, so no alert appears.
							CommonFunctions.showCustomAlertForSuccess((Activity) c,
									data.get(position).getRejected_reason(), false, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

		} catch (Exception e) {
			// Any failure while filling the row is printed, and the partly filled row is still
			// returned.
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder {
		LinearLayout lila_quizdetail;
		TextView tv_quizname;
		TextView tv_amount_earned;
		TextView tv_total_liked;
		TextView tv_total_disliked;
		TextView tv_total_played;
		TextView tv_total_purchased;
		TextView btn_questions;
		TextView tv_lbl_totalplayed;
		TextView tv_lbl_purchased;
		
		ImageView img_is_approved;
		TextView txtShareQuiz;
		
	}

}
