/*
 * A Jackson helper that delegates to TextLinkUtils.nullableText, so both give the same result.
 */
package com.dranodex.gifboom.util;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

public class JsonUtils {

	/**
	 * The current token's text, with the literal "null" given as Java null.
	 */
	public static String nullableText(JsonParser jp) throws IOException {
		return TextLinkUtils.nullableText(jp);
	}
}
