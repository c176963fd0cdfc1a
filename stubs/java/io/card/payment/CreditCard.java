// Stand-in for io.card.payment.CreditCard of card.io (a scan result, passed in an Intent).
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCard implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
		public CreditCard createFromParcel(Parcel in) {
			return new CreditCard();
		}

		public CreditCard[] newArray(int size) {
			return new CreditCard[size];
		}
	};
}
