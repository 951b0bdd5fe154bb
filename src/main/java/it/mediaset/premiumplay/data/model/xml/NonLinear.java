/*
 * Field-less Parcelable: nothing is written, and the Creator builds a fresh empty instance without
 * reading the Parcel.
 */
package it.mediaset.premiumplay.data.model.xml;

import android.os.Parcel;
import android.os.Parcelable;

public class NonLinear implements Parcelable {

	public static final Parcelable.Creator<NonLinear> CREATOR = new Parcelable.Creator<NonLinear>() {
		@Override
		public NonLinear createFromParcel(Parcel in) {
			return new NonLinear();
		}

		@Override
		public NonLinear[] newArray(int size) {
			return new NonLinear[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes no bytes, matching createFromParcel; keeping both empty keeps the Parcel position
	 * right for the parts Creative reads after this one.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

}
