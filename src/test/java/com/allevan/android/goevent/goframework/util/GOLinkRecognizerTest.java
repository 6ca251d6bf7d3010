/*
 * Checks GOLinkRecognizer: how getLinkType sorts a link into a LinkType, which intent
 * getIntentHolder builds for each type, and the item that getItem makes for a detail screen. The
 * recognizer keeps state between calls: the first plain website it sees is WEBSITE, and other ones
 * are OTHER_WEBSITE until reset is called.
 */
package com.allevan.android.goevent.goframework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.widget.item.LinkItem;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer.LinkHolder;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer.LinkType;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The links of the detail screens: their types and the intents that open them.
 */
@RunWith(RobolectricTestRunner.class)
public class GOLinkRecognizerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void streamingLinkOpensTheAudioPlayerModally() {
		GOLinkRecognizer recognizer = new GOLinkRecognizer();
		String link = "https://open.spotify.com/album/abc";
		// The item carries the label as its term and a LinkHolder tag; starting the tag's intent
		// opens the modal activity with a blurred background, which shows AudioPlayerFullFragment
		// with the link as its audio URL.
		LinkItem item = (LinkItem) GOLinkRecognizer.getItem(app, recognizer.getLinkType(link), link, "detail_link_spotify", "Listen");
		assertEquals("Listen", item.term);
		Intent intent = ((LinkHolder) item.getTag()).intent;
		assertEquals(GOBlurModalOneFragmentActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", false));
		GOBlurModalOneFragmentActivity player = Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class, intent).setup().get();
		assertTrue(player.getFragmentManager().findFragmentById(R.id.fragment) instanceof AudioPlayerFullFragment);
		assertEquals(link, player.getFragmentManager().findFragmentById(R.id.fragment).getArguments().getString("com.allevan.android.goevent.args.AUDIO_URL"));
	}

	@Test
	public void linkTypesAndTheFirstWebsite() {
		GOLinkRecognizer recognizer = new GOLinkRecognizer();
		// A query string that names another site does not change the YOUTUBE result.
		assertEquals(LinkType.YOUTUBE, recognizer.getLinkType("https://youtu.be/x?ref=facebook"));
		assertEquals(LinkType.FACEBOOK, recognizer.getLinkType("facebook.com/venue"));
		// This streaming link gets no website type at all.
		assertEquals(LinkType.UNKNOWN, recognizer.getLinkType("open.spotify.com/show/x"));
		// A leading plus with digits, spaces, dots and dashes counts as a phone number.
		assertEquals(LinkType.TEL, recognizer.getLinkType("+33 1.23-45"));
		assertEquals(LinkType.MAIL, recognizer.getLinkType("box@venue.org"));
		// The first plain website seen is WEBSITE; a different one after it is OTHER_WEBSITE.
		assertEquals(LinkType.WEBSITE, recognizer.getLinkType("venue.example"));
		assertEquals(LinkType.OTHER_WEBSITE, recognizer.getLinkType("other.example"));
		recognizer.reset();
		// After reset the same host counts as the first website again.
		assertEquals(LinkType.WEBSITE, recognizer.getLinkType("other.example"));
		// An empty link is UNKNOWN.
		assertEquals(LinkType.UNKNOWN, recognizer.getLinkType(""));
	}

	@Test
	public void linkIntents() {
		// A bare host gets the http scheme in front of it.
		assertEquals("http://venue.example", GOLinkRecognizer.getIntentHolder(app, LinkType.WEBSITE, "venue.example", "Site").intent.getDataString());
		// The number is trimmed and loses its dots and dashes but keeps its inner space, so " +33
		// 1.23-45 " becomes "tel:+33 12345".
		assertEquals("tel:+33 12345", GOLinkRecognizer.getIntentHolder(app, LinkType.TEL, " +33 1.23-45 ", "Call").intent.getDataString());
		// Mail is an ACTION_SEND intent with the address as the first EXTRA_EMAIL entry.
		Intent mail = GOLinkRecognizer.getIntentHolder(app, LinkType.MAIL, "box@venue.org", "Mail").intent;
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("box@venue.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// With a null key in place of the link's key, getItem makes no item.
		assertNull(GOLinkRecognizer.getItem(app, LinkType.WEBSITE, "venue.example", null, "Site"));
	}
}
