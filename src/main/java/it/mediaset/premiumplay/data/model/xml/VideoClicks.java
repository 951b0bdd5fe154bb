/*
 * Parcelable holder for three URL strings: click-through, custom click and click-tracking.
 * writeToParcel writes them in that order and the Parcel constructor reads them back in the same
 * order. All three are strings, so a mismatched order would not throw; the values would land in
 * the wrong fields.
 */
package it.mediaset.premiumplay.data.model.xml;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoClicks implements Parcelable {

	private String clickThroughURL;
	private String customClickURL;
	private String clickTrackingURL;
	
	public VideoClicks() {
	}
	
	public VideoClicks(Parcel in) {
		// writeString and readString carry null through, so an unset URL stays null after the
		// round trip.
		this.clickThroughURL = in.readString();
		this.customClickURL = in.readString();
		this.clickTrackingURL = in.readString();
	}

	public String getClickThroughURL() {
		return clickThroughURL;
	}

	public void setClickThroughURL(String clickThroughURL) {
		this.clickThroughURL = clickThroughURL;
	}

	public String getCustomClickURL() {
		return customClickURL;
	}

	public void setCustomClickURL(String customClickURL) {
		this.customClickURL = customClickURL;
	}

	public String getClickTrackingURL() {
		return clickTrackingURL;
	}

	public void setClickTrackingURL(String clickTrackingURL) {
		this.clickTrackingURL = clickTrackingURL;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(this.clickThroughURL);
		dest.writeString(this.customClickURL);
		dest.writeString(this.clickTrackingURL);
		
	}
	
	public static final Parcelable.Creator<VideoClicks> CREATOR = new Parcelable.Creator<VideoClicks>() {
		@Override
		public VideoClicks createFromParcel(final Parcel source) {
			return new VideoClicks(source);
		}

		@Override
		public VideoClicks[] newArray(final int size) {
			return new VideoClicks[size];
		}
	};
}
