// Stand-in for com.paypal.android.sdk.payments.PaymentActivity of the PayPal Android SDK. PayPal
// can't be reached here, so the payment is not made: the activity finishes at once with
// RESULT_CANCELED. Only a test's confirmNextPaymentForTest makes the next payment (one) approved,
// with RESULT_OK and a PaymentConfirmation for that payment id.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class PaymentActivity extends Activity {

	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
	public static final int RESULT_EXTRAS_INVALID = 2;

	private static String nextPaymentId = null;

	/** Test hook: the next payment is approved with this payment id. */
	public static synchronized void confirmNextPaymentForTest(String payId) {
		nextPaymentId = payId;
	}

	private static synchronized String takeNextPaymentId() {
		String payId = nextPaymentId;
		nextPaymentId = null;
		return payId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent's extras are never read, so a missing or invalid payment still ends
		// RESULT_CANCELED, where the PayPal SDK returns RESULT_EXTRAS_INVALID.
		String payId = takeNextPaymentId();
		if (payId == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION,
					new PaymentConfirmation(payId)));
		}
		finish();
	}
}
