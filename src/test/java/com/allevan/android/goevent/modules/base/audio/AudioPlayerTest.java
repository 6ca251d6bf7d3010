/*
 * Drives the audio player through the app's own screens and services against a ContentServer,
 * which records every request path it gets in server.requests. home() brings up the main activity
 * and completes its onboarding. openPlayer() starts the full player fragment as a link would.
 * fetch() then runs the SpotifyService that the player queued and waits on GOAudioManager for
 * tracks or an error. ShadowMediaPlayer is set so that every clip lasts 30 s and every created
 * player is recorded in order, which lets tests check what plays and when the next track starts.
 * Tokens and the premium flag live in the app's shared preferences, which tests write directly to
 * act as a signed-in or premium user.
 */
package com.allevan.android.goevent.modules.base.audio;

import static com.allevan.android.goevent.TestViews.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.audio.spotify.RankedArtist;
import com.allevan.android.goevent.goframework.audio.spotify.SpotifyTopTask;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyService;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.ContentServer;
import standin.StandinTestRunner;

/**
 * The audio player and the streaming services: one test a job, from the home screen where there is
 * one, against the stand-in Spotify API of the content server; then the token, link and premium rules.
 * Links open the full player as GOLinkRecognizer opens it (in a GCOneFragmentActivity here, until the
 * detail screens bring GOBlurModalOneFragmentActivity).
 */
@RunWith(StandinTestRunner.class)
public class AudioPlayerTest {

	/**
	 * Data directory of the content server; the token test copies its spotify/catalog.json into a
	 * temporary directory to start the server on altered data.
	 */
	private static final File DATA = new File("stubs/servers/content");
	/**
	 * Shared by all tests; its requests list holds paths in arrival order, so a fetch of an album
	 * reads "/api/token" then "/v1/albums/2alHarbour".
	 */
	private static ContentServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the create listener in creation order, so index 0 is the first clip played and
	 * index 1 the one started when it ends; each test instance starts with an empty list.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = ContentServer.startOnce(DATA);
	}

	@Before
	public void setUp() throws Exception {
		// Called again before every test with DATA, since the token test calls it with a copied
		// directory of its own.
		ContentServer.startOnce(DATA);
		// Every data source reports a 30000 ms duration and no preparation delay, so a clip only
		// ends once the looper clock passes 30 s, as idle(31000) does below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		// Each new MediaPlayer's shadow is appended to players, which is how tests reach the
		// player the app created.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private static void idle(long millis) {
		// Moves the main looper's clock forward by millis and runs what falls due; idle(0) runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Launches the home screen and runs its startup steps. */
	private MainMobileActivity home() {
		// setup() takes the activity through create, start and resume; the 2 s idle lets its
		// delayed startup work run, after which it has started onboarding for a result.
		MainMobileActivity home = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
		idle(2000);
		// The onboarding activity is built from the very intent the home screen started, and its
		// result code and intent are handed back, so the home screen goes on as if onboarding had
		// finished.
		ShadowActivity.IntentForResult onboarding = shadowOf(home).getNextStartedActivityForResult();
		Activity started = Robolectric.buildActivity(OnboardingActivity.class, onboarding.intent).setup().get();
		shadowOf(home).receiveResult(onboarding.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		idle(0);
		return home;
	}

	/** Opens the full player of a streaming link, with the args that GOLinkRecognizer gives it. */
	private Activity openPlayer(Context context, AudioType type, String url, boolean playing) {
		Bundle args = new Bundle();
		// PLAYING true opens the player on what already plays, and then no fetch is queued, as
		// aStreamingLinkOpensTheFullPlayerWithItsTypeAndUrl checks.
		args.putBoolean("com.allevan.android.goevent.args.PLAYING", playing);
		args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", type);
		args.putString("com.allevan.android.goevent.args.AUDIO_URL", url);
		args.putBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", true);
		// The modal activity hosts AudioPlayerFullFragment with these args, and the blur extra
		// asks for a blurred background.
		Intent intent = FeatureHelper.createModalFragmentActivity(context, GCOneFragmentActivity.class, AudioPlayerFullFragment.class, args)
				.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
		return Robolectric.buildActivity(GCOneFragmentActivity.class, intent).setup().get();
	}

	/** Runs the playlist service that the player started, until the player has its answer. */
	private GOAudioManager fetch() {
		Intent started;
		do {
			// Started services are taken off the queue one at a time until the SpotifyService one;
			// other services the screens started are dropped.
			started = shadowOf(app).getNextStartedService();
		} while (!SpotifyService.class.getName().equals(started.getComponent().getClassName()));
		// The service is created and given one start command with start id 1; its work runs off
		// the main thread, hence the wait below.
		Robolectric.buildService(SpotifyService.class, started).create().startCommand(0, 1);
		GOAudioManager audio = GOAudioManager.from(app);
		// Up to 500 rounds of 10 ms looper time and 20 ms real sleep, at least 10 s of real time,
		// until GOAudioManager holds either items or an error.
		for (int i = 0; i < 500 && audio.getItems() == null && audio.getError() == null; i++) {
			idle(10);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// Runs the main-looper work that the answer posted, so the views show the tracks or the
		// error before the caller looks.
		idle(0);
		return audio;
	}

	private static View content(Activity activity) {
		return activity.findViewById(R.id.fragment);
	}

	private String text(int id) {
		// Texts by numeric id from GOTextManager, so assertions follow the app's text table rather
		// than fixed wording.
		return GOTextManager.from(app).getString(id);
	}

	@Test
	public void spotifyLinkShowsItsTracksWithPreviewsOrTheNoPreviewsError() {
		MainMobileActivity home = home();
		// The web link carries a "?si=x" query, which must not stop the album from being found.
		Activity player = openPlayer(home, AudioType.AudioTypeSpotify, "https://open.spotify.com/album/2alHarbour?si=x", false);
		fetch();
		// Exact list: one client token request, then the album, and nothing else.
		assertEquals(Arrays.asList("/api/token", "/v1/albums/2alHarbour"), server.requests);
		assertNotNull(find(content(player), TextView.class, "Lanterns - The Night Owls"));
		// A track with several artists lists them joined by ", ".
		assertNotNull(find(content(player), TextView.class, "Fog Horn - The Night Owls, Salt Marsh"));
		// no preview: not for a user without premium
		assertNull(find(content(player), TextView.class, "Harbour Lights - The Night Owls"));

		// An album where no track has a preview, so a user without premium gets no track at all.
		player = openPlayer(home, AudioType.AudioTypeSpotify, "spotify:album:2alRooms", false);
		fetch();
		// Instead of tracks, the player shows the texts 101116 and 106316 joined by a newline.
		assertNotNull(find(content(player), TextView.class, text(101116) + "\n" + text(106316)));
		assertNull(find(content(player), TextView.class, "Hush - Quiet Room"));
	}

	@Test
	public void thePlayerPlaysPausesAndStopsWhileTheHomeScreenFollows() {
		MainMobileActivity home = home();
		// The home screen's menu bar right button is the player button checked through this test.
		ImageView button = (ImageView) home.getMenuBar().getCustomRightButton();
		// stopped with nothing to play (as the videos do): no player button
		GOAudioManager.from(home).stop();
		idle(0);
		assertEquals(View.INVISIBLE, button.getVisibility());
		Activity player = openPlayer(home, AudioType.AudioTypeSpotify, "spotify:artist:1arNightOwls", false);
		GOAudioManager audio = fetch();
		// Status 1 once the playlist has loaded and playback started.
		assertEquals(1, audio.getPlayerStatus());
		// the artist's top tracks with a preview, most popular first
		assertEquals(DataSource.toDataSource("https://p.scdn.co/mp3-preview/4tLanterns"), players.get(0).getDataSource());
		// The first recorded player is playing the first preview.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(View.VISIBLE, button.getVisibility());
		// Kept to compare by identity: pausing swaps the drawable, playing again restores this
		// one.
		Drawable playingIcon = button.getDrawable();
		// Clicking the player button opens the popup player on the home screen with the current
		// track.
		button.performClick();
		idle(0);
		assertNotNull(find(home.findViewById(R.id.popup_audio_player), TextView.class, "Lanterns - The Night Owls"));

		find(content(player), TextView.class, "Pause").performClick();
		idle(0);
		assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
		assertNotSame(playingIcon, button.getDrawable());
		find(content(player), TextView.class, "Play").performClick();
		idle(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(playingIcon, button.getDrawable());

		// the next track when one ends
		idle(31000);
		// With a 30 s clip, 31 s of looper time passes its end, so a second player is created for
		// the next preview.
		assertEquals(DataSource.toDataSource("https://p.scdn.co/mp3-preview/4tFogHorn"), players.get(1).getDataSource());
		find(content(player), TextView.class, "Stop").performClick();
		idle(0);
		// Stop takes the player to END, and the home button drops the playing icon.
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
		// Status 3 after Stop, against 1 while playing.
		assertEquals(3, audio.getPlayerStatus());
		assertNotSame(playingIcon, button.getDrawable());
	}

	@Test
	public void aStreamingLinkOpensTheFullPlayerWithItsTypeAndUrl() {
		MainMobileActivity home = home();
		Activity player = openPlayer(home, AudioType.AudioTypeSpotify, "spotify:user:goevent:playlist:3plFestival", false);
		// The hosting activity keeps its fragment in R.id.fragment, so the args it got can be read
		// back.
		AudioPlayerFullFragment fragment = (AudioPlayerFullFragment) player.getFragmentManager().findFragmentById(R.id.fragment);
		assertEquals(AudioType.AudioTypeSpotify, fragment.getArguments().getSerializable("com.allevan.android.goevent.args.AUDIO_TYPE"));
		fetch();
		// Only the last request is checked, as a client token request may come first.
		assertEquals("/v1/playlists/3plFestival", server.requests.get(server.requests.size() - 1));
		assertNotNull(find(content(player), TextView.class, "Tide - Salt Marsh"));

		// opened on what plays: no new fetch
		player = openPlayer(home, AudioType.AudioTypeSpotify, "spotify:user:goevent:playlist:3plFestival", true);
		// No service queued: the player with PLAYING true shows what already plays without a
		// fetch.
		assertNull(shadowOf(app).getNextStartedService());
		// The track shown comes from the playlist loaded by the first open.
		assertNotNull(find(content(player), TextView.class, "Lanterns - The Night Owls"));
	}

	@Test
	public void topArtistsOfTheUserAreRankedAndSentAsMetrics() throws Exception {
		// what the Spotify sign-in leaves
		app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).edit().putString(GOUtils.getSpotifyAccessToken(), "user-token-ana")
				.putLong(GOUtils.getSpotifyTokenExpiration(), System.currentTimeMillis() + 3600000).commit();
		// The user's token saved above expires an hour ahead. The anonymous subclass sends each
		// artist as a metric in onPostExecute; execute().get() blocks for the list, and idle(0)
		// then lets onPostExecute run on the main looper.
		SpotifyTopTask task = new SpotifyTopTask(new WeakReference<Context>(app), "artists", 5, "medium_term") {
			@Override
			protected void onPostExecute(List<? extends RankedArtist> artists) {
				for (RankedArtist artist : artists) {
					artist.sendAsMetric(app);
				}
			}
		};
		// Ranks start at 1 in the order the API answered.
		assertEquals(Arrays.asList(new RankedArtist("Salt Marsh", 1), new RankedArtist("The Night Owls", 2)), task.execute().get());
		idle(0);
		// The user's token is used as it stands: the first request is the top-artists call, with
		// no token request before it.
		assertEquals("/v1/me/top/artists?limit=5&time_range=medium_term", server.requests.get(0));
		int sent = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Counts log lines naming the top_artist event with artist Salt Marsh and rank 1;
			// exactly one must be found.
			sent += item.msg.startsWith("user event top_artist") && item.msg.contains("event_artist=Salt Marsh") && item.msg.contains("event_rank=1") ? 1 : 0;
		}
		assertEquals(1, sent);

		// without the user's token the API refuses: no top artists
		app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).edit().remove(GOUtils.getSpotifyAccessToken()).commit();
		// The plain task sends no metrics; with the token gone it yields an empty list.
		assertEquals(Collections.emptyList(), new SpotifyTopTask(new WeakReference<Context>(app), "artists", 5, "medium_term").execute().get());
	}

	@Test
	public void deezerAndQobuzLinksOpenTheirPlayerAndQobuzItsStreamingPopup() {
		// A plain radio link and an artist radio link are told apart, and a playlist link is
		// neither.
		assertTrue(DeezerUtils.isRadioUrl("https://www.deezer.com/fr/radio-30771"));
		assertTrue(DeezerUtils.isRadioArtistUrl("https://www.deezer.com/artist/27/radio"));
		assertFalse(DeezerUtils.isRadioUrl("https://www.deezer.com/artist/27/radio"));
		assertFalse(DeezerUtils.isRadioUrl("https://www.deezer.com/playlist/908622995") || DeezerUtils.isRadioArtistUrl("https://www.deezer.com/playlist/908622995"));
		// Qobuz album, track and playlist links are recognized on their different hosts, and an
		// artist page is not a track.
		assertTrue(QobuzUtils.isAlbumUrl("https://www.qobuz.com/fr-fr/album/harbour/0060254762245"));
		assertTrue(QobuzUtils.isTrackUrl("https://open.qobuz.com/track/52121111"));
		assertTrue(QobuzUtils.isPlaylistUrl("https://play.qobuz.com/playlist/1411544"));
		assertFalse(QobuzUtils.isTrackUrl("https://www.qobuz.com/fr-fr/artist/salt-marsh"));

		MainMobileActivity home = home();
		// The popup is the parent of its text view, and its visibility is what changes.
		View popup = (View) home.findViewById(R.id.streaming_popup_text).getParent();
		assertEquals(View.INVISIBLE, popup.getVisibility());
		Activity player = openPlayer(home, AudioType.AudioTypeQobuz, "https://open.qobuz.com/album/0060254762245", false);
		idle(0);
		// Opening a Qobuz link shows the home screen's streaming popup.
		assertEquals(View.VISIBLE, popup.getVisibility());
		// Instead of tracks, the player shows text 101108.
		assertNotNull(find(content(player), TextView.class, text(101108)));
		// Deezer's player is not in the app: nothing plays
		player = openPlayer(home, AudioType.AudioTypeDeezerPlaylist, "https://www.deezer.com/playlist/908622995", false);
		assertNotNull(find(content(player), TextView.class, text(101108)));
		// Nothing was loaded into GOAudioManager for the Deezer link.
		assertFalse(GOAudioManager.hasItems());
	}

	@Test
	public void clientTokenLastsItsLifetimeLessFiveMinutesAndGivesWayToTheUsersToken() throws Exception {
		// Taken before the request, so it bounds the expiration from below.
		long before = System.currentTimeMillis();
		openPlayer(app, AudioType.AudioTypeSpotify, "spotify:track:4tFogHorn", false);
		fetch();
		long expiration = app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).getLong(GOUtils.getSpotifyClientTokenExpiration(), 0);
		// 3300000 ms is 55 minutes, one hour less five; if before is T, the stored expiration must
		// lie between T + 3300000 and now + 3300000.
		assertTrue(expiration >= before + 3300000 && expiration <= System.currentTimeMillis() + 3300000);
		assertTrue(GOSpotify.isClientTokenValid(app));
		openPlayer(app, AudioType.AudioTypeSpotify, "spotify:track:4tLanterns", false);
		fetch();
		// The second track reuses the client token: a single "/api/token" for both.
		assertEquals(Arrays.asList("/api/token", "/v1/tracks/4tFogHorn", "/v1/tracks/4tLanterns"), server.requests);

		// expired: a new one; the user's token, while valid, goes first
		app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).edit().putLong(GOUtils.getSpotifyClientTokenExpiration(), System.currentTimeMillis() - 1).commit();
		// An expiration 1 ms in the past is no longer valid.
		assertFalse(GOSpotify.isClientTokenValid(app));
		// Needs a new client token, which is the fourth request.
		openPlayer(app, AudioType.AudioTypeSpotify, "spotify:track:4tSaltTide", false);
		fetch();
		// The client token is made expired and the user's token valid for one more minute, so the
		// next fetch must use the user's token.
		app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).edit().putLong(GOUtils.getSpotifyClientTokenExpiration(), 0)
				.putString(GOUtils.getSpotifyAccessToken(), "user-token-ana").putLong(GOUtils.getSpotifyTokenExpiration(), System.currentTimeMillis() + 60000).commit();
		// Played through GOAudioManager.play directly, without opening the screen; the same args
		// are used again below.
		Bundle args = new Bundle();
		args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeSpotify);
		args.putString("com.allevan.android.goevent.args.AUDIO_URL", "https://open.spotify.com/track/4tLanterns");
		GOAudioManager.from(app).play(args);
		assertEquals("Lanterns", fetch().getCurrentTrack().getTitle());
		// Indices 3 to 5 are the second round: a new client token, the SaltTide track, then
		// Lanterns fetched with the user's token and no token request before it.
		assertEquals(Arrays.asList("/api/token", "/v1/tracks/4tSaltTide", "/v1/tracks/4tLanterns"), server.requests.subList(3, 6));

		// a token refused (the catalog knows no such client): no token kept, and the error
		File data = Files.createTempDirectory("content").toFile();
		new File(data, "spotify").mkdir();
		// The catalog is copied with one value replaced, so the server knows no such client and
		// refuses the token.
		Files.write(new File(data, "spotify/catalog.json").toPath(), new String(Files.readAllBytes(new File(DATA, "spotify/catalog.json").toPath()), "UTF-8")
				.replace("YOUR_SPOTIFY_CLIENT_SECRET", "another").getBytes("UTF-8"));
		ContentServer.startOnce(data);
		// Without the user's token, the fetch has to ask for a client token.
		app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).edit().remove(GOUtils.getSpotifyAccessToken()).commit();
		GOAudioManager.from(app).play(args);
		// The error carries the HTTP status of the refused token request.
		assertEquals("Http error 400 Bad Request", fetch().getError().getMessage());
		// The stored client token is an empty string, not absent, since the null default would
		// show absence.
		assertEquals("", app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).getString(GOUtils.getSpotifyClientAccessToken(), null));
	}

	@Test
	public void spotifyLinkKindsAndTheirApiUrls() {
		// Each row: the URI form, the web form, and the API URL both must give.
		String[][] kinds = {
				{ "spotify:album:2alHarbour", "https://open.spotify.com/album/2alHarbour", "https://api.spotify.com/v1/albums/2alHarbour" },
				{ "spotify:track:4tHush", "https://open.spotify.com/track/4tHush?si=abc", "https://api.spotify.com/v1/tracks/4tHush" },
				{ "spotify:artist:1arQuietRoom", "open.spotify.com/artist/1arQuietRoom", "https://api.spotify.com/v1/artists/1arQuietRoom/top-tracks?country=US" },
				{ "spotify:user:goevent:playlist:3plFestival", "https://open.spotify.com/user/goevent/playlist/3plFestival", "https://api.spotify.com/v1/playlists/3plFestival" },
		};
		for (String[] kind : kinds) {
			for (String url : Arrays.asList(kind[0], kind[1])) {
				// The link is the assertion message, so a failure names it.
				assertEquals(url, kind[2], GOSpotify.computeUrl(url, app));
				// The four predicates must not overlap: each link matches exactly one.
				int matches = (GOSpotify.isAlbumUrl(url) ? 1 : 0) + (GOSpotify.isTrackUrl(url) ? 1 : 0) + (GOSpotify.isArtistUrl(url) ? 1 : 0) + (GOSpotify.isPlaylistUrl(url) ? 1 : 0);
				assertEquals(url, 1, matches);
			}
		}
		// A playlist link without the user segment is still a playlist.
		assertTrue(GOSpotify.isPlaylistUrl("https://open.spotify.com/playlist/3plFestival"));
		// A link of another kind has no API URL and gives null.
		assertNull(GOSpotify.computeUrl("https://open.spotify.com/show/5podcast", app));
	}

	@Test
	public void aPremiumUserPlaysWholeTracksEvenWithoutPreviews() {
		// The premium flag as the sign-in would store it.
		app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).edit().putBoolean(GOUtils.getSpotifyIsPremium(), true).commit();
		openPlayer(app, AudioType.AudioTypeSpotify, "spotify:album:2alRooms", false);
		List<String> urls = new ArrayList<>();
		for (GOAudioTrackItem track : fetch().getItems()) {
			urls.add(track.getTrackUrl());
		}
		// Both tracks of the album, as track URIs, though none has a preview; without premium, the
		// same album gave only the error text.
		assertEquals(Arrays.asList("spotify:track:4tHush", "spotify:track:4tStill"), urls);
		// The current track keeps the link that was opened as its extra URL.
		assertEquals("spotify:album:2alRooms", GOAudioManager.from(app).getCurrentTrack().getExtraURL());
	}
}
