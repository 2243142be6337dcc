/*
 * Holds one music track's id, name, artist and three links, read from a streaming JSON object or
 * from a Parcel. fromJson walks the object's fields, storing artworkUrl60 as artworkUrl and
 * skipping every other unknown key, while writeToParcel and the Parcel constructor share one order
 * of six strings.
 */
package com.dranodex.gifboom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranodex.gifboom.util.TextLinkUtils;

import lombok.SneakyThrows;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class Music implements Parcelable {

    private String trackId;
    private String trackName;
    private String artistName;
    private String artworkUrl;
    private String previewUrl;
    private String trackViewUrl;

    public Music() {
    }

    /**
     * Stops at the object's END_OBJECT, so the parser may start on its START_OBJECT or just before
     * it. An object with no fields returns null, because the Music is made only when the first
     * field name arrives.
     */
    @SneakyThrows
    public static Music fromJson(JsonParser jp) throws JsonParseException {

        Music music = null;

        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
            JsonToken token = jp.getCurrentToken();
            if (name == null || token != JsonToken.FIELD_NAME) {
                continue;
            }

            if (name != null && music == null) {
                music = new Music();
            }

            jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
            if ("trackId".equals(name)) {
                music.trackId = TextLinkUtils.nullableText(jp);
            } else if ("trackName".equals(name)) {
                music.trackName = TextLinkUtils.nullableText(jp);
            } else if ("artistName".equals(name)) {
                music.artistName = TextLinkUtils.nullableText(jp);
            } else if ("previewUrl".equals(name)) {
                music.previewUrl = TextLinkUtils.nullableText(jp);
            } else if ("artworkUrl60".equals(name)) {
                music.artworkUrl = TextLinkUtils.nullableText(jp);
            } else if ("trackViewUrl".equals(name)) {
                music.trackViewUrl = TextLinkUtils.nullableText(jp);
            } else {
                // Skips nested objects or arrays whole so their END_OBJECT can't end this loop
                // early; on a plain value it does nothing.
                jp.skipChildren();
            }
        }

        return music;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getTrackViewUrl() {
        return trackViewUrl;
    }

    public void setTrackViewUrl(String trackViewUrl) {
        this.trackViewUrl = trackViewUrl;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.trackId);
        out.writeString(this.trackName);
        out.writeString(this.artistName);
        out.writeString(this.artworkUrl);
        out.writeString(this.previewUrl);
        out.writeString(this.trackViewUrl);
    }

    /**
     * Retrieving Music objects from Parcels
     */
    public static final Parcelable.Creator<Music> CREATOR = new Parcelable.Creator<Music>() {
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    /**
     * Reads in writeToParcel's order; a null string written there comes back as null.
     */
    Music(Parcel source) {
        this.trackId = source.readString();
        this.trackName = source.readString();
        this.artistName = source.readString();
        this.artworkUrl = source.readString();
        this.previewUrl = source.readString();
        this.trackViewUrl = source.readString();
    }
}
