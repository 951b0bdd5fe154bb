/*
 * Holds one VAST impression, an id and the URL to report. It moves across Android Parcels by
 * writing both strings and reading them back in the same order through the Parcel constructor.
 */
package it.mediaset.premiumplay.data.model.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable VAST impression: the URL reported when the ad is shown.
 */
public class Impression implements Parcelable {

	private String impressionId;
	private String url;

	public Impression() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Impression(Parcel in) {
		// Reads the id first, then the URL. Swapping either side alone would put the URL into
		// impressionId.
		this.impressionId = in.readString();
		this.url = in.readString();
	}

	public void setImpressionId(String impressionId) {
		this.impressionId = impressionId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in step with the Parcel constructor: impressionId first, url second.
		dest.writeString(this.impressionId);
		dest.writeString(this.url);
	}

	public static final Parcelable.Creator<Impression> CREATOR = new Parcelable.Creator<Impression>() {
		@Override
		public Impression createFromParcel(final Parcel source) {
			return new Impression(source);
		}

		@Override
		public Impression[] newArray(final int size) {
			return new Impression[size];
		}
	};
}
