/*
 * Represents one selectable audio or subtitle track and carries it across a Parcel. writeToParcel
 * writes a three-int header (id, active flag as 1 or 0, string count), then one string array:
 * eight fixed slots followed by any entries of arrayKey. The Parcel constructor reads the same
 * layout back in the same order, so any change to slot positions must be made in both places at
 * once. CREATOR lets Android rebuild instances through that constructor.
 */
package it.mediaset.premiumplay.discretix.secureplayer.player.settings.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Asset implements Parcelable{

    /**
     * Written to the parcel by its constant name in slot 6 and read back with valueOf, so renaming
     * a constant makes older parcels fail with IllegalArgumentException.
     */
    public enum ASSET_TYPE { AUDIO, SUBTITLE };

    public int id;
    public String audioId;
    public String subtitleId;
    public boolean isActive;
    public String name;
    public String url;
    public String path;
    public String value;
    public String[] arrayKey;
    public String isPreferred;
    public ASSET_TYPE assetType;

    public Asset() {
    }


    /**
     * A true argument gives AUDIO and false gives SUBTITLE; the track starts inactive either way.
     */
    public Asset(boolean isAudio) {
        assetType = isAudio ? ASSET_TYPE.AUDIO : ASSET_TYPE.SUBTITLE;
        isActive = false;
    }

    public Asset(Parcel in) {
        // Read integers
        int[] mData = new int[3];
        // The header comes first because writeToParcel writes it first; its third value sizes the
        // array that readStringArray fills, and the two lengths must match.
        in.readIntArray(mData);
        id = mData[0];
        isActive = mData[1] == 1;
        int legth_array = mData[2];

        // Read Array of String
        String[] str = new String[legth_array];
        in.readStringArray(str);
        name = str[0];
        url = str[1];
        subtitleId = str[2];
        path = str[3];
        audioId = str[4];
        isPreferred = str[5];
        assetType = Asset.ASSET_TYPE.valueOf(str[6]);
        value = str[7];

        // Read array of keys
        if (str.length > 8) {
            arrayKey = new String[str.length - 8];
            int count = 0;
            for (int i = 8; i < str.length; i++) {
                arrayKey[count] = str[i];
                count++;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Always at least eight slots, so the reader can index 0 to 7 without checking the length.
        String[] arrayString = new String[(arrayKey != null ? arrayKey.length : 0) + 8];
        arrayString[0] = name;
        arrayString[1] = url;
        arrayString[2] = subtitleId;
        arrayString[3] = path;
        arrayString[4] = audioId;
        arrayString[5] = isPreferred;
        arrayString[6] = assetType.toString();
        arrayString[7] = value;

        if (arrayKey != null && arrayKey.length > 0) {
            int count = 8;
            for (String k : arrayKey) {
                arrayString[count] = k;
                count++;
            }
        }

        // The string count goes in the header so the reader can size its array before reading the
        // strings.
        dest.writeIntArray(new int[] {
                this.id,
                this.isActive ? 1 : 0,
                arrayString.length

        });
        dest.writeStringArray(arrayString);
    }

    public static final Parcelable.Creator<Asset> CREATOR = new Parcelable.Creator<Asset>() {
        public Asset createFromParcel(Parcel in) {
            return new Asset(in);
        }
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };

}
