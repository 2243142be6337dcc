/*
 * Maps each media kind to an integer code and back.
 */
package com.dranodex.gifboom.model;

public enum MediaType {

    PHOTOS(0),
    VIDEOS(1),
    GIFS(2);

    private final int code;

    MediaType(int code) {
        this.code = code;
    }

    /**
     * Any unknown code, such as 5 or -1, falls back to PHOTOS instead of failing.
     */
    public static MediaType fromCode(int code) {
        switch (code) {
            case (0):
                return PHOTOS;
            case (1):
                return VIDEOS;
            case (2):
                return GIFS;
            default:
                return PHOTOS;
        }
    }

    public int getCode() {
        return code;
    }
}
