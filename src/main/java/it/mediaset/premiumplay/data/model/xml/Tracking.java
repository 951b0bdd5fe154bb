/*
 * Carries one VAST tracking event name across Android Parcels. The name is written as one string,
 * read back by the Parcel constructor and rebuilt through CREATOR.
 */
package it.mediaset.premiumplay.data.model.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable VAST tracking event.
 */
public class Tracking implements Parcelable {

	/**
	 * The only field, and the only value that travels in the Parcel.
	 */
	private String event;

	public Tracking() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Tracking(Parcel in) {
		this.event = in.readString();
	}

	public String getEvent() {
		return event;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The single write that the Parcel constructor's single readString must match.
		dest.writeString(this.event);
	}

	public static final Parcelable.Creator<Tracking> CREATOR = new Parcelable.Creator<Tracking>() {
		@Override
		public Tracking createFromParcel(final Parcel source) {
			return new Tracking(source);
		}

		@Override
		public Tracking[] newArray(final int size) {
			return new Tracking[size];
		}
	};
}
