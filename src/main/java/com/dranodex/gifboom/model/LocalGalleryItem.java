/*
 * Plain record of one gallery entry with public fields and no checks. It is parceled as five
 * strings in declaration order. Any field may be null, since writeString accepts null.
 */
package com.dranodex.gifboom.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item saved in the local gallery: its jpg, gif and mp4 paths (the mp4 may be null), its
 * title and the name of the item's directory.
 */
public class LocalGalleryItem implements Parcelable {

	public String jpgPath;
	public String gifPath;
	public String mp4Path;
	public String title;
	public String dirName;

	public LocalGalleryItem() {
	}

	/**
	 * Reached through CREATOR. The reads must follow writeToParcel's order.
	 */
	LocalGalleryItem(Parcel source) {
		jpgPath = source.readString();
		gifPath = source.readString();
		mp4Path = source.readString();
		title = source.readString();
		dirName = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(jpgPath);
		dest.writeString(gifPath);
		dest.writeString(mp4Path);
		dest.writeString(title);
		dest.writeString(dirName);
	}

	public static final Parcelable.Creator<LocalGalleryItem> CREATOR = new Parcelable.Creator<LocalGalleryItem>() {
		public LocalGalleryItem createFromParcel(Parcel in) {
			return new LocalGalleryItem(in);
		}

		public LocalGalleryItem[] newArray(int size) {
			return new LocalGalleryItem[size];
		}
	};
}
