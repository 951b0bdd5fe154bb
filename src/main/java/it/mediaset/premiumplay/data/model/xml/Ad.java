/*
 * Carries one VAST ad, with its impressions and creatives, across Android Parcels. writeToParcel
 * and the Parcel constructor mirror each other field by field, and the CREATOR lets the platform
 * rebuild an Ad from a Parcel. The nested Impression and Creative lists are written as values and
 * read back with their own class loaders.
 */
package it.mediaset.premiumplay.data.model.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable VAST ad: ids, title, system, impressions and creatives.
 */
public class Ad implements Parcelable {

	private String adId;
	private String adTitle;
	private String adSystem;
	private ArrayList<Impression> arrayImpression;
	private ArrayList<Creative> arrayCreative;

	public Ad() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Ad(Parcel in) {
		this.adId = in.readString();
		this.adTitle = in.readString();
		this.adSystem = in.readString();
		// The class loader lets the Parcel find the classes of the list elements. This read and
		// the next must stay in the same order as the two writeList calls in writeToParcel.
		this.arrayImpression = in.readArrayList(Impression.class.getClassLoader());
		this.arrayCreative = in.readArrayList(Creative.class.getClassLoader());
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public void setAdSystem(String adSystem) {
		this.adSystem = adSystem;
	}

	public ArrayList<Impression> getArrayImpression() {
		return arrayImpression;
	}

	public void setArrayImpression(ArrayList<Impression> arrayImpression) {
		this.arrayImpression = arrayImpression;
	}

	public ArrayList<Creative> getArrayCreative() {
		return arrayCreative;
	}

	public void setArrayCreative(ArrayList<Creative> arrayCreative) {
		this.arrayCreative = arrayCreative;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.adId);
		dest.writeString(this.adTitle);
		dest.writeString(this.adSystem);
		// writeList writes each element as a Parcel value, so each Impression and Creative is
		// written through its own writeToParcel.
		dest.writeList(this.arrayImpression);
		dest.writeList(this.arrayCreative);
	}

	/**
	 * Parcelable requires a public static field named CREATOR. The Parcel uses it to rebuild an
	 * Ad, including when an Ad sits inside a parcelled list.
	 */
	public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
		@Override
		public Ad createFromParcel(final Parcel source) {
			return new Ad(source);
		}

		@Override
		public Ad[] newArray(final int size) {
			return new Ad[size];
		}
	};
}
