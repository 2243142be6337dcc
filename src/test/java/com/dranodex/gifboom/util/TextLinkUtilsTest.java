/*
 * Checks that TextLinkUtils.linkify turns @names and #tags in a TextView into URLSpans on the
 * app's own phoenix scheme, and that truncate keeps text within a length limit that counts the
 * trailing dots.
 */
package com.dranodex.gifboom.util;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextLinkUtilsTest {

	@Test
	public void mentionsAndHashtagsBecomeInAppLinks() {
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		view.setText("hi @bob_1 look #cats");
		TextLinkUtils.linkify(view);
		Spanned text = (Spanned) view.getText();
		URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
		// Only the mention and the hashtag get spans. The spans come back in text order, and the
		// digit and underscore stay part of the name.
		assertEquals(2, spans.length);
		assertEquals("phoenix://users/bob_1", spans[0].getURL());
		assertEquals("phoenix://search?q=cats", spans[1].getURL());
	}

	@Test
	public void truncateCutsToTheLimitIncludingDots() {
		// Limit 8 leaves room for 5 characters plus "...": "abcde" plus 3 dots is 8.
		assertEquals("abcde...", TextLinkUtils.truncate("abcdefghij", 8));
		// Text of 7 characters, already within the limit, comes back unchanged with no dots.
		assertEquals("abcdefg", TextLinkUtils.truncate("abcdefg", 8));
	}
}
