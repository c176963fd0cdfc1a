// Stand-in for card.io's CardScanner (reads card frames from the camera). There is no camera
// here: nothing is scanned and there is no card picture.
package io.card.payment;

import android.graphics.Bitmap;

class CardScanner {

	void pauseScanning() {
	}

	Bitmap getCardBitmap() {
		return null;
	}
}
