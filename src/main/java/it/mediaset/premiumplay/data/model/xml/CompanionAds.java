/*
 * Field-less Parcelable: writeToParcel writes nothing and the Creator returns a new empty instance
 * without reading the Parcel.
 */
package it.mediaset.premiumplay.data.model.xml;

import android.os.Parcel;
import android.os.Parcelable;

public class CompanionAds implements Parcelable {

	public static final Parcelable.Creator<CompanionAds> CREATOR = new Parcelable.Creator<CompanionAds>() {
		@Override
		public CompanionAds createFromParcel(Parcel in) {
			return new CompanionAds();
		}

		@Override
		public CompanionAds[] newArray(int size) {
			return new CompanionAds[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes no bytes to match createFromParcel, which reads none; if either side changes alone,
	 * later fields of an enclosing Creative are read from the wrong position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

}
