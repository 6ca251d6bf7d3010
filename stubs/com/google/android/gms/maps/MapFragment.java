// Stand-in for Google Maps' map fragment (Google Play services is a program on the device that this
// host lacks): see README.md, "Stand-ins". Its view is an empty frame; its map, a GoogleMap that keeps
// the markers, is handed to each callback once the view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();
	private final List<OnMapReadyCallback> callbacks = new ArrayList<>();

	public static MapFragment newInstance() {
		return new MapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		for (OnMapReadyCallback callback : callbacks) {
			callback.onMapReady(map);
		}
		callbacks.clear();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		// Calls back at once from whatever thread, whereas Play services requires getMapAsync on
		// the main thread.
		if (getView() != null) {
			callback.onMapReady(map);
		} else {
			callbacks.add(callback);
		}
	}
}
