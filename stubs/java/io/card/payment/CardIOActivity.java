// Stand-in for io.card.payment.CardIOActivity of card.io (a camera credit-card scanner; no served
// card.io version has the members io/card/payment/OrientationListener.java and
// ScanResultRunnable.java use). Only those members. There is no camera here: the activity has no
// scanner and never holds a scan.
package io.card.payment;

import android.app.Activity;
import android.graphics.Bitmap;

public class CardIOActivity extends Activity {

	private static final int DATA_ENTRY_REQUEST_ID = 10;

	static Bitmap cardImage;

	CardScanner scanner;
	CreditCard scanResult;

	static void handleOrientationChange(CardIOActivity activity, int orientation) {
		// No camera preview to turn with the device.
	}

	static void prepareScanResult(CardIOActivity activity) {
		// The scan has been handed to DataEntryActivity; the scanner side keeps none.
		activity.scanResult = null;
	}

	static int getRequestCode() {
		return DATA_ENTRY_REQUEST_ID;
	}
}
