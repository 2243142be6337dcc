/*
 * Holds one text overlay's settings (text, font, size, and fill, stroke and shadow colors) and
 * carries them across a Parcel. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order. The typeface is never parcelled: loadTypeface reads it lazily from the
 * font's asset path and caches it until setFont swaps the font.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranodex.gifboom.util.FontEntry;

public class EditableTextData implements Parcelable {
    private String text = "";
    private FontEntry font;
    private int textSize = 32;
    private int textColor = Color.WHITE;
    private int strokeColor = Color.BLACK;
    private int shadowColor = Color.BLACK;
    /**
     * Cache for loadTypeface; null means not yet loaded for the current font.
     */
    private Typeface typeface;

    public EditableTextData() {
        super();
        font = new FontEntry("Impact", "fonts/Impact.ttf");
    }

    /**
     * Reads in exactly the order writeToParcel writes: text, font name, font path, then size and
     * the three colors. The typeface stays null until the next loadTypeface call.
     */
    EditableTextData(Parcel in) {
        super();
        this.text = in.readString();
        String fontName = in.readString();
        String path = in.readString();
        font = new FontEntry(fontName, path);

        this.textSize = in.readInt();
        this.textColor = in.readInt();
        this.strokeColor = in.readInt();
        this.shadowColor = in.readInt();
    }

    public static final Parcelable.Creator<EditableTextData> CREATOR = new EditableTextDataCreator();

    public String getText() {
        return text;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public Typeface loadTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), font.getPath());
        }
        return typeface;
    }

    public void setFont(FontEntry font) {
        this.font = font;
        // Clearing the cache makes the next loadTypeface read the new font's asset instead of
        // returning the old face.
        typeface = null;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public FontEntry getFont() {
        return font;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(text);
        dest.writeString(font.getName());
        dest.writeString(font.getPath());
        dest.writeInt(textSize);
        dest.writeInt(textColor);
        dest.writeInt(strokeColor);
        dest.writeInt(shadowColor);

    }
}
