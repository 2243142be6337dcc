package com.dranodex.gifboom.util;

import android.text.util.Linkify;

import java.util.regex.Matcher;

final class GroupTransformFilter
        implements Linkify.TransformFilter {

    /**
     * Transform matched String to drop the special character, and leave just the username, hashtag
     */
    @Override
    public final String transformUrl(Matcher match, String s) {
        return match.group(1);
    }
}
