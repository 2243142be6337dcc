/*
 * Reads one JSON object describing a signed upload target, with its URL, content type,
 * authorization and date strings, from a streaming Jackson parser. MediaUrls.parse calls it once
 * per media variant, and UploadIntentService later copies these strings into the headers of an
 * HTTP PUT.
 */
package com.dranodex.gifboom.model;

import com.dranodex.gifboom.util.TextLinkUtils;

import lombok.SneakyThrows;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadHeaders {
	private String url;
	private String contentType;
	private String authorization;
	private String date;

	public String getUrl() {
		return url;
	}

	public String getContentType() {
		return contentType;
	}

	public String getAuthorization() {
		return authorization;
	}

	public String getDate() {
		return date;
	}

	// -----------------------------------------------------------------------
	// Parser
	@SneakyThrows
	public static UploadHeaders parse(JsonParser jp)
			throws JsonParseException {
		// Remains null for an empty object, so a variant that is present but empty still yields a
		// null UploadHeaders.
		UploadHeaders result = null;
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = jp.getCurrentName();
			JsonToken token = jp.getCurrentToken();
			if (fieldname == null || token != JsonToken.FIELD_NAME)
				continue;

			if (fieldname != null && result == null)
				result = new UploadHeaders();

			// Positions the parser on the value so TextLinkUtils.nullableText reads it;
			// unrecognised values are skipped whole, so nested objects cannot end the loop early.
			jp.nextToken();
			if ("url".equals(fieldname))
				result.url = TextLinkUtils.nullableText(jp);
			else if ("content_type".equals(fieldname))
				result.contentType = TextLinkUtils.nullableText(jp);
			else if ("authorization".equals(fieldname))
				result.authorization = TextLinkUtils.nullableText(jp);
			else if ("date".equals(fieldname))
				result.date = TextLinkUtils.nullableText(jp);
			else
				jp.skipChildren();
		}
		return result;
	}
}
