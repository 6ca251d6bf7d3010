/*
 * Builds its view in code: a message line, a column of track rows, and play and stop buttons, all
 * in a scroll view. While started, it listens for the audio service's playback-state broadcast and
 * redraws everything in refresh, which reads the status, error, items and current track from
 * GOAudioManager. It treats the manager as playing this screen's stream when the background args
 * hold the same AUDIO_URL as this fragment's own. The arguments must be set, or onCreate throws.
 */
package com.allevan.android.goevent.modules.base.audio.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.audio.AudioPlayerException;

import java.util.ArrayList;

/**
 * The full audio player of a stream URL (args AUDIO_TYPE and AUDIO_URL): its tracks, the one that
 * plays, a play/pause and a stop button, or why nothing plays. Unless args PLAYING says that the
 * stream already plays, it starts playing it.
 */
public class AudioPlayerFullFragment extends GOFragment {

	private LinearLayout tracks;
	private TextView message;
	private Button playButton;

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is null only on the first creation, so a recreated fragment leaves
		// the stream's state alone.
		if (savedInstanceState == null && !getArguments().getBoolean("com.allevan.android.goevent.args.PLAYING")) {
			GOAudioManager.from(getActivity()).play(getArguments());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		message = new TextView(getActivity());
		layout.addView(message);
		tracks = new LinearLayout(getActivity());
		tracks.setOrientation(LinearLayout.VERTICAL);
		layout.addView(tracks);
		playButton = new Button(getActivity());
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GOAudioManager audio = GOAudioManager.from(v.getContext());
				// Status 1 is the case where the button pauses; refresh shows the Pause label for
				// the same status.
				if (audio.getPlayerStatus() == 1) {
					audio.pause();
				} else if (audio.isHandlingPause()) {
					audio.resume();
				} else if (isPlayingMyStream() && audio.getItems() != null && !audio.getItems().isEmpty()) {
					audio.playTrack(0);
				} else {
					// Otherwise the whole stream is requested again from this fragment's
					// arguments.
					audio.play(getArguments());
				}
			}
		});
		layout.addView(playButton);
		Button stopButton = new Button(getActivity());
		stopButton.setText(R.string.audio_player_stop);
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GOAudioManager.from(v.getContext()).stop();
			}
		});
		layout.addView(stopButton);
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.addView(layout);
		return scrollView;
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED");
		filter.addCategory(getActivity().getPackageName());
		filter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
		// Registered here and removed in onStop, so the screen only redraws while it is started.
		getActivity().registerReceiver(stateReceiver, filter);
		// One refresh right away, because changes made while the screen was stopped reached no
		// receiver here.
		refresh();
	}

	@Override
	public void onStop() {
		// This must mirror onStart, since unregistering a receiver that is not registered throws.
		getActivity().unregisterReceiver(stateReceiver);
		super.onStop();
	}

	private boolean isPlayingMyStream() {
		Bundle background = GOAudioManager.getBackgroundArgs();
		return background != null && TextUtils.equals(background.getString("com.allevan.android.goevent.args.AUDIO_URL"),
				getArguments().getString("com.allevan.android.goevent.args.AUDIO_URL"));
	}

	/** Shows the player's state for this stream. */
	private void refresh() {
		final GOAudioManager audio = GOAudioManager.from(getActivity());
		GOTextManager texts = GOTextManager.from(getActivity());
		tracks.removeAllViews();
		// Pause shows only when the status is 1 and this stream is the loaded one. If another
		// stream plays, the label stays Play, and pressing it replaces that stream with this one.
		playButton.setText(audio.getPlayerStatus() == 1 && isPlayingMyStream() ? R.string.audio_player_pause : R.string.audio_player_play);
		if (!isPlayingMyStream()) {
			// When no stream or another stream is loaded, only text 101108 is shown: no error and
			// no tracks.
			message.setText(texts.getString(101108));
			return;
		}
		Exception error = audio.getError();
		// An AudioPlayerException shows its title and message on two lines, any other error shows
		// text 112, and no error clears the message.
		if (error instanceof AudioPlayerException) {
			message.setText(texts.getString(((AudioPlayerException) error).getTitleTextId()) + "\n"
					+ texts.getString(((AudioPlayerException) error).getMessageTextId()));
		} else {
			message.setText(error != null ? texts.getString(112) : null);
		}
		ArrayList<GOAudioTrackItem> items = audio.getItems();
		// A null list leaves the track area empty.
		for (int i = 0; items != null && i < items.size(); i++) {
			TextView track = new TextView(getActivity());
			track.setText(items.get(i).getTitle() + " - " + items.get(i).getArtist());
			// Identity comparison: a track is bold only if it is the very object the manager holds
			// as current.
			track.setTypeface(null, items.get(i) == audio.getCurrentTrack() ? Typeface.BOLD : Typeface.NORMAL);
			// Copied into a final local so each row's listener keeps its own position.
			final int index = i;
			track.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					audio.playTrack(index);
				}
			});
			tracks.addView(track);
		}
	}
}
