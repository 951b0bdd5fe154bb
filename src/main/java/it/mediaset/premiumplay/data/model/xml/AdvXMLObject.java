/*
 * Parcelable wrapper that moves a whole list of Ad entries through one Parcel. writeToParcel
 * stores the list with writeList and the Parcel constructor restores it with readArrayList, so the
 * two must change together.
 */
package it.mediaset.premiumplay.data.model.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AdvXMLObject implements Parcelable {

	private ArrayList<Ad> arrayAd;
	
	public AdvXMLObject() {
	}
	
	public AdvXMLObject(Parcel in) {
		// Ad's class loader lets readArrayList rebuild the Parcelable elements; a list written as
		// null reads back as null.
		this.arrayAd = in.readArrayList(Ad.class.getClassLoader());
	}

	public ArrayList<Ad> getArrayAd() {
		return arrayAd;
	}

	public void setArrayAd(ArrayList<Ad> arrayAd) {
		this.arrayAd = arrayAd;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeList(this.arrayAd);
		
	}
	
	/**
	 * Android calls this Creator to rebuild instances and typed arrays from a Parcel.
	 */
	public static final Parcelable.Creator<AdvXMLObject> CREATOR = new Parcelable.Creator<AdvXMLObject>() {
		@Override
		public AdvXMLObject createFromParcel(final Parcel source) {
			return new AdvXMLObject(source);
		}

		@Override
		public AdvXMLObject[] newArray(final int size) {
			return new AdvXMLObject[size];
		}
	};

}
