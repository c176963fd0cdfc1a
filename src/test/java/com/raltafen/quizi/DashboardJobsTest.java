/*
 * Robolectric tests of the dashboard: the country dialog a country-less account gets after login,
 * the expandable category list and its subcategory tiles, refresh and load-more of categories, the
 * left menu and Back. Accounts come from AppDriver.newUser, or from countryless, which gives a
 * social-login account a password so it can log in normally. cache seeds the local database before
 * login, so cached categories can be told apart from ones fetched later, and drag sends raw touch
 * events to scroll the list. Category counts are written as the number of categories plus one,
 * because the adapter always reports one row more.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static com.raltafen.quizi.AppDriver.dashboard;
import static com.raltafen.quizi.AppDriver.dialog;
import static com.raltafen.quizi.AppDriver.dialogWith;
import static com.raltafen.quizi.AppDriver.find;
import static com.raltafen.quizi.AppDriver.offline;
import static com.raltafen.quizi.AppDriver.online;
import static com.raltafen.quizi.AppDriver.row;
import static com.raltafen.quizi.AppDriver.tap;
import static com.raltafen.quizi.AppDriver.text;
import static com.raltafen.quizi.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.raltafen.quizi.adapter.LeftMenuAdapter;
import com.raltafen.quizi.database.Database_Helper;
import com.raltafen.quizi.objects.Category;

import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 11-16: the Dashboard's country gate, category list, left menu and Back. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest
{
	@Test
	public void pickACountryOnFirstUseAndTheDialogStaysAway() throws Exception
	{
		// A new account with no country must see the country dialog on its first dashboard.
		String email = countryless();
		DashboardActivity first = AppDriver.login(email, AppDriver.PASSWORD);
		Dialog countries = dialog(R.id.lv_countrylist);
		// Picking India and pressing Update must store country id 1, both on the server and in the
		// local user detail.
		tap(countries.findViewById(R.id.lv_countrylist), "India");
		click(countries, R.id.btn_countrylist_update);
		// The categories must load once the update has gone through.
		AppDriver.runUntil("categories", () -> row(first.findViewById(R.id.lv_categorylist), "Sports") != null);
		assertTrue(!countries.isShowing());
		assertEquals(1, AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD).getInt("country_id"));
		assertEquals("1", new Database_Helper(first).getUserDetail().getCountry_id());

		// A second dashboard models a relaunch; with a country now stored, no country dialog may
		// appear.
		DashboardActivity next = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		AppDriver.runUntil("categories", () -> row(next.findViewById(R.id.lv_categorylist), "Sports") != null);
		assertNull(dialogWith(R.id.lv_countrylist));
	}

	@Test
	public void updateWithoutPickingACountryIsRefusedAndAskedAgain() throws Exception
	{
		// country_id is a static field, so it is reset to 0 here so that no earlier selection
		// counts as a pick.
		DashboardActivity.country_id = 0;
		DashboardActivity first = AppDriver.login(countryless(), AppDriver.PASSWORD);
		// Update is pressed without picking any country.
		click(dialog(R.id.lv_countrylist), R.id.btn_countrylist_update);
		AppDriver.runUntil("categories", () -> row(first.findViewById(R.id.lv_categorylist), "Sports") != null);
		toast("Please select your country.");
		// Nothing was saved, so a relaunched dashboard must show the dialog again.
		Robolectric.buildActivity(DashboardActivity.class).setup();
		dialog(R.id.lv_countrylist);
	}

	@Test
	public void browseCategoriesAndTheirSubcategoryTiles()
	{
		ListView list = dashboard(AppDriver.newUser("1")).findViewById(R.id.lv_categorylist);
		// The first click expands the row's tile strip and the second collapses it; the idle gives
		// the collapse time to finish before GONE is checked.
		row(list, "General Knowledge").performClick();
		assertEquals(View.VISIBLE, row(list, "General Knowledge").findViewById(R.id.scroll).getVisibility());
		row(list, "General Knowledge").performClick();
		AppDriver.idle(1000);
		assertEquals(View.GONE, row(list, "General Knowledge").findViewById(R.id.scroll).getVisibility());
		// A category with no subcategories only shows a toast.
		row(list, "Entertainment").performClick();
		toast("No subcategory is available in this category yet.");

		row(list, "Science").performClick();
		((View) find(list, "Biology").getParent()).performClick();
		Intent quizzes = AppDriver.nextStarted("quiz list");
		assertEquals(QuizSelectionActivity.class.getName(), quizzes.getComponent().getClassName());
		assertEquals("4", quizzes.getStringExtra("subCategoryId"));
	}

	@Test
	public void aQuizListOpenedWithoutItsSubcategoryDoesNotCrash()
	{
		AppDriver.login(AppDriver.newUser("1"), AppDriver.PASSWORD);
		// Started without its subCategoryId extra, QuizSelectionActivity must not finish itself.
		QuizSelectionActivity list = Robolectric.buildActivity(QuizSelectionActivity.class).setup().get();
		assertTrue(!list.isFinishing());
	}

	@Test
	public void refreshReloadsTheCategoriesButNotOffline()
	{
		String email = AppDriver.newUser("1");
		// One cached category before login gives 1 + 1 rows; a refresh while online must raise
		// this to the server's 4 + 1.
		cache("General Knowledge");
		DashboardActivity dashboard = AppDriver.login(email, AppDriver.PASSWORD);
		ListView list = dashboard.findViewById(R.id.lv_categorylist);
		AppDriver.idle(500);
		assertEquals(1 + 1, list.getAdapter().getCount());
		offline();
		click(dashboard, R.id.btnRefresh);
		toast("No Internet Connection");
		online();
		click(dashboard, R.id.btnRefresh);
		// The latest dialog after the refresh click is its progress dialog; the test waits until
		// it closes.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		AppDriver.runUntil("refreshed", () -> !progress.isShowing());
		assertEquals(4 + 1, list.getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "w320dp-h150dp")
	public void scrollingToTheEndLoadsMoreCategoriesButNotOffline()
	{
		String email = AppDriver.newUser("1");
		cache("General Knowledge", "Science", "Sports");
		ListView list = AppDriver.login(email, AppDriver.PASSWORD).findViewById(R.id.lv_categorylist);
		AppDriver.idle(500);
		offline();
		// Offline, reaching the end shows a toast instead of loading.
		drag(list, -1);
		toast("No Internet Connection");
		online();
		// Back online, dragging down and then up again reaches the end once more and must bring
		// the count to 4 + 1.
		drag(list, 1);
		drag(list, -1);
		AppDriver.runUntil("more categories", () -> list.getAdapter().getCount() == 4 + 1);
		// At the top, the first row must be Entertainment, a name that none of the cached
		// categories had.
		list.setSelection(0);
		AppDriver.idle(100);
		assertEquals("Entertainment", text(list.getChildAt(0), R.id.tv_item_categoryname));
	}

	@Test
	public void theMenuButtonOpensTheLeftMenuAndBackLeavesTheApp()
	{
		String email = AppDriver.newUser("1");
		String name = AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD).optString("display_name");
		DashboardActivity dashboard = dashboard(email);
		// The Menu button is tapped by its label; one second later the drawer must be open.
		tap(dashboard.getWindow().getDecorView(), "Menu");
		AppDriver.idle(1000);
		MenuDrawer drawer = dashboard.findViewById(R.id.md__drawer);
		assertEquals(MenuDrawer.STATE_OPEN, drawer.getDrawerState());
		ListView menu = (ListView) ((ViewGroup) dashboard.findViewById(R.id.md__menu)).getChildAt(0);
		// The left menu has 15 entries from LeftMenuAdapter, including the user's display name and
		// 0 QP for a new account.
		assertEquals(15, menu.getAdapter().getCount());
		assertTrue(menu.getAdapter() instanceof LeftMenuAdapter);
		assertNotNull(find(menu, name));
		assertNotNull(find(menu, "0 QP"));

		// Back pressed while the drawer is open must still finish the dashboard.
		dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dashboard.isFinishing());
	}

	/** A new account with no country (as a Google sign-in makes one) that also has a password. */
	private static String countryless() throws Exception
	{
		// nanoTime makes each address unique across tests.
		String email = "nocountry" + System.nanoTime() + "@quizi.test";
		// The reply's user_id is then given AppDriver.PASSWORD, so the account can log in like any
		// other.
		JSONObject user = AppDriver.post("api/login_fb_gmail", "from", "2", "email", email, "fname", "No", "lname", "Country");
		AppDriver.post("api/change_password", "user_id", user.getString("user_id"), "newpwd", AppDriver.PASSWORD);
		return email;
	}

	/** Categories (of the server's ids 1-3) that an earlier launch left in the local database. */
	private static void cache(String... names)
	{
		ArrayList<Category> categories = new ArrayList<Category>();
		for (String name : names)
		{
			Category category = new Category();
			// Ids follow argument order from 1, so cache("General Knowledge", "Science", "Sports")
			// stores ids 1, 2 and 3, all with the same image name.
			category.setCategory_id(categories.size() + 1);
			category.setCategory_name(name);
			category.setImage_name("gk.png");
			categories.add(category);
		}
		new Database_Helper(RuntimeEnvironment.getApplication()).insertCategoryList(categories);
	}

	/** A finger drag over the list: direction -1 moves the content up (towards the end). */
	private static void drag(View view, int direction)
	{
		long time = SystemClock.uptimeMillis();
		// Direction -1 starts 5px above the bottom and moves up 30px per step for 10 steps, ending
		// 300px away; direction 1 starts 5px from the top and moves down.
		int x = view.getWidth() / 2, y = direction < 0 ? view.getHeight() - 5 : 5;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
		{
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, x, y + direction * 30 * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, y + direction * 300, 0));
		// The idle lets the list settle, and lets any load the drag triggers begin, before the
		// caller checks.
		AppDriver.idle(500);
	}
}
