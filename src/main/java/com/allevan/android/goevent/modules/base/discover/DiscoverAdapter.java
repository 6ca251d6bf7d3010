/*
 * Feeds a RecyclerView with discover items of four kinds: daily header, festival header, feature
 * cell and banner ad. Each model's type picks the layout and holder, and binding pulls colors,
 * images and text from the config, color, image and text managers. Cells that carry audio get a
 * play button; playingCellPosition records which position is active, and taps are reported through
 * PlayButtonClickListener, while cell taps go to CellClickListener. The schedule period decides
 * which cell decorations show, so setCurrentPeriod should be called before holders are created and
 * bound. Ad binds post a delayed view metric through a shared Handler.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Constants.GOSchedulePeriod;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverAdHolder;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverCellHolder;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverDailyHeaderHolder;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverFestivalHeaderHolder;
import com.allevan.android.goevent.modules.base.discover.models.AdModel;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.DailyHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.FestivalHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;
import java.util.Locale;

public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	
	
	/**
	 * Each constant must match the value a model returns from getModelType; the span lookup also
	 * uses them to size rows.
	 */
	public static final int DAILY_HEADER_TYPE = 0;
	public static final int CELL_TYPE = 1;
	public static final int FESTIVAL_HEADER_TYPE = 2;
	public static final int AD_TYPE = 8;
	
	private Context context;

	private PlayButtonClickListener playButtonListener;
	private CellClickListener		cellListener;
	/**
	 * Position in models of the cell whose play button is active, or null when none; set by
	 * play-button taps and when a cell is bound with status 1.
	 */
	private Integer					playingCellPosition;
	private GOSchedulePeriod		currentPeriod;
	protected ArrayList<Model> 	models;
	/**
	 * Delays ad view metrics; each ad bind cancels what is pending, so at most one metric waits at
	 * a time.
	 */
	private Handler      handler;
	
	public DiscoverAdapter(Context context) {
		this.context = context;
		// Stable ids come from each model's internalId in getItemId, so those ids should be unique
		// across the list.
		setHasStableIds(true);
		models = new ArrayList<Model>();
		
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = new Handler();
	}
	
	/**
	 * Keeps the given list itself and sends no change notification, so the caller must notify the
	 * adapter after swapping.
	 */
	public void setCellModels(ArrayList<Model> models) {
		this.models = models;
	}
	
	public void setCurrentPeriod(GOSchedulePeriod currentPeriod) {
		this.currentPeriod = currentPeriod;
	}
	
	public void setPlayButtonListener(PlayButtonClickListener listener) {
		this.playButtonListener = listener;
	}

	public void setCellListener(CellClickListener listener) {
		this.cellListener = listener;
	}

	public void unsetPlayingCell() {
		this.playingCellPosition = null;
	}
	
	public void setPlayingCellPlayerButtonState(int state) {
		if (playingCellPosition != null) {
			setPlayerButtonStatus(playingCellPosition, state);
		}
	}

	@Nullable
	public Intent getIntentForPlayingCell() {
		if (playingCellPosition == null) {
			return null;
		}
		// Relies on the recorded position still holding a CellModel; otherwise the cast throws.
		CellModel model = (CellModel) models.get(playingCellPosition);
		return AudioUtils.getSyncingIntent(context, model.audioType, model.audioUrl);
	}

	/**
	 * Copies the audio manager's live status into the model only when the current track's extra
	 * URL equals this cell's audio URL; otherwise the model keeps its stored status.
	 */
	private void syncPlayerButtonStatus(CellModel model) {
		GOAudioManager audioManager = GOAudioManager.from(context);
		GOAudioTrackItem currentTrack = audioManager.getCurrentTrack();
		
		if (currentTrack == null || !currentTrack.getExtraURL().equals(model.audioUrl)) {
			return;
		}
		
		model.playerButtonStatus = audioManager.getPlayerStatus();
	}

	/**
	 * Changes the model's status and asks the RecyclerView to rebind that row, which redraws the
	 * button through onBindViewHolder.
	 */
	private void setPlayerButtonStatus(int position, int status) {
		Model model = models.get(position);
		if (model != null && model instanceof CellModel) {
			((CellModel) model).playerButtonStatus = status;
			notifyItemChanged(position);
		}
	}
	
	/**
	 * Both header kinds share one layout; any other type throws, and that includes an unexpected
	 * model type.
	 */
	protected int typeToLayout(int type) {
		int layout;
		switch (type) {
			case DAILY_HEADER_TYPE:
				layout = R.layout.discover_header;
				break;
			case CELL_TYPE:
				layout = R.layout.discover_cell;
				break;
			case FESTIVAL_HEADER_TYPE:
				layout = R.layout.discover_header;
				break;
			case AD_TYPE:
				layout = R.layout.banner_ad;
				break;
			default:
				throw new RuntimeException("unsupported type");
		}
		return layout;
	}
	
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return prepareViewHolder(LayoutInflater.from(parent.getContext()).inflate(typeToLayout(viewType), parent, false), viewType);
	}
	
	/**
	 * Applies the styling that does not depend on item data, once per holder at creation; item
	 * data is applied in onBindViewHolder. A type with no branch gives null.
	 */
	protected RecyclerView.ViewHolder prepareViewHolder(View view, int type) {
		RecyclerView.ViewHolder holder = null;
		if (type == DAILY_HEADER_TYPE) {
			holder = new DiscoverDailyHeaderHolder(view);

			((DiscoverDailyHeaderHolder)holder).getText().setTextColor(GOColorManager.from(context).getColor("discover_sectionHeader_text"));
            ((DiscoverDailyHeaderHolder)holder).getText().setBackgroundColor(GOColorManager.from(context).getColor("discover_sectionHeader_background"));
		} else if (type == FESTIVAL_HEADER_TYPE) {
			holder = new DiscoverFestivalHeaderHolder(view);
			
			((DiscoverFestivalHeaderHolder)holder).getForeground().setForeground(GOColorManager.from(context).getStateListColorDrawable("transparent", "autocolor_pressed"));
		} else if (type == CELL_TYPE) {
			holder = new DiscoverCellHolder(view);

			((DiscoverCellHolder)holder).getForeground().setForeground(GOColorManager.from(context).getStateListColorDrawable("transparent", "autocolor_pressed"));
			((DiscoverCellHolder)holder).getPlayerButton().setContentDescription(GOTextManager.from(context).getString(101700));

			if (GOConfigManager.from(context).getBoolean("discover_use_wide_images")) {
				((DiscoverCellHolder)holder).getOverlay().setImageBitmap(GOImageManager.from(context).getDesignBitmap("detail_header_overlay"));
			} else {
				((DiscoverCellHolder)holder).getOverlay().setImageBitmap(GOImageManager.from(context).getDesignBitmap("discover_featuredinfo_background"));
			}
			((DiscoverCellHolder)holder).getTitle().setTextColor(GOColorManager.from(context).getColor("overlay_text"));
			((DiscoverCellHolder)holder).getSubtitle().setTextColor(GOColorManager.from(context).getColor("overlay_text"));
			// Hidden at creation outside the During period; onBindViewHolder also sets subtitle
			// visibility for each item.
			if (currentPeriod != GOSchedulePeriod.During) {
				((DiscoverCellHolder)holder).getSubtitle().setVisibility(View.GONE);
			}
		} else if (type == AD_TYPE) {
			holder = new DiscoverAdHolder(view);
			
			((DiscoverAdHolder)holder).getForeground().setForeground(GOColorManager.from(context).getStateListColorDrawable("transparent", "autocolor_pressed"));
		} 
		
		return holder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Model model = models.get(position);
		
		final int modelType = model.getModelType();
		
		if (modelType == DAILY_HEADER_TYPE) {
			DailyHeaderModel headerModel = (DailyHeaderModel)model; 
			((DiscoverDailyHeaderHolder)holder).getText().setText(headerModel.text);
		} else if (modelType == FESTIVAL_HEADER_TYPE) {
			FestivalHeaderModel headerModel = (FestivalHeaderModel)model;
			DiscoverFestivalHeaderHolder festivalHolder = (DiscoverFestivalHeaderHolder)holder;
			// When config hides the header, the image and click listener are left as they were.
			if (GOConfigManager.from(context).getBoolean("discover_header_visible")) {
				
				festivalHolder.getImage().setImageDrawable(GOImageManager.from(context).getDesignDrawable(headerModel.imageName));
				
				final String link = getHeaderLink();
				if (link != null && link.length() > 0) {
					festivalHolder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Context context = v.getContext();
							try {
								// The in-app route for the link is tried first, then a plain URL
								// intent; if starting the activity throws, the error is logged and
								// no click metric is sent.
								Intent intent = GOInternalUrlHelper.getIntent(context, link);
								if (intent == null) {
									intent = GOIntentHelper.getUrlIntent(context, link);
								}
								context.startActivity(intent);
								
								GOMetricsManager.from(v.getContext()).sendEvent("header_discover", "clic", link, null);
								
							} catch (Exception e) {
								Log.e(DiscoverAdapter.class.getSimpleName(), "Error opening header link", e);
							}
						}
					});
				}
			}			
		} else if (modelType == CELL_TYPE) {
			final CellModel cellModel = (CellModel)model; 
			DiscoverCellHolder cellHolder = (DiscoverCellHolder)holder;
			if (GOConfigManager.from(context).getBoolean("discover_use_wide_images")) {
				GOImageManager.from(context).setDetailViewImage(cellHolder.getImage(), cellModel.type, cellModel.id, cellModel.photoSuffix);
			} else {
				GOImageManager.from(context).setDiscoverImage(cellHolder.getImage(), cellModel.type, cellModel.id, cellModel.photoSuffix);
			}
			cellHolder.getTitle().setText(cellModel.title);
			
			// During the event the tag is hidden, and the subtitle, on-air badge and darkening
			// follow the cell's onAir value; in other periods those are hidden and the tag color
			// shows instead.
			if (currentPeriod == GOSchedulePeriod.During) {
				cellHolder.getTag().setVisibility(View.GONE);	
				if (!TextUtils.isEmpty(cellModel.subtitle)) {
					cellHolder.getSubtitle().setText(cellModel.subtitle);
					cellHolder.getSubtitle().setVisibility(View.VISIBLE);
				} else {
					cellHolder.getSubtitle().setVisibility(View.GONE);
				}
				if (cellModel.onAir == GOSchedulePeriod.During.getValue()) {
					cellHolder.getOnAirOverlay().setVisibility(View.VISIBLE);
					cellHolder.getOnAirOverlay().setImageDrawable(GOImageManager.from(context).getDesignDrawable("discover_featureditem_onairtag"));
				} else {
					cellHolder.getOnAirOverlay().setVisibility(View.GONE);
				}
				if (cellModel.onAir == GOSchedulePeriod.Before.getValue()) {
					// Items that are over (the Before value) are darkened with black at alpha 0x88,
					// which is 136/255, about 53%.
					cellHolder.getImage().setColorFilter(0x88000000, PorterDuff.Mode.SRC_ATOP);
				} else {
					cellHolder.getImage().setColorFilter(null);
				}
			} else {
				cellHolder.getSubtitle().setVisibility(View.GONE);
				cellHolder.getOnAirOverlay().setVisibility(View.GONE);
				cellHolder.getImage().setColorFilter(null);
				if (cellModel.tagColor != 0) {
					cellHolder.getTag().setVisibility(View.VISIBLE);
					cellHolder.getTag().setBackgroundColor(cellModel.tagColor);
				} else {
					// INVISIBLE rather than GONE, so a cell without a tag color still keeps the
					// tag's space in the layout.
					cellHolder.getTag().setVisibility(View.INVISIBLE);
				}
			}
			// The position is stored on the view and read back at click time, so the listener
			// looks up the model for whichever position this recycled view last bound.
			cellHolder.itemView.setTag(position);
			cellHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DiscoverAdapter.this.cellListener != null) {
						Model model = models.get((Integer)v.getTag());
						if (model != null && model instanceof CellModel) {
							DiscoverAdapter.this.cellListener.onCLick((CellModel)model);
						}
					}
				}
			});

			if (cellModel.audioUrl != null && cellModel.audioType != null) {

				cellHolder.getPlayerButton().setVisibility(View.VISIBLE);

				cellHolder.getPlayerButton().setTag(Integer.valueOf(position));
				cellHolder.getPlayerButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Integer tag = (Integer) v.getTag();
						// Status codes match the switch below: 0 stopped, 1 playing, 2 loading.
						// For example, with cell 3 playing and cell 5 tapped, cell 3 goes to 0,
						// cell 5 to 2, playingCellPosition becomes 5 and onStartNew gets cell 5's
						// model.
						if (playingCellPosition != null) {
							if (playingCellPosition.equals(tag)) { // pause or unpause current and only playing cell
								// Tapping the playing cell again resets its button to 0 and leaves
								// the pause or resume to the listener; playingCellPosition keeps
								// its value.
								setPlayerButtonStatus(playingCellPosition, 0);
								if (playButtonListener != null) {
									playButtonListener.onToggleCurrent();
								}
							} else { // kill currently playing cell, set loading other button

							    setPlayerButtonStatus(playingCellPosition, 0);

								setPlayerButtonStatus(tag, 2);
								playingCellPosition = tag;
								if (playButtonListener != null) {
									playButtonListener.onStartNew((CellModel)models.get(playingCellPosition));
								}
							}
						} else { // No cell currently playing, start a new one, set loading
							setPlayerButtonStatus(tag, 2);
							playingCellPosition = tag;
							if (playButtonListener != null) {
								playButtonListener.onStartNew((CellModel)models.get(playingCellPosition));
							}
						}
					}

				});
				// Syncing first lets the button follow the audio manager even when playback
				// changed outside this adapter.
				syncPlayerButtonStatus(cellModel);
				switch (cellModel.playerButtonStatus) {
					case 1:
						cellHolder.getPlayerButton().setPlaying(GOAudioManager.from(context).isHandlingPause());
						// A cell found playing at bind time becomes the position that later taps
						// are compared against.
						playingCellPosition = position;
						break;
					case 2:
						cellHolder.getPlayerButton().setLoading();
						break;
					default:
						cellHolder.getPlayerButton().setStopped();
				}
			} else {
				cellHolder.getPlayerButton().setVisibility(View.GONE);
			}

		} else if (modelType == AD_TYPE) {	
			
			final AdModel adModel = (AdModel)model;
			DiscoverAdHolder adHolder = (DiscoverAdHolder)holder;
			
			adHolder.getBannerSpace().setImageDrawable(adModel.getAdBanner(context));
			
			final String adLink = adModel.getAdLink();
			final int adId = adModel.getAdId();
			if (!TextUtils.isEmpty(adLink)) {
				adHolder.itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final Context context = v.getContext();
						try {
							Intent intent = GOInternalUrlHelper.getIntent(context, adLink);
							if (intent == null) {
								intent = GOIntentHelper.getUrlIntent(context, adLink);
							}
							context.startActivity(intent);
								
							GOMetricsManager.from(v.getContext()).sendEvent("feature_ad", "clic", String.valueOf(adId), null);
							
						} catch (Exception e) {
							Log.e(DiscoverAdapter.class.getSimpleName(), "Error opening ad link", e);
						}
					}
				});
			} else {
				// Cleared when there is no link, so a recycled holder does not keep an earlier
				// ad's listener.
				adHolder.itemView.setOnClickListener(null);
			}
			
			// Cancels any pending view metric, so only the last ad bound within 600 ms is
			// reported; for example, ads bound at 0 and 200 ms send one view, for the second ad,
			// at 800 ms.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					GOMetricsManager.from(context).sendView(String.format(Locale.US, "/ad/%s", String.valueOf(adId)));
				}
			}, 600);
		}
	}
	

	@Override
	public int getItemCount() {
		return models.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes straight from the model and must be one of the four constants, or view
		// creation throws.
		return models.get(position).getModelType();
	}
	
	@Override
	public long getItemId(int position) {
		return models.get(position).internalId;
	}

	/**
	 * onStartNew receives a cell just set to loading (status 2); onToggleCurrent is called when
	 * the playing cell's button is tapped again.
	 */
	public interface PlayButtonClickListener {
		public void onStartNew(CellModel cellModel);
		public void onToggleCurrent();
	}

	public interface CellClickListener {
		public void onCLick(CellModel cellModel);
	}
	
	/**
	 * Read from config on each festival header bind.
	 */
	private String getHeaderLink() {
		return GOConfigManager.from(context).getString("discover_header_link");
	}
}
