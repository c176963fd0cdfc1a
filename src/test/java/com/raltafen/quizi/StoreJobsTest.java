/*
 * Exercises the store screens under Robolectric. Each test signs in a new user and opens a store
 * or contest screen through the menus. It then checks that points or the partnership arrive only
 * after the matching paid answer from a test hook. The hooks on IabHelper, PaymentActivity and
 * Facebook are static, so the After method clears them and also puts the backend contest back to
 * running.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static com.raltafen.quizi.AppDriver.closePopup;
import static com.raltafen.quizi.AppDriver.dialog;
import static com.raltafen.quizi.AppDriver.error;
import static com.raltafen.quizi.AppDriver.menu;
import static com.raltafen.quizi.AppDriver.menuRow;
import static com.raltafen.quizi.AppDriver.text;
import static com.raltafen.quizi.AppDriver.toast;
import static com.raltafen.quizi.AppDriver.type;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.facebook.android.Facebook;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.raltafen.quizi.InApp.IabHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest
{
	@Before
	public void runTheContest()
	{
		// Every test starts with the backend contest in the running state.
		AppDriver.post("admin/contest", "state", "running");
	}

	@After
	public void resetStandIns()
	{
		AppDriver.post("admin/contest", "state", "running");
		IabHelper.setPurchaseForTest(null);
		PaymentActivity.confirmNextPaymentForTest(null);
		Facebook.setTestAccount(null);
	}

	@Test
	public void buyQuiziPointsOnlyWithAPaidPurchase() throws Exception
	{
		String email = AppDriver.newUser("1");
		DashboardActivity dashboard = AppDriver.login(email, AppDriver.PASSWORD);
		menu(dashboard, "Store");
		StoreQuiziPointsActivity store = AppDriver.next(StoreQuiziPointsActivity.class);
		// With no purchase set, the tap must end in the No Purchase Made popup.
		click(store, R.id.lila_store_3$);
		closePopup("No Purchase Made");
		// From now on the purchase returns this product id, so the same tile succeeds.
		IabHelper.setPurchaseForTest("com.raltafen.quizi.3dollar");
		click(store, R.id.lila_store_3$);
		toast("Quizi Points purchased successfully.");
		// The 500 points bought here are enough for the Beginner award, so its popup follows the
		// purchase.
		Dialog award = dialog(R.id.txtNewAward);
		assertEquals("Congratulation! You Won Beginner Award!!", text(award, R.id.txtNewAward));
		// The backend's login answer is used to read the stored total score.
		assertEquals(500, AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD).getInt("total_score"));
		assertEquals("500 QP", text(menuRow(dashboard, "UserProfile"), R.id.leftmenu_totalscore));
	}

	@Test
	public void buyAuthorPointsOnlyWithAPaidPurchase()
	{
		StoreAuthorPointsActivity store = openAuthorStore(AppDriver.newUser("1"));
		click(store, R.id.ll_ap_1);
		closePopup("No Purchase Made");
		IabHelper.setPurchaseForTest("com.raltafen.quizi.1dollar.author");
		click(store, R.id.ll_ap_1);
		// The popup reports both the points added and the new balance.
		closePopup("1 Author Points added. You now have 1.");
	}

	@Test
	public void buyThePartnershipOnlyWithAConfirmedPaypalPayment()
	{
		StoreAuthorPointsActivity store = openAuthorStore(AppDriver.newUser("1"));
		payForPartnership(store);
		// The first payment is unconfirmed, so it ends in a cancel and shows this toast.
		toast("Paymnet Cancel");
		// System.nanoTime gives each confirmed payment a fresh id.
		PaymentActivity.confirmNextPaymentForTest("PAY-TEST-" + System.nanoTime());
		payForPartnership(store);
		closePopup("Congratulations! You are now a 1% partner of Quizi.");
	}

	@Test
	public void sendAPartnershipInquiry()
	{
		click(openAuthorStore(AppDriver.newUser("1")), R.id.btn_more_inquiry_contact_us);
		SuggestionAndReportBugActivity inquiry = AppDriver.next(SuggestionAndReportBugActivity.class);
		assertEquals("1% Quizi Partnership Inquiry", text(inquiry, R.id.edtSubject));
		click(inquiry, R.id.btnSend);
		// Sending with an empty description sets this error on the description field.
		assertEquals("Please Enter Detail", error(inquiry, R.id.edtDescription));
		type(inquiry, R.id.edtDescription, "How do I pay?");
		click(inquiry, R.id.btnSend);
		toast("Thank you! We will contact you about the partnership soon.");
		// A successful send clears both fields, so their joined text is empty.
		assertEquals("", text(inquiry, R.id.edtSubject) + text(inquiry, R.id.edtDescription));
	}

	@Test
	public void earnTenPointsForAFacebookPost() throws Exception
	{
		String email = AppDriver.newUser("1");
		menu(AppDriver.login(email, AppDriver.PASSWORD), "Leader Board");
		click(AppDriver.next(LeaderBoardActivity.class), R.id.layoutGetMoreQP);
		GetMoreQPActivity more = AppDriver.next(GetMoreQPActivity.class);
		click(more, R.id.imgFB);
		// With no test account set, Facebook.authorize reports a cancel.
		toast("Authentication with Facebook cancelled!");
		// The account has no friends array and uses the user's own e-mail.
		Facebook.setTestAccount(new JSONObject().put("id", "5150").put("email", email).put("name", "Tester"));
		click(more, R.id.imgFB);
		toast("Congratulations! You got 10 Quizi Points.");
		// The ten points reach the backend total, which is read back through login.
		assertEquals(10, AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD).getInt("total_score"));
	}

	private static LeaderBoardAuthorInfoActivity openContest(String email)
	{
		menu(AppDriver.login(email, AppDriver.PASSWORD), "Smart Contest");
		return AppDriver.next(LeaderBoardAuthorInfoActivity.class);
	}

	private static StoreAuthorPointsActivity openAuthorStore(String email)
	{
		click(openContest(email), R.id.img_AL_info_buy_ap);
		return AppDriver.next(StoreAuthorPointsActivity.class);
	}

	/** Taps the partnership tile, then PayPal in its dialog, and hands PayPal's answer back. */
	private static void payForPartnership(StoreAuthorPointsActivity store)
	{
		click(store, R.id.ll_store_author_quizi_partner);
		// The offer dialog is found by its PayPal button and shows the fixed partnership price.
		Dialog offer = dialog(R.id.btn_paypal);
		assertEquals("$ 10,000", text(offer, R.id.txtPrice));
		click(offer, R.id.btn_paypal);
		// PayPal's result goes back to the store as its activity result.
		AppDriver.returnResult(store, AppDriver.next(PaymentActivity.class));
	}
}
