/*
 * Small text helpers: random ids, truncation, handling of the JSON "null" token, and turning URLs,
 * @mentions and #hashtags into links.
 */
package com.dranodex.gifboom.util;

import android.text.util.Linkify;
import android.widget.TextView;

import java.io.IOException;
import java.util.UUID;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonParser;

public class TextLinkUtils {

    private static Pattern mentionPattern = Pattern.compile("@([A-Za-z0-9_-]+)");
    private static Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_-]+)");

    private static Linkify.TransformFilter transformFilter = new GroupTransformFilter();

	public static String randomId() {
		// Gives 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

    public static String truncate(String text, int truncateAt) {
        if (text != null) {
            // Text at or over the limit keeps truncateAt - 3 characters plus "...", so
            // "abcdefghij" at 8 becomes "abcde...", exactly 8 long.
            if (text.length() >= truncateAt) {
                return text.substring(0, truncateAt - 3) + "...";
            }
        }
        return text;
    }

    public static String nullableText(JsonParser jp) throws IOException {
        String text = jp.getText();
        // The literal token text "null" maps to Java null.
        return "null".equals(text) ? null : text;
    }

    public static void linkify(TextView textView) {
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        Linkify.addLinks(textView, mentionPattern, "phoenix://users/", null, transformFilter);
        Linkify.addLinks(textView, hashtagPattern, "phoenix://search?q=", null, transformFilter);
    }
}
