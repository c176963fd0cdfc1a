// Stand-in for io.card.payment.DataEntryActivity of card.io (the screen to check a scanned card),
// which ScanResultRunnable.java starts.
package io.card.payment;

import android.app.Activity;

public class DataEntryActivity extends Activity {
}
