/*
 * Covers the notification bell. It checks the badge count from the server, the newest-first rows
 * with relative times and a "new" marker, loading the next page on scroll, and the offline toast.
 * Notifications are posted through the backend's admin API for a fresh user before or between
 * visits. open taps the bell and waits for rows. rows counts the items in the wrapped adapter, and
 * row builds a row view straight from the list's adapter.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static com.raltafen.quizi.AppDriver.offline;
import static com.raltafen.quizi.AppDriver.text;
import static com.raltafen.quizi.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest
{
	@Test
	public void notificationsShowBadgeNewRowsTimesAndLoadMoreOnScroll()
	{
		String email = AppDriver.newUser("2");
		String userId = AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD).optString("user_id");
		// Eleven notifications: the first page holds ten (Note 11 down to Note 2), and the
		// eleventh, Note 1, needs a second page.
		for (int i = 1; i <= 11; i++)
		{
			AppDriver.post("admin/notification", "user_id", userId, "title", "Note " + i, "message", "Message " + i);
		}
		// The expected badge value is read from the server before logging in, so the test does not
		// rely on a fixed number.
		int count = AppDriver.post("api/notification_get_count", "user_id", userId).optInt("count");
		DashboardActivity dashboard = AppDriver.login(email, AppDriver.PASSWORD);
		TextView badge = dashboard.findViewById(R.id.tv_dashboard_notify_count);
		AppDriver.runUntil("badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(count), badge.getText().toString());
		LoadMoreListView list = open(dashboard);
		View first = row(list, 0);
		assertEquals("Note 11", text(first, R.id.tv_notification_title));
		assertEquals("Message 11", text(first, R.id.tv_notification_message));
		// The time text is passed as the failure message; both "1 second ago" and "5 seconds ago"
		// match.
		assertTrue(text(first, R.id.tv_notification_time), text(first, R.id.tv_notification_time).matches("\\d+ seconds? ago"));
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_noti_item_new).getVisibility());
		// Reports a touch scroll to the list first. The loop then scrolls 300 pixels per step, at
		// most 30 times, while the count is still ten.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		for (int i = 0; i < 30 && rows(list) == 10; i++)
		{
			list.scrollListBy(300);
			AppDriver.idle(100);
		}
		AppDriver.runUntil("second page", () -> rows(list) > 10);
		// Position 10 is the first row of the second page, which holds the oldest notification.
		assertEquals("Note 1", text(row(list, 10), R.id.tv_notification_title));
	}

	@Test
	public void onlyTheNewCountOfRowsIsMarkedNew()
	{
		String email = AppDriver.newUser("2");
		String userId = AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD).optString("user_id");
		DashboardActivity dashboard = AppDriver.login(email, AppDriver.PASSWORD);
		// The first visit lists the user's existing notifications before the new one is posted.
		open(dashboard);
		AppDriver.post("admin/notification", "user_id", userId, "title", "Fresh news", "message", "Just in");
		LoadMoreListView list = open(dashboard);
		assertEquals("Fresh news", text(row(list, 0), R.id.tv_notification_title));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ll_noti_item_new).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_noti_item_new).getVisibility());
		// The badge shows "1", for the one notification posted since the last visit.
		assertEquals("1", text(dashboard, R.id.tv_dashboard_notify_count));
	}

	@Test
	public void notificationsOfflineSayNoInternet()
	{
		DashboardActivity dashboard = AppDriver.login(AppDriver.newUser("2"), AppDriver.PASSWORD);
		offline();
		click(dashboard, R.id.ll_dashboard_notification);
		AppDriver.next(NotificationActivity.class);
		toast("No Internet Connection");
	}

	/** Taps the bell and returns the list once its first page is shown. */
	private static LoadMoreListView open(DashboardActivity dashboard)
	{
		click(dashboard, R.id.ll_dashboard_notification);
		LoadMoreListView list = AppDriver.next(NotificationActivity.class).findViewById(R.id.lv_notificationlist);
		// Waits for more than one row, so it would never end on a list with only one notification.
		AppDriver.runUntil("notifications", () -> rows(list) > 1);
		return list;
	}

	private static int rows(LoadMoreListView list)
	{
		// No adapter counts as zero rows. Otherwise the count comes from the wrapped adapter, so
		// views added by the header wrapper are left out.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(LoadMoreListView list, int position)
	{
		// getView with a null convert view builds a new row view from the current data each time,
		// not the one shown on screen.
		return list.getAdapter().getView(position, null, list);
	}
}
