/*
 * Checks that DateParser writes UTC times to the second, that it reads its own output back to an
 * equal Date, that it gives null for null or the text "null", and that shift moves a date by whole
 * seconds.
 */
package com.dranodex.gifboom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateParserTest {

	@Test
	public void wireDatesAreUtcAndRoundTrip() {
		// 1367411696000 ms is the instant the assert on the next line spells out, with no fraction
		// of a second, so the round trip can compare equal.
		Date date = new Date(1367411696000L);
		assertEquals("2013-05-01T12:34:56Z", DateParser.format(date));
		assertEquals(date, DateParser.parse(DateParser.format(date)));
		// Message hands the raw token text over, so a JSON null arrives as "null".
		assertNull(DateParser.parse("null"));
		assertNull(DateParser.parse(null));
	}

	@Test
	public void shiftMovesTheFeedCursorBySeconds() {
		Date date = DateParser.parse("2013-05-01T12:34:56Z");
		assertEquals("2013-05-01T12:34:55Z", DateParser.format(DateParser.shift(date, -1)));
	}
}
