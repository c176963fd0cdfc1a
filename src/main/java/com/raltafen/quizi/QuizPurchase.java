package com.raltafen.quizi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public class QuizPurchase extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// requestWindowFeature must run before setContentView, otherwise the platform throws
			// an exception.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_paypal_purchase);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeActivity() {

		finish();
	}

	private Context getContext() {
		return this;
	}

}
