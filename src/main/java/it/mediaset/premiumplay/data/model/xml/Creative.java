/*
 * Parcelable model of one creative: two string ids plus optional Linear, NonLinear and
 * CompanionAds parts. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, two strings and then the three nested parcelables. Adding or reordering a field
 * means changing both places together. Nested parts go through writeParcelable, which records each
 * part's class and accepts null, so any part may be absent after a round trip.
 */
package it.mediaset.premiumplay.data.model.xml;

import android.os.Parcel;
import android.os.Parcelable;

public class Creative implements Parcelable {

	private String creativeAdId;
	private String creativeId;
	private Linear linear;
	private NonLinear nonLinear;
	private CompanionAds companion;
	
	public Creative() {
	}
	
	public Creative(Parcel in) {
		this.creativeAdId = in.readString();
		this.creativeId = in.readString();
		// Each nested part is read with its own class loader so readParcelable can find that
		// type's Creator; a part written as null comes back as null.
		this.linear = in.readParcelable(Linear.class.getClassLoader());
		this.nonLinear = in.readParcelable(NonLinear.class.getClassLoader());
		this.companion = in.readParcelable(CompanionAds.class.getClassLoader());
	}

	public String getCreativeAdId() {
		return creativeAdId;
	}

	public void setCreativeAdId(String creativeAdId) {
		this.creativeAdId = creativeAdId;
	}

	public String getCreativeId() {
		return creativeId;
	}

	public void setCreativeId(String creativeId) {
		this.creativeId = creativeId;
	}

	public Linear getLinear() {
		return linear;
	}

	public void setLinear(Linear linear) {
		this.linear = linear;
	}

	public NonLinear getNonLinear() {
		return nonLinear;
	}

	public void setNonLinear(NonLinear nonLinear) {
		this.nonLinear = nonLinear;
	}

	public CompanionAds getCompanion() {
		return companion;
	}

	public void setCompanion(CompanionAds companion) {
		this.companion = companion;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(this.creativeAdId);
		dest.writeString(this.creativeId);
		// Nested parts are written with flag 0 rather than passing on the incoming flags.
		dest.writeParcelable(this.linear, 0);
		dest.writeParcelable(this.nonLinear, 0);
		dest.writeParcelable(this.companion, 0);
		
	}
	
	public static final Parcelable.Creator<Creative> CREATOR = new Parcelable.Creator<Creative>() {
		@Override
		public Creative createFromParcel(final Parcel source) {
			return new Creative(source);
		}

		@Override
		public Creative[] newArray(final int size) {
			return new Creative[size];
		}
	};
}
