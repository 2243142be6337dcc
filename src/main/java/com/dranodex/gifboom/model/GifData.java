/*
 * Plain holder for one export's settings, with setters that the export code fills in and a
 * Parcelable form so it can cross to a service. The parcel is written and read in the same field
 * order. direction travels as its enum constant name, and a null direction stays null.
 */
package com.dranodex.gifboom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranodex.gifboom.widget.AnimateDirection;

import java.util.ArrayList;

/**
 * What an export hands to the GIF and MP4 writers: the rendered frame files, the output size,
 * the play direction, the frame duration in milliseconds and the caption, which GifExportTask
 * sets to the GIF's output path. It travels inside the Item to UploadIntentService.
 */
public class GifData implements Parcelable {

	private ArrayList<String> frames;
	private int frameDuration;
	private AnimateDirection direction;
	private int width;
	private int height;
	private String caption;

	public GifData() {
	}

	public ArrayList<String> getFrames() {
		return frames;
	}

	public void setFrames(ArrayList<String> frames) {
		this.frames = frames;
	}

	public int getFrameDuration() {
		return frameDuration;
	}

	public void setFrameDuration(int frameDuration) {
		this.frameDuration = frameDuration;
	}

	public AnimateDirection getDirection() {
		return direction;
	}

	public void setDirection(AnimateDirection direction) {
		this.direction = direction;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(frames);
		dest.writeInt(frameDuration);
		// The name is written rather than the ordinal, so reordering the AnimateDirection
		// constants does not change what a parcel decodes to.
		dest.writeString(direction == null ? null : direction.name());
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(caption);
	}

	/**
	 * Package-private; CREATOR is the way in, and the reads follow writeToParcel's order.
	 */
	GifData(Parcel source) {
		// createStringArrayList returns null when writeStringList was given null, so a null frames
		// list stays null across a parcel.
		frames = source.createStringArrayList();
		frameDuration = source.readInt();
		String name = source.readString();
		// valueOf throws IllegalArgumentException for a name that matches no constant.
		direction = name == null ? null : AnimateDirection.valueOf(name);
		width = source.readInt();
		height = source.readInt();
		caption = source.readString();
	}

	public static final Parcelable.Creator<GifData> CREATOR = new Parcelable.Creator<GifData>() {
		public GifData createFromParcel(Parcel in) {
			return new GifData(in);
		}

		public GifData[] newArray(int size) {
			return new GifData[size];
		}
	};
}
