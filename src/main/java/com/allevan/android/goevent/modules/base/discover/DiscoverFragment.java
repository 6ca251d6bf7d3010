/*
 * Builds a RecyclerView grid and starts a DiscoverProvider, whose callbacks fill the adapter.
 * Clicking a cell opens the detail screen for the cell's type and id. Clicking a preview button
 * goes through the adapter's playing cell to GOAudioManager. While the fragment is started, a
 * receiver passes each playback status broadcast to the adapter, so the playing cell's button
 * follows the player.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;
import com.allevan.android.goevent.goframework.GODetailsIntent;

/**
 * The discover screen: the grid of the discoverable events and artists, or During the event the
 * shows of each day, one column with wide images and two without. A cell opens its detail; its
 * preview button plays its audio link in GOAudioManager and follows the player's state.
 */
public class DiscoverFragment extends GOFragment implements DiscoverProvider.DiscoverProviderListener,
		DiscoverAdapter.CellClickListener, DiscoverAdapter.PlayButtonClickListener {

	private DiscoverProvider provider;
	private DiscoverAdapter adapter;
	private RecyclerView recyclerView;
	private GridLayoutManager layoutManager;

	private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The status falls back to 0 when the broadcast carries none.
			adapter.setPlayingCellPlayerButtonState(intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", 0));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		adapter = new DiscoverAdapter(getActivity());
		adapter.setCellListener(this);
		adapter.setPlayButtonListener(this);
		// Wide images give one column and otherwise two; the span lookup gets the same count so
		// its span sizes fit the grid.
		int columnCount = GOConfigManager.from(getActivity()).getBoolean("discover_use_wide_images") ? 1 : 2;
		layoutManager = new GridLayoutManager(getActivity(), columnCount);
		layoutManager.setSpanSizeLookup(new DiscoverBaseSpanSizeLookup(adapter, columnCount));
		recyclerView = new RecyclerView(getActivity());
		recyclerView.setId(R.id.discover_grid);
		recyclerView.setLayoutManager(layoutManager);
		provider = new DiscoverProvider(getActivity());
		provider.setDiscoverListener(this);
		// This only starts loading; the results arrive in discoverCellsLoaded, which is where the
		// adapter is attached.
		provider.run();
		return recyclerView;
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED");
		filter.addCategory(getActivity().getPackageName());
		filter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
		// Paired with the unregister in onStop, so the cells only follow the player while the
		// screen is started.
		getActivity().registerReceiver(playbackReceiver, filter);
	}

	@Override
	public void onStop() {
		getActivity().unregisterReceiver(playbackReceiver);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Detaches the listener, so a load that finishes after the view is gone does not touch the
		// old views.
		provider.unsetDiscoverListener();
		super.onDestroyView();
	}

	@Override
	public void refreshAtferOTA() {
		// provider stays null until the view has been created once.
		if (provider != null) {
			provider.run();
		}
	}

	@Override
	public void discoverCellsLoaded(ArrayList<Model> discoverModels, @Nullable Integer specialHeaderPosition) {
		adapter.setCurrentPeriod(provider.getState());
		adapter.setCellModels(discoverModels);
		// The adapter is attached only once its data is set, and attached again on every load.
		recyclerView.setAdapter(adapter);
		// During, the event's header stands before the first show on air or to come
		if (specialHeaderPosition != null) {
			// An offset of 0 brings that header to the top of the grid.
			layoutManager.scrollToPositionWithOffset(specialHeaderPosition, 0);
		}
	}

	@Override
	public void discoverCellsLoadError() {
		Log.e(DiscoverFragment.class.getSimpleName(), "The discover data could not be loaded");
	}

	@Override
	public void onCLick(CellModel cellModel) {
		Bundle extras = new Bundle();
		extras.putInt(GODetailsIntent.EXTRA_GOEVENT_ID, cellModel.id);
		extras.putInt(GODetailsIntent.EXTRA_GOEVENT_TYPE, cellModel.type);
		// The cell's type also chooses which detail class opens.
		startFragment(this, DetailViewConfiguration.getDetailClassForType(cellModel.type), extras);
	}

	@Override
	public void onStartNew(CellModel cellModel) {
		// Plays the cell the adapter has marked as playing. The argument is not read here, which
		// is why onToggleCurrent can pass null.
		Intent intent = adapter.getIntentForPlayingCell();
		if (intent != null) {
			GOAudioManager.from(getActivity()).play(intent.getExtras());
		} else {
			// no player in the app for this service
			adapter.setPlayingCellPlayerButtonState(0);
			// The button is reset while the cell is still marked, and only then unmarked.
			adapter.unsetPlayingCell();
		}
	}

	@Override
	public void onToggleCurrent() {
		GOAudioManager audio = GOAudioManager.from(getActivity());
		// Same order as the full player's button: pause at status 1, resume if paused, otherwise
		// start the marked cell again.
		if (audio.getPlayerStatus() == 1) {
			audio.pause();
		} else if (audio.isHandlingPause()) {
			audio.resume();
		} else {
			onStartNew(null);
		}
	}
}
