/*
 * Shows main categories as expandable rows, each holding a horizontal strip of sub-category tiles
 * whose images are chosen by screen density. A row's expanded state lives on its Category through
 * isVisible and setVisible, because getView inflates a fresh row on every call and keeps nothing
 * between binds. Tapping a row toggles its strip with an animation, or shows a toast when the
 * category has no sub-categories. Tapping a tile opens QuizSelectionActivity for that sub-category
 * through callOnClick.
 */
package com.raltafen.quizi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.quizi.QuizSelectionActivity;
import com.raltafen.quizi.R;
import com.raltafen.quizi.lazyloading.ImageLoader;
import com.raltafen.quizi.objects.Category;
import com.raltafen.quizi.util.CommonFunctions;
import com.raltafen.quizi.util.Debugger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DashboardListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context c;
	private ArrayList<Category> data = null;
	/**
	 * One loader built on the application context and shared by every row's category image and
	 * tile images.
	 */
	ImageLoader imageLoader;
	int pos = 0;
	/**
	 * This constructor leaves data null until add() supplies it.
	 */
	public DashboardListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.c = context;
		imageLoader = new ImageLoader(c.getApplicationContext());
	}

	/**
	 * Sorts the caller's list in place by category name; add does not sort, so lists supplied
	 * later keep their own order.
	 */
	public DashboardListAdapter(Context context, ArrayList<Category> DATA) {
		this.mInflater = LayoutInflater.from(context);
		this.data = DATA;
		Collections.sort(data, new CustomComparator());
		this.c = context;
		imageLoader = new ImageLoader(c.getApplicationContext());
	}

	/**
	 * Replaces the list reference without copying or sorting it.
	 */
	public void add(ArrayList<Category> categories) {
		this.data = categories;
		notifyDataSetChanged();
	}

	public void clear() {
		this.data.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Category at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// convertView is always replaced by a new inflation, so nothing carries over from a
			// recycled row and the holder is never stored as a tag.
			convertView = mInflater.inflate(R.layout.item_dashboard, null);

			final ViewHolder holder = new ViewHolder();
			holder.tv_categoryname = (TextView) convertView
					.findViewById(R.id.tv_item_categoryname);
			holder.tv_categoryname.setTypeface(CommonFunctions
					.getRockWellBold(c));

			holder.img_cat_image = (ImageView) convertView
					.findViewById(R.id.img_item_cat_image);

			holder.layoutSubCategory = (LinearLayout) convertView
					.findViewById(R.id.layoutSubCategory);

			holder.layoutMainCategory = (LinearLayout) convertView
					.findViewById(R.id.layoutMainCategory);
			holder.layoutBorder = (LinearLayout) convertView
					.findViewById(R.id.layoutBorder);
			holder.layoutMainCategoryIcon = (LinearLayout) convertView
					.findViewById(R.id.layoutMainCategoryIcon);
			holder.scroll = (LinearLayout) convertView.findViewById(R.id.scroll);
			holder.scroll1 = (LinearLayout) convertView.findViewById(R.id.scroll1);
			int density = c.getResources().getDisplayMetrics().densityDpi;
			String url = "";
			// Density buckets: up to 160 dpi uses mdpi, up to 240 hdpi, up to 320 xhdpi, and
			// anything above, such as 480, xxhdpi; image "a.png" on a 320 dpi screen gives the
			// base URL plus "maincategory/xhdpi/a.png".
			if (density <= DisplayMetrics.DENSITY_MEDIUM)
				url = c.getString(R.string.connection_img_url)
						+ "maincategory/mdpi/"
						+ data.get(position).getImage_name();
			else if (density <= DisplayMetrics.DENSITY_HIGH)
				url = c.getString(R.string.connection_img_url)
						+ "maincategory/hdpi/"
						+ data.get(position).getImage_name();
			else if (density <= DisplayMetrics.DENSITY_XHIGH)
				url = c.getString(R.string.connection_img_url)
						+ "maincategory/xhdpi/"
						+ data.get(position).getImage_name();
			else
				url = c.getString(R.string.connection_img_url)
						+ "maincategory/xxhdpi/"
						+ data.get(position).getImage_name();

			imageLoader.DisplayImage(url, holder.img_cat_image,
					c.getResources());
			holder.tv_categoryname.setText(data.get(position)
					.getCategory_name());
			// Keeps the category id on the name view as its tag.
			holder.tv_categoryname.setTag(data.get(position).getCategory_id());

			// Empties the strip, then adds one inflated tile per sub-category.
			holder.layoutSubCategory.removeAllViews();
			for (int i = 0; i < data.get(position).getListSubCategory().size(); i++) {
				// Effectively final copy of i for the listener, so each tile keeps its own index
				// into this category's sub-category list.
				final int pos=i;
				View v = LayoutInflater.from(c).inflate(R.layout.item_grid, null);
				TextView tv_categoryname = (TextView) v
						.findViewById(R.id.grid_item_label_static);

				ImageView img = (ImageView) v.findViewById(R.id.grid_item_image);
				tv_categoryname.setText(data.get(position)
						.getListSubCategory().get(i).getSubcategory_name());

				tv_categoryname.setTypeface(CommonFunctions.getRockWell(c));
				String url1="";
				// Uses the same density buckets as the main image, but under the subcategory/
				// folders.
				if (density <= DisplayMetrics.DENSITY_MEDIUM)
					url1 = c.getString(R.string.connection_img_url)
							+ "subcategory/mdpi/"
							+ data.get(position).getListSubCategory().get(i).getImage_name();
				else if (density <= DisplayMetrics.DENSITY_HIGH)
					url1 = c.getString(R.string.connection_img_url)
							+ "subcategory/hdpi/"
							+ data.get(position).getListSubCategory().get(i).getImage_name();
				else if (density <= DisplayMetrics.DENSITY_XHIGH)
					url1 = c.getString(R.string.connection_img_url)
							+ "subcategory/xhdpi/"
							+ data.get(position).getListSubCategory().get(i).getImage_name();
				else
					url1 = c.getString(R.string.connection_img_url)
							+ "subcategory/xxhdpi/"
							+ data.get(position).getListSubCategory().get(i).getImage_name();

				imageLoader.DisplayImage(url1, img,c.getResources());

				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callOnClick(data.get(position).getListSubCategory().get(pos).getSubcategory_id());
					}
				});
				holder.layoutSubCategory.addView(v);
			}

			// Reapplies the saved expanded state, since every row is newly inflated.
			if (data.get(position).isVisible()) {
				holder.scroll.setVisibility(View.VISIBLE);
				holder.layoutBorder.setVisibility(View.VISIBLE);
			} else {
				holder.scroll.setVisibility(View.GONE);
				holder.layoutBorder.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Categories without sub-categories never expand; a tap only shows the toast.
					if (data.get(position).getListSubCategory().size() > 0) {
						if (holder.scroll.getVisibility() == View.VISIBLE) {
							Debugger.debugE("SET GONE");
							// The state is saved before the animation starts, so a rebind during
							// or after the slide shows the row collapsed.
							data.get(position).setVisible(false);
							holder.scroll.clearAnimation();
							holder.scroll1.clearAnimation();
							// The collapse slides scroll1 up by its own full height (from 0 to -1
							// relative to itself) over 700 ms; the strip and border are hidden
							// only in onAnimationEnd, so the slide is visible before the space
							// closes.
							Animation animation = new TranslateAnimation(
						            Animation.RELATIVE_TO_SELF, 0.0f,
						            Animation.RELATIVE_TO_SELF, 0.0f,
						            Animation.RELATIVE_TO_SELF, 0.0f,
						            Animation.RELATIVE_TO_SELF, -1.0f);

						    animation.setDuration(700);
						    animation.setAnimationListener(new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									holder.scroll.setVisibility(View.GONE);
									holder.layoutBorder.setVisibility(View.GONE);
									
								}
							});
						    holder.scroll1.setAnimation(animation);
						    
						} else {
							data.get(position).setVisible(true);
							// Expanding shows the strip and border at once, then plays the
							// slide-down from CommonFunctions.
							holder.scroll.setVisibility(View.VISIBLE);
							holder.layoutBorder.setVisibility(View.VISIBLE);
							holder.scroll.clearAnimation();
							CommonFunctions.setLayoutAnim_slidedown(
									holder.scroll, c);
						}

					} else {
						CommonFunctions
								.toastShort(
										c,
										c.getString(R.string.playquiz_subcategory_notavailable));
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	/**
	 * Sends the sub-category id as the string extra "subCategoryId", so 12 becomes "12". The cast
	 * to Activity for the transition needs c to be an Activity; if it is not, the exception is
	 * caught after startActivity has already run.
	 */
	private void callOnClick(int selected_categoryid) {
        try {
                Intent nextAct = new Intent(c, QuizSelectionActivity.class);
                nextAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextAct.putExtra("subCategoryId",selected_categoryid+"");
                c.startActivity(nextAct);
                ((Activity) c).overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
        } catch (Exception e) {
                e.printStackTrace();
        }
	}

	static class ViewHolder {
		ImageView img_cat_image;
		TextView tv_categoryname;
		LinearLayout layoutSubCategory, layoutMainCategory, layoutBorder,
				layoutMainCategoryIcon, scroll, scroll1;
	}
	/**
	 * Uses case-sensitive String.compareTo, so capitalised names sort before lowercase ones: "Zoo"
	 * comes before "apple".
	 */
	public class CustomComparator implements Comparator<Category> {
	    @Override
	    public int compare(Category o1, Category o2) {
	        return o1.getCategory_name().compareTo(o2.getCategory_name());
	    }
	}

}
