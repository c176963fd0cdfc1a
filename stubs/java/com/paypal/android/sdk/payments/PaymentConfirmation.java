// Stand-in for com.paypal.android.sdk.payments.PaymentConfirmation of the PayPal Android SDK: the
// proof of an approved payment that PaymentActivity returns.
package com.paypal.android.sdk.payments;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Parcel;
import android.os.Parcelable;

public final class PaymentConfirmation implements Parcelable {

	private final String paymentId;

	PaymentConfirmation(String paymentId) {
		this.paymentId = paymentId;
	}

	public JSONObject toJSONObject() {
		try {
			// Unlike the PayPal SDK's, this JSON has no client object and no create_time or intent
			// under response.
			return new JSONObject()
					.put("response", new JSONObject().put("id", paymentId).put("state", "approved"))
					.put("response_type", "payment");
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(paymentId);
	}

	public static final Parcelable.Creator<PaymentConfirmation> CREATOR = new Parcelable.Creator<PaymentConfirmation>() {
		public PaymentConfirmation createFromParcel(Parcel in) {
			return new PaymentConfirmation(in.readString());
		}

		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
