// Stand-in for the Play billing helper IabHelper (Google Play in-app billing v3). Play billing
// can't be reached here: setup succeeds, the inventory owns nothing, consume succeeds, and a
// purchase is not paid (a failure result, as when the user cancels). Only a test's
// setPurchaseForTest makes the next purchase of that SKU (one) succeed.
// Listeners are called synchronously, on the caller's thread, from the call itself; no billing
// screen is started, so handleActivityResult handles nothing and returns false.
package com.raltafen.quizi.InApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static String testPurchaseSku = null;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Test hook: the next purchase of this SKU succeeds. */
	public static synchronized void setPurchaseForTest(String sku) {
		testPurchaseSku = sku;
	}

	private static synchronized boolean takeTestPurchase(String sku) {
		if (sku == null || !sku.equals(testPurchaseSku)) {
			return false;
		}
		testPurchaseSku = null;
		return true;
	}

	/**
	 * Neither argument is kept, and no method checks that startSetup ran; the sample's IabHelper
	 * throws IllegalStateException from purchase, query and consume calls before setup.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
				"Inventory refresh successful."), new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!takeTestPurchase(sku)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return;
		}
		long now = System.currentTimeMillis();
		// extraData is dropped: this Purchase has no developer payload, unlike the sample's, which
		// hands it back through getDeveloperPayload.
		Purchase purchase = new Purchase(sku, "GPA.TEST-" + now, now, 0, "token-" + sku + "-" + now);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK,
				"Successful consume of sku " + purchase.getSku()));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
