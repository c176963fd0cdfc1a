/*
 * Moves from scanning to DataEntryActivity: it leaves fullscreen, pauses any scanner and keeps its
 * card bitmap in CardIOActivity's static cardImage, attaches any scan result with the activity's
 * own extras, and starts the entry screen for a result.
 */
package io.card.payment;

import android.content.Intent;
import android.view.WindowManager;

final class ScanResultRunnable implements Runnable {

  private CardIOActivity activity;

  ScanResultRunnable(CardIOActivity activity) {
    this.activity = activity;
  }
  
  public final void run() {
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    Intent intent = new Intent(activity, DataEntryActivity.class);

    if (activity.scanner != null) {
      activity.scanner.pauseScanning();

      // The old bitmap is recycled before being replaced so its pixel memory is freed, and the
      // isRecycled check keeps it from being recycled twice.
      if (CardIOActivity.cardImage != null && !CardIOActivity.cardImage.isRecycled()) {
        CardIOActivity.cardImage.recycle();
      }

      CardIOActivity.cardImage = activity.scanner.getCardBitmap();
    }

    if (activity.scanResult != null) {
      intent.putExtra("io.card.payment.scanResult", activity.scanResult);
      CardIOActivity.prepareScanResult(activity);
    }

    /*
     * Propagate the extras from CardIOActivity to DataEntryActivity
     */
    intent.putExtras(activity.getIntent());

    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        | Intent.FLAG_ACTIVITY_NO_ANIMATION);

    activity.startActivityForResult(intent, CardIOActivity.getRequestCode());
  }
}
