package com.dranodex.gifboom.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item saved in the local gallery: a jpg path, b gif path, c mp4 path (may be null), d title,
 * e name of the item's directory.
 */
public class LocalGalleryItem implements Parcelable {

	public String a;
	public String b;
	public String c;
	public String d;
	public String e;

	public LocalGalleryItem() {
	}

	LocalGalleryItem(Parcel source) {
		a = source.readString();
		b = source.readString();
		c = source.readString();
		d = source.readString();
		e = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(a);
		dest.writeString(b);
		dest.writeString(c);
		dest.writeString(d);
		dest.writeString(e);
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
