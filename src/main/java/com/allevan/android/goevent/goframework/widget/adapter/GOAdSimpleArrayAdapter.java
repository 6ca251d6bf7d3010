/*
 * Adapter for a list of base-typed items in which rows of the AD type show an ad banner and all
 * other rows render as plain cells through the parent adapter. getView builds a fresh view
 * whenever the recycled one was made for another type, using the type that newView stores on each
 * view under cell_tag_type. bindView then fills the banner with the item's image, wires its link
 * and schedules a view metric on the caller's handler.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.ads.AdHolder;

import java.util.List;
import java.util.Locale;

public class GOAdSimpleArrayAdapter <T extends GOUtils.BaseType> extends GOSimpleArrayAdapter<T> {

	/**
	 * Handler doing the sending of the metrics for an ad
	 */
	Handler handler ;

	/**
	 * The ad banner
	 */
	Ad adBanner = null ;
	
	public GOAdSimpleArrayAdapter(Context context, List<T> objects, @NonNull Handler handler) {
		this(context, objects, handler, DEFAULT_CELL_SIZE);
	}

	public GOAdSimpleArrayAdapter(Context context, List<T> objects, @NonNull Handler handler, GOListViewCell.CellSize cellSize) {
		this(context, objects, handler, cellSize, DEFAULT_NEEDS_RIGHT_PADDING);
	}

	public GOAdSimpleArrayAdapter(Context context, List<T> objects, @NonNull Handler handler, GOListViewCell.CellSize cellSize, boolean needRightPadding) {
		this(context, objects, handler, cellSize, needRightPadding, DEFAULT_SUBTITLE_MAX_LINES);
	}

	public GOAdSimpleArrayAdapter(Context context, List<T> objects, @NonNull Handler handler, GOListViewCell.CellSize cellSize, boolean needRightPadding, int subtitleMaxLines) {
		super(context, objects, cellSize, needRightPadding, subtitleMaxLines);
		// The banner is read once here. When it is null, AD rows are left unbound, and the delayed
		// view metric reports this banner's id.
		adBanner = GOAdManager.from(context).getAdBanner();
		// bindView clears every callback and message pending on this handler, not only the ones
		// this adapter posted.
		this.handler = handler;
	}

	@Override
	public View newView(Context context, ViewGroup parent, int position, int type) {
		View view ;
		if (type == GOUtils.BaseType.AD) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad, parent, false);
		} else {
			GOListViewCell cell = instanciateView(context, type);
			cell.setSize(mCellSize);
			cell.needsRightPadding(mNeedRightPadding);
			cell.setSubtitleLineCount(mSubtitleMaxLines);
			view = cell;
		}

		// getView reads this back to decide whether a recycled view can be reused for a row's
		// type.
		view.setTag(R.id.cell_tag_type, type);
		return view;
	}

	@Override
	public void bindView(Context context, View view, int position, int type) {
		if(type == GOUtils.BaseType.AD){
			// Without a banner, the inflated ad layout is returned without an image, link or
			// metric.
			if (adBanner != null) {
				final AdHolder holder = new AdHolder(view);
			
				//Colors
				holder.
					getForeground().
					setForeground(
						GOColorManager.from(context)
							.getStateListColorDrawable("transparent", "autocolor_pressed"));
				
				//separator visible
				holder.setCellSeparatorVisible(true);
				
				view.setTag(holder);
			
				Ad ad = (Ad) getItem(position);
				if(ad != null){
					holder.getBannerSpace().setImageDrawable(ad.getImage(context));
					final String link = ad.getLink();
					final int id = ad.getId();
					// An empty or null link disables the row and clears its listener, so a
					// recycled view does not keep a previous ad's target.
					if(!TextUtils.isEmpty(link)){
						// A recycled view may have been disabled for an earlier ad without a link.
						view.setEnabled(true);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Context context = v.getContext();
								try {
									if (link.startsWith("internal://")) {
										if (GOInternalUrlHelper.isAvailable(context, link)) {
											context.startActivity(GOInternalUrlHelper.getIntent(context, link));
										}
									} else {
										context.startActivity(GOIntentHelper.getUrlIntent(context, link));
									}
									
									GOMetricsManager.from(v.getContext()).sendEvent("feature_ad", "clic", String.valueOf(id), null);
								} catch (Exception e) {
									Log.e(GOAdSimpleArrayAdapter.class.getSimpleName(), "Error opening ad link", e);
								}
							}
						});
					} else {
						view.setEnabled(false);
						view.setOnClickListener(null);
					}

					if (this.handler != null){
						// Each ad bind cancels the earlier pending report and restarts a 600 ms
						// timer, so rapid rebinding while scrolling sends a single view metric
						// once binding has paused that long.
						this.handler.removeCallbacksAndMessages(null);
						this.handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (GOAdSimpleArrayAdapter.this.adBanner != null) {
									GOMetricsManager.from(getContext()).sendView(String.format(Locale.US, "/ad/%s", String.valueOf(GOAdSimpleArrayAdapter.this.adBanner.getId())));
								}
							}
						}, 600);
					}
				}
			}	

		} else {
			super.bindView(context, view, position, type);
		}
	}

	@Override
	@NonNull
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		// The base getView reuses any convertView. This check rebuilds the view when it was made
		// for a different type, e.g. a banner view handed back for a plain cell row.
		if (convertView == null || !convertView.getTag(R.id.cell_tag_type).equals(type)) {
			convertView = newView(getContext(), parent, position, type);
		}

		bindView(getContext(), convertView, position, type);

		return convertView;
	}
	
}
