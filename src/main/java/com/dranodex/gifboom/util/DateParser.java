/*
 * Converts between Date and the wire text through a UTC SimpleDateFormat built on each call; parse
 * maps unparseable input to null instead of throwing.
 */
package com.dranodex.gifboom.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates on the wire are UTC in the form 2013-05-01T12:34:56Z.
 */
public class DateParser {

	private static SimpleDateFormat newFormat() {
		// A new instance per call, since SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		// Without UTC, the literal 'Z' would be read in the device's own zone.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * Returns null for null or for text that is not such a date, e.g. the literal "null".
	 */
	public static Date parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			return newFormat().parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String format(Date date) {
		return newFormat().format(date);
	}

	/**
	 * Moves the date by the given number of seconds, the resolution of the wire format.
	 */
	public static Date shift(Date date, int seconds) {
		// Multiplying by 1000L widens to long first, so large counts cannot overflow int. Example:
		// 90 adds 90000 ms, and a negative count moves the date back.
		return new Date(date.getTime() + seconds * 1000L);
	}
}
