/*
 * Carries the languages and bitrates found in a manifest, plus an error value, between Android
 * components as a Parcelable. writeToParcel writes languages, then bitrates, then error, and the
 * Parcel constructor reads them back in that same order, so the two must change together. CREATOR
 * is the entry Android uses to rebuild instances from a Parcel.
 */
package com.lantanor.downloadmanager.utils.parser.m3u8;

import android.os.Parcel;
import android.os.Parcelable;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import java.util.ArrayList;

public class AudioVideoManifestInfo implements Parcelable {
    private ArrayList<String> languages;
    private ArrayList<Number> bitrates;
    private TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error;

    /**
     * Leaves both lists and the error null until the setters are called.
     */
    public AudioVideoManifestInfo() {

    }

    /**
     * Keeps the given lists by reference; error stays null until setError is called.
     */
    public AudioVideoManifestInfo(ArrayList<String> languages, ArrayList<Number> bitrates) {
        this.languages = languages;
        this.bitrates = bitrates;
    }

    public AudioVideoManifestInfo(Parcel in) {
        // readList fills an existing list, so the lists must exist first
        languages = new ArrayList<>();
        bitrates = new ArrayList<>();
        in.readList(languages, String.class.getClassLoader());
        in.readList(bitrates, Number.class.getClassLoader());
        // readSerializable gives null back when null was written, so an unset error survives the
        // round trip.
        error = (TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS) in.readSerializable();
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this object.
     */
    public ArrayList<String> getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList<String> languages) {
        this.languages = languages;
    }

    public ArrayList<Number> getBitrates() {
        return bitrates;
    }

    public void setBitrates(ArrayList<Number> bitrates) {
        this.bitrates = bitrates;
    }

    public TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS getError() {
        return error;
    }

    public void setError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error) {
        this.error = error;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeList(languages);
        dest.writeList(bitrates);
        dest.writeSerializable(error);
    }

    public static final Creator<AudioVideoManifestInfo> CREATOR = new Creator<AudioVideoManifestInfo>() {
        @Override
        public AudioVideoManifestInfo createFromParcel(Parcel in) {
            return new AudioVideoManifestInfo(in);
        }

        @Override
        public AudioVideoManifestInfo[] newArray(int size) {
            // Only allocates the array; every slot stays null until the caller fills it.
            return new AudioVideoManifestInfo[size];
        }
    };
}
