/*
 * Parcelable holder for a skip offset, a duration, a VideoClicks object and lists of MediaFile and
 * Tracking entries. writeToParcel writes two longs, then the VideoClicks parcelable, then the
 * media file list, then the tracking list. The Parcel constructor reads back in that same order.
 * Any new field has to be added at the same position in both.
 */
package it.mediaset.premiumplay.data.model.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Linear implements Parcelable {

	/**
	 * Primitive longs default to 0 when never set, and that 0 is what gets written.
	 */
	private long skipOffset;
	private long duration;
	private VideoClicks videoClicks;
	private ArrayList<MediaFile> arrayMediaFiles;
	private ArrayList<Tracking> arrayTrakingEvents;
	
	public Linear() {
	}
	
	public Linear(Parcel in) {
		this.skipOffset = in.readLong();
		this.duration = in.readLong();
		this.videoClicks = in.readParcelable(VideoClicks.class.getClassLoader());
		// readArrayList needs each element type's class loader to find its Creator; a list written
		// as null reads back as null rather than empty.
		this.arrayMediaFiles = in.readArrayList(MediaFile.class.getClassLoader());
		this.arrayTrakingEvents = in.readArrayList(Tracking.class.getClassLoader());
	}

	public long getSkipOffset() {
		return skipOffset;
	}

	public void setSkipOffset(long skipOffset) {
		this.skipOffset = skipOffset;
	}

	public VideoClicks getVideoClicks() {
		return videoClicks;
	}

	public void setVideoClicks(VideoClicks videoClicks) {
		this.videoClicks = videoClicks;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public ArrayList<MediaFile> getArrayMediaFiles() {
		return arrayMediaFiles;
	}

	public void setArrayMediaFiles(ArrayList<MediaFile> arrayMediaFiles) {
		this.arrayMediaFiles = arrayMediaFiles;
	}

	public ArrayList<Tracking> getArrayTrakingEvents() {
		return arrayTrakingEvents;
	}

	public void setArrayTrakingEvents(ArrayList<Tracking> arrayTrakingEvents) {
		this.arrayTrakingEvents = arrayTrakingEvents;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeLong(this.skipOffset);
		dest.writeLong(this.duration);
		dest.writeParcelable(this.videoClicks, 0);
		// writeList writes every element through the Parcel's generic value writer, so MediaFile
		// and Tracking elements must be types a Parcel can hold, such as Parcelable.
		dest.writeList(this.arrayMediaFiles);
		dest.writeList(this.arrayTrakingEvents);
		
	}
	
	public static final Parcelable.Creator<Linear> CREATOR = new Parcelable.Creator<Linear>() {
		@Override
		public Linear createFromParcel(final Parcel source) {
			return new Linear(source);
		}

		@Override
		public Linear[] newArray(final int size) {
			return new Linear[size];
		}
	};


}
