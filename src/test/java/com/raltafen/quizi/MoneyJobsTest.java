/*
 * Drives the PayPal setup and withdrawal screens against the backend. In each flow the test
 * generates an OTP, reads the code from the mail the backend sent, and types it before a PayPal
 * address can be saved or money withdrawn. The checks cover the form's validation errors, a wrong
 * OTP refused at save time, the $50 minimum, the balance limit and the mailed balance sheet.
 * openSetupPaypal and openWithdraw reach the screens through the profile. verifyOtp, typeOtp and
 * mailedOtp make up the shared OTP step. Server state is read back by logging in again through
 * AppDriver.post and reading paypal_account.
 */
package com.raltafen.quizi;

import static com.raltafen.quizi.AppDriver.click;
import static com.raltafen.quizi.AppDriver.closePopup;
import static com.raltafen.quizi.AppDriver.error;
import static com.raltafen.quizi.AppDriver.mail;
import static com.raltafen.quizi.AppDriver.settle;
import static com.raltafen.quizi.AppDriver.text;
import static com.raltafen.quizi.AppDriver.toast;
import static com.raltafen.quizi.AppDriver.type;
import static com.raltafen.quizi.ProfileJobsTest.openProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest
{
	@Test
	public void setUpPaypalWithTheMailedOtp() throws Exception
	{
		String email = AppDriver.newUser("1");
		SetupPaypalActivity setup = openSetupPaypal(email);
		verifyOtp(setup, email);
		type(setup, R.id.edtPaypal, "tester.pay@quizi.test");
		click(setup, R.id.btnUpdate);
		toast("Paypal A/c Updated Successfully!");
		assertTrue(setup.isFinishing());
		// Reads the saved address from a fresh login response rather than from the screen, which
		// proves the server stored it.
		assertEquals("tester.pay@quizi.test", AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD)
				.getString("paypal_account"));
	}

	@Test
	public void otpAndPaypalAddressAreChecked()
	{
		String email = AppDriver.newUser("1");
		SetupPaypalActivity setup = openSetupPaypal(email);
		// Validating before any OTP was generated gives a toast. After generating, validating with
		// an empty code gives a field error, and the PayPal form stays GONE.
		click(setup, R.id.btnValidateOTP);
		toast("Please Generate OTP");
		click(setup, R.id.btnGenerateOTP);
		closePopup("OTP Code has been sent to '" + email + "' email address.");
		click(setup, R.id.btnValidateOTP);
		assertEquals("Please enter OTP Code", error(setup, R.id.edtOTPCode));
		assertEquals(View.GONE, setup.findViewById(R.id.layoutSetupPaypal).getVisibility());
		verifyOtp(setup, email);
		// Each case pairs the text typed with the error expected on edtPaypal. All cases run in
		// turn on the same open screen, and each one replaces the text of the one before.
		String[][] cases = { { "", "Please Enter Paypal A/c" }, { "tester.pay@quizi", "Invalid Email Address" },
				{ "contact@studio.example", "This Paypal A/c is Reserved" } };
		for (String[] c : cases)
		{
			type(setup, R.id.edtPaypal, c[0]);
			click(setup, R.id.btnUpdate);
			assertEquals(c[1], error(setup, R.id.edtPaypal));
		}
		// None of the refused addresses closed the screen.
		assertFalse(setup.isFinishing());
	}

	@Test
	public void aWrongOtpLeavesThePaypalAccountTillTheMailedOneIsTyped() throws Exception
	{
		String email = AppDriver.newUser("1");
		SetupPaypalActivity setup = openSetupPaypal(email);
		// The screen accepts "000000", because typeOtp asserts that the PayPal form shows. The
		// wrong code is caught only when btnUpdate reaches the server.
		verifyOtp(setup, email, "000000");
		type(setup, R.id.edtPaypal, "tester.pay@quizi.test");
		click(setup, R.id.btnUpdate);
		closePopup("Invalid OTP Code");
		// After the refusal the server still holds an empty account, and the OTP panel shows
		// again, so the mailed code can be typed on the same screen.
		assertEquals("", AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD)
				.getString("paypal_account"));
		assertEquals(View.VISIBLE, setup.findViewById(R.id.layoutOTP).getVisibility());
		typeOtp(setup, mailedOtp(email));
		click(setup, R.id.btnUpdate);
		toast("Paypal A/c Updated Successfully!");
		assertEquals("tester.pay@quizi.test", AppDriver.post("api/login", "email", email, "password", AppDriver.PASSWORD)
				.getString("paypal_account"));
	}

	@Test
	public void aWithdrawalNeedsTheMailedOtp()
	{
		WithdrawMoneyActivity withdraw = openWithdraw("alice@quizi.test", "alice123");
		SetupPaypalActivity setup = withdrawFifty(withdraw);
		verifyOtp(setup, "alice@quizi.test", "000000");
		click(setup, R.id.btnUpdate);
		// The setup screen's result is passed to the withdraw screen. Only after that does the
		// withdraw screen show the server's answer.
		AppDriver.returnResult(withdraw, setup);
		closePopup("Invalid OTP Code");
		// After a refused code the withdraw screen stays open, so btnWithdraw can open a new setup
		// screen for another try.
		assertFalse(withdraw.isFinishing());
		click(withdraw, R.id.btnWithdraw);
		setup = AppDriver.next(SetupPaypalActivity.class);
		typeOtp(setup, mailedOtp("alice@quizi.test"));
		click(setup, R.id.btnUpdate);
		AppDriver.returnResult(withdraw, setup);
		closePopup("Your request to withdraw $50.00 to alice.pay@quizi.test has been received. It will be paid within 7 working days.");
	}

	@Test
	public void withdrawFiftyDollarsAfterConfirmingPaypal()
	{
		WithdrawMoneyActivity withdraw = openWithdraw("alice@quizi.test", "alice123");
		SetupPaypalActivity setup = withdrawFifty(withdraw);
		verifyOtp(setup, "alice@quizi.test");
		// The setup screen is filled in with the account's stored PayPal address, so the test
		// types nothing before updating.
		assertEquals("alice.pay@quizi.test", text(setup, R.id.edtPaypal));
		click(setup, R.id.btnUpdate);
		AppDriver.returnResult(withdraw, setup);
		closePopup("Your request to withdraw $50.00 to alice.pay@quizi.test has been received. It will be paid within 7 working days.");
		// A successful withdrawal closes the withdraw screen; a refused one leaves it open.
		assertTrue(withdraw.isFinishing());
	}

	@Test
	public void withdrawalNeedsFiftyDollarsAndNoMoreThanTheBalance()
	{
		WithdrawMoneyActivity withdraw = openWithdraw("alice@quizi.test", "alice123");
		String available = text(withdraw, R.id.edtAvailableBal);
		// 49.99 is just below the $50 minimum. The amount goes into edtAvailableBal, the field
		// that showed the balance.
		type(withdraw, R.id.edtAvailableBal, "49.99");
		click(withdraw, R.id.btnWithdraw);
		closePopup("You can only withdraw when your balance is $50 or above, If you found any issue, please drop your suggestion to us.");
		// One more than the shown balance, so a shown "75.5" is typed as "76.5". The expected
		// message quotes the original text unchanged.
		type(withdraw, R.id.edtAvailableBal, String.valueOf(Double.parseDouble(available) + 1));
		click(withdraw, R.id.btnWithdraw);
		closePopup("You can't withdraw money more than available balance : $ " + available);
		// A short idle lets any pending finish run before the test checks that the screen is still
		// open.
		AppDriver.idle(100);
		assertFalse(withdraw.isFinishing());
	}

	@Test
	public void mailMyBalanceSheet()
	{
		WithdrawMoneyActivity withdraw = openWithdraw("alice@quizi.test", "alice123");
		String sheet = "To: alice@quizi.test\nSubject: (Your Quizi balance sheet)";
		// Counts earlier balance-sheet mails to this address, so the check needs exactly one new
		// mail, whatever other tests sent before.
		int sent = mail(sheet).size();
		click(withdraw, R.id.btnDownload);
		closePopup("Balance sheet has been sent to alice@quizi.test. Please check your inbox.");
		assertEquals(sent + 1, mail(sheet).size());
	}

	@Test
	public void noBalanceSheetWithoutEarnings()
	{
		WithdrawMoneyActivity withdraw = openWithdraw("frank@quizi.test", "frank123");
		click(withdraw, R.id.btnDownload);
		closePopup("It seems like you haven't earn money till now. Please add awesome paid quizzes in order to earn money & then request balance sheet.");
	}

	private static WithdrawMoneyActivity openWithdraw(String email, String password)
	{
		// openProfile comes from ProfileJobsTest and returns a controller; get() gives the profile
		// activity whose withdraw button is clicked.
		click(openProfile(AppDriver.login(email, password)).get(), R.id.btn_user_profile_withdrawmoney);
		WithdrawMoneyActivity withdraw = AppDriver.next(WithdrawMoneyActivity.class);
		// Lets pending work on the new screen run before the tests read or type into the balance
		// field.
		settle();
		return withdraw;
	}

	/** Asks for a withdrawal of $50; the PayPal setup screen opens. */
	private static SetupPaypalActivity withdrawFifty(WithdrawMoneyActivity withdraw)
	{
		type(withdraw, R.id.edtAvailableBal, "50");
		click(withdraw, R.id.btnWithdraw);
		return AppDriver.next(SetupPaypalActivity.class);
	}

	private static SetupPaypalActivity openSetupPaypal(String email)
	{
		// On this path the profile's btnRefresh leads to UserProfileEditActivity, whose PayPal
		// entry opens the setup screen.
		click(openProfile(AppDriver.login(email, AppDriver.PASSWORD)).get(), R.id.btnRefresh);
		click(AppDriver.next(UserProfileEditActivity.class), R.id.tv_edit_paypal);
		return AppDriver.next(SetupPaypalActivity.class);
	}

	/** Generates an OTP, types the one the backend mailed and verifies it. */
	private static void verifyOtp(SetupPaypalActivity setup, String email)
	{
		verifyOtp(setup, email, null);
	}

	/** Generates an OTP, types this code (null: the one the backend mailed) and verifies it. */
	private static void verifyOtp(SetupPaypalActivity setup, String email, String code)
	{
		click(setup, R.id.btnGenerateOTP);
		closePopup("OTP Code has been sent to '" + email + "' email address.");
		// A null code means the test reads the newest mailed code instead.
		typeOtp(setup, code != null ? code : mailedOtp(email));
	}

	/** Types this OTP code and verifies it: the PayPal form shows. */
	private static void typeOtp(SetupPaypalActivity setup, String code)
	{
		type(setup, R.id.edtOTPCode, code);
		click(setup, R.id.btnValidateOTP);
		// A code the screen refuses would keep the form hidden and fail here.
		assertEquals(View.VISIBLE, setup.findViewById(R.id.layoutSetupPaypal).getVisibility());
	}

	/** The OTP code last mailed to the address. */
	private static String mailedOtp(String email)
	{
		// Pattern.quote matches the address's dots literally. The two ".*" lines skip the body
		// lines between the subject and the code line. Each entry returned is used as a code, so
		// the group captures the digits.
		List<String> otps = mail("To: " + Pattern.quote(email) + "\nSubject: Your Quizi OTP code\n.*\n\n.*\n\nYour OTP code is: (\\d+)");
		// The last match is the newest code. With no matching mail the list is empty and get
		// throws.
		return otps.get(otps.size() - 1);
	}
}
