/*
 * Holds one media entry of a post, filled from server JSON by fromJson, by setters for local
 * drafts, or from a Parcel. fromJson reads the URL, size, movie and audio keys. The file sizes and
 * the photo count never come from JSON: they come from setters or a parcel, and smallFileSize
 * comes from a parcel only. Several getters read the same field, for example getUrl and
 * getAudioUrl, or getArtistName and getTrackArtist.
 */
package com.dranodex.gifboom.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.dranodex.gifboom.util.TextLinkUtils;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * One media of an Item: the GIF (full), its thumbnail, the optional MP4 (movie) and the optional
 * music track. width and height are half the GIF's pixels; viewers double them.
 */
public class Media implements Parcelable {

	/**
	 * Package-private so Item can set and read the id and URLs directly.
	 */
	String mediaId;
	String fullUrl;
	String thumbUrl;
	String movieUrl;
	private int width;
	private int height;
	private int movieWidth;
	private int movieHeight;
	private int hasMovie;
	private String audioUrl;
	private int audioDuration;
	private String audioTrackName;
	private String audioArtistName;
	private String audioSource;
	private String audioSourceId;
	private String audioSourceUrl;
	private long size;
	private long smallFileSize;
	private long thumbFileSize;
	private long movieFileSize;
	private int count;

	public Media() {
	}

	/**
	 * Reads one media object up to its END_OBJECT; unknown keys are skipped.
	 */
	static Media fromJson(JsonParser jp) throws IOException {
		Media media = new Media();
		// The loop runs until this object's END_OBJECT. Nested values under unknown keys are
		// consumed by skipChildren, so their closing tokens never end the loop early.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			// Only FIELD_NAME tokens start an entry.
			if (name == null || jp.getCurrentToken() != JsonToken.FIELD_NAME) {
				continue;
			}
			// Moves onto the value, so each branch reads it from the current token.
			jp.nextToken();
			if ("_id".equals(name)) {
				media.mediaId = TextLinkUtils.nullableText(jp);
			} else if ("full_url".equals(name)) {
				media.fullUrl = TextLinkUtils.nullableText(jp);
			} else if ("thumb_url".equals(name)) {
				media.thumbUrl = TextLinkUtils.nullableText(jp);
			} else if ("movie_url".equals(name)) {
				media.movieUrl = TextLinkUtils.nullableText(jp);
			} else if ("width".equals(name)) {
				// getValueAsInt falls back to 0 when the value is not a number, so a null width
				// reads as 0.
				media.width = jp.getValueAsInt();
			} else if ("height".equals(name)) {
				media.height = jp.getValueAsInt();
			} else if ("movie_width".equals(name)) {
				media.movieWidth = jp.getValueAsInt();
			} else if ("movie_height".equals(name)) {
				media.movieHeight = jp.getValueAsInt();
			} else if ("has_movie".equals(name)) {
				media.hasMovie = jp.getValueAsInt();
			} else if ("audio_url".equals(name)) {
				media.audioUrl = TextLinkUtils.nullableText(jp);
			} else if ("audio_duration".equals(name)) {
				media.audioDuration = jp.getValueAsInt();
			} else if ("audio_track_name".equals(name)) {
				media.audioTrackName = TextLinkUtils.nullableText(jp);
			} else if ("audio_artist_name".equals(name)) {
				media.audioArtistName = TextLinkUtils.nullableText(jp);
			} else if ("audio_source".equals(name)) {
				media.audioSource = TextLinkUtils.nullableText(jp);
			} else if ("audio_source_id".equals(name)) {
				media.audioSourceId = TextLinkUtils.nullableText(jp);
			} else if ("audio_source_url".equals(name)) {
				media.audioSourceUrl = TextLinkUtils.nullableText(jp);
			} else {
				// Unknown keys are skipped whatever their value type.
				jp.skipChildren();
			}
		}
		return media;
	}

	public String getMediaId() {
		return mediaId;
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

	/**
	 * Used when width or height is unknown: the movie's size, else the full width of the parent.
	 */
	public int getDefaultWidth() {
		// For example, movieWidth 480 gives 480, while 0 or a negative value gives MATCH_PARENT
		// (-1).
		return movieWidth > 0 ? movieWidth : ViewGroup.LayoutParams.MATCH_PARENT;
	}

	public int getDefaultHeight() {
		// Uses the same fallback as getDefaultWidth, applied to the height.
		return movieHeight > 0 ? movieHeight : ViewGroup.LayoutParams.MATCH_PARENT;
	}

	public int getMovieWidth() {
		return movieWidth;
	}

	public void setMovieWidth(int movieWidth) {
		this.movieWidth = movieWidth;
	}

	public int getMovieHeight() {
		return movieHeight;
	}

	public void setMovieHeight(int movieHeight) {
		this.movieHeight = movieHeight;
	}

	public void setMovieUrl(String movieUrl) {
		this.movieUrl = movieUrl;
	}

	public void setFullUrl(String fullUrl) {
		this.fullUrl = fullUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	/**
	 * The music track's stream, the same as getAudioUrl.
	 */
	public String getUrl() {
		return audioUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public int getAudioDuration() {
		return audioDuration;
	}

	public String getAudioTrackName() {
		return audioTrackName;
	}

	public void setAudioTrackName(String audioTrackName) {
		this.audioTrackName = audioTrackName;
	}

	public String getTrackName() {
		return audioTrackName;
	}

	public String getAudioArtistName() {
		return audioArtistName;
	}

	public void setAudioArtistName(String audioArtistName) {
		this.audioArtistName = audioArtistName;
	}

	public String getArtistName() {
		return audioArtistName;
	}

	public String getTrackArtist() {
		return audioArtistName;
	}

	public String getAudioSource() {
		return audioSource;
	}

	public void setAudioSource(String audioSource) {
		this.audioSource = audioSource;
	}

	public String getAudioSourceId() {
		return audioSourceId;
	}

	public void setAudioSourceId(String audioSourceId) {
		this.audioSourceId = audioSourceId;
	}

	public String getAudioSourceUrl() {
		return audioSourceUrl;
	}

	public void setAudioSourceUrl(String audioSourceUrl) {
		this.audioSourceUrl = audioSourceUrl;
	}

	/**
	 * The track's store page, where the music can be bought.
	 */
	public String getBuyUrl() {
		return audioSourceUrl;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSmallFileSize() {
		return smallFileSize;
	}

	public long getThumbFileSize() {
		return thumbFileSize;
	}

	public void setThumbFileSize(long thumbFileSize) {
		this.thumbFileSize = thumbFileSize;
	}

	public long getMovieFileSize() {
		return movieFileSize;
	}

	public void setMovieFileSize(long movieFileSize) {
		this.movieFileSize = movieFileSize;
	}

	/**
	 * 1 when an MP4 was uploaded with the GIF, 0 otherwise.
	 */
	public int getHasMovie() {
		return hasMovie;
	}

	public void setHasMovie(int hasMovie) {
		this.hasMovie = hasMovie;
	}

	/**
	 * The media's flags, which hold only whether it has a movie (see setHasMovie).
	 */
	public void setFlags(int flags) {
		// Replaces the whole value rather than setting one bit, so setFlags(0) clears hasMovie.
		this.hasMovie = flags;
	}

	/**
	 * Number of photos the GIF was made from.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match Media(Parcel); any new field has to go at the same position in both.
		dest.writeString(mediaId);
		dest.writeString(fullUrl);
		dest.writeString(thumbUrl);
		dest.writeString(movieUrl);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(movieWidth);
		dest.writeInt(movieHeight);
		dest.writeInt(hasMovie);
		dest.writeString(audioUrl);
		dest.writeInt(audioDuration);
		dest.writeString(audioTrackName);
		dest.writeString(audioArtistName);
		dest.writeString(audioSource);
		dest.writeString(audioSourceId);
		dest.writeString(audioSourceUrl);
		// Sizes are written as longs, so values above the int range survive the parcel.
		dest.writeLong(size);
		dest.writeLong(smallFileSize);
		dest.writeLong(thumbFileSize);
		dest.writeLong(movieFileSize);
		dest.writeInt(count);
	}

	/**
	 * Package-private and reached through CREATOR; it reads in writeToParcel's order.
	 */
	Media(Parcel source) {
		mediaId = source.readString();
		fullUrl = source.readString();
		thumbUrl = source.readString();
		movieUrl = source.readString();
		width = source.readInt();
		height = source.readInt();
		movieWidth = source.readInt();
		movieHeight = source.readInt();
		hasMovie = source.readInt();
		audioUrl = source.readString();
		audioDuration = source.readInt();
		audioTrackName = source.readString();
		audioArtistName = source.readString();
		audioSource = source.readString();
		audioSourceId = source.readString();
		audioSourceUrl = source.readString();
		size = source.readLong();
		smallFileSize = source.readLong();
		thumbFileSize = source.readLong();
		movieFileSize = source.readLong();
		// count is written last and read last.
		count = source.readInt();
	}

	public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
		public Media createFromParcel(Parcel in) {
			return new Media(in);
		}

		public Media[] newArray(int size) {
			return new Media[size];
		}
	};
}
