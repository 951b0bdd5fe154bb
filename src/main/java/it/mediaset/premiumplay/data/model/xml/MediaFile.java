/*
 * Holds one VAST media file: its id, type, delivery, stream URL and pixel size. writeToParcel
 * writes four strings and then two ints, and the Parcel constructor reads them back in exactly
 * that sequence. The CREATOR rebuilds instances for the platform.
 */
package it.mediaset.premiumplay.data.model.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable VAST media file: id, type, delivery, stream URL and size.
 */
public class MediaFile implements Parcelable {

	private String mediafileId;
	private String type;
	private String delivery;
	private String url;
	/**
	 * Height and width stay 0 unless they are set, and that 0 is what gets parcelled.
	 */
	private int height;
	private int width;

	public MediaFile() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public MediaFile(Parcel in) {
		this.mediafileId = in.readString();
		this.type = in.readString();
		this.delivery = in.readString();
		this.url = in.readString();
		// The two ints are read after the four strings, matching the writes. Reordering one side
		// alone would misread every field that follows.
		this.height = in.readInt();
		this.width = in.readInt();
	}

	public String getMediafileId() {
		return mediafileId;
	}

	public void setMediafileId(String mediafileId) {
		this.mediafileId = mediafileId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mediafileId);
		dest.writeString(this.type);
		dest.writeString(this.delivery);
		dest.writeString(this.url);
		// Height is written before width, and the Parcel constructor reads them in that order.
		dest.writeInt(this.height);
		dest.writeInt(this.width);
	}

	public static final Parcelable.Creator<MediaFile> CREATOR = new Parcelable.Creator<MediaFile>() {
		@Override
		public MediaFile createFromParcel(final Parcel source) {
			return new MediaFile(source);
		}

		@Override
		public MediaFile[] newArray(final int size) {
			return new MediaFile[size];
		}
	};
}
