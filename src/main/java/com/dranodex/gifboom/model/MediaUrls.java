/*
 * Reads one JSON object of upload targets from a streaming Jackson parser into a media id plus
 * four UploadHeaders, one each for thumbnail, small, full and movie. Each of those four nested
 * objects is handed to UploadHeaders.parse, which consumes it up to its own END_OBJECT. The loop
 * therefore stops at this object's closing brace, and any other field's value is stepped over with
 * skipChildren.
 */
package com.dranodex.gifboom.model;

import com.dranodex.gifboom.util.TextLinkUtils;

import lombok.SneakyThrows;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class MediaUrls {
	private String mediaId;
	private UploadHeaders thumbnail;
	private UploadHeaders small;
	private UploadHeaders full;
	private UploadHeaders movie;

	public MediaUrls() {
	}

	public UploadHeaders getThumbnail() {
		return thumbnail;
	}

	public UploadHeaders getFull() {
		return full;
	}

	public UploadHeaders getMovie() {
		return movie;
	}

	// -----------------------------------------------------------------------
	// Parser
	@SneakyThrows
	public static MediaUrls parse(JsonParser jp) throws JsonParseException {
		// Stays null until the first field name arrives, so an empty object `{}` yields null
		// rather than an empty instance; callers must null-check.
		MediaUrls result = null;
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = jp.getCurrentName();
			JsonToken token = jp.getCurrentToken();
			// Skips any token that is not a field name, including a START_OBJECT met first when
			// the parser sits just before the object.
			if (fieldname == null || token != JsonToken.FIELD_NAME)
				continue;

			if (fieldname != null && result == null)
				result = new MediaUrls();

			// Moves onto the field's value. Each branch below must consume that whole value, so
			// the next loop step lands on the following field name.
			jp.nextToken();
			if ("media_id".equals(fieldname))
				result.mediaId = TextLinkUtils.nullableText(jp);
			else if ("thumbnail".equals(fieldname))
				result.thumbnail = UploadHeaders.parse(jp);
			else if ("small".equals(fieldname))
				result.small = UploadHeaders.parse(jp);
			else if ("full".equals(fieldname))
				result.full = UploadHeaders.parse(jp);
			else if ("movie".equals(fieldname))
				result.movie = UploadHeaders.parse(jp);
			else
				jp.skipChildren();
		}
		return result;
	}
}
