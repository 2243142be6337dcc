/*
 * Reads a flat JSON object of three notification counters from a streaming Jackson parser, copying
 * each recognised integer field and skipping everything else. Nothing is ever returned for an
 * object with no fields.
 */
package com.dranodex.gifboom.model;

import lombok.SneakyThrows;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Only affects Jackson data binding; the hand-written parse below already steps over unknown
 * fields with skipChildren.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationCounts {
	private Integer mentionsCount;
	private Integer totalNewsCount;
	private Integer followingsCount;

	public Integer getMentionsCount() {
		return mentionsCount;
	}

	// -----------------------------------------------------------------------
	// Parser
	@SneakyThrows
	public static NotificationCounts parse(JsonParser jp)
			throws JsonParseException {
		// Created lazily on the first field, so `{}` returns null and a caller reading
		// getMentionsCount must check for null first.
		NotificationCounts result = null;
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String fieldname = jp.getCurrentName();
			JsonToken token = jp.getCurrentToken();
			if (fieldname == null || token != JsonToken.FIELD_NAME)
				continue;

			if (fieldname != null && result == null)
				result = new NotificationCounts();

			jp.nextToken();
			// getValueAsInt converts numeric text and yields 0 for values it cannot convert, so a
			// present but non-numeric count is stored as 0, not left null.
			if ("total_news_count".equals(fieldname))
				result.totalNewsCount = jp.getValueAsInt();
			else if ("mentions_count".equals(fieldname))
				result.mentionsCount = jp.getValueAsInt();
			else if ("followings_count".equals(fieldname))
				result.followingsCount = jp.getValueAsInt();
			else
				jp.skipChildren();
		}
		return result;
	}
}
