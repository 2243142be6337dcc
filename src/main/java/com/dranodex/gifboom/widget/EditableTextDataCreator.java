/*
 * Rebuilds EditableTextData objects from a Parcel for its CREATOR field; the typed helpers do the
 * work, and the raw Parcelable.Creator methods just forward to them because this class implements
 * the raw interface.
 */
package com.dranodex.gifboom.widget;

import android.os.Parcel;
import android.os.Parcelable;

class EditableTextDataCreator implements Parcelable.Creator {
    public EditableTextData parseParcel(Parcel source) {
        return new EditableTextData(source);
    }

    public EditableTextData[] newTypedArray(int size) {
        return new EditableTextData[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return parseParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newTypedArray(size);
    }
}
