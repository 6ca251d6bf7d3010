/*
 * Plain data of one discover grid cell, filled by the code that builds the grid and read when the
 * cell is bound; its view type is always the cell type.
 */
package com.allevan.android.goevent.modules.base.discover.models;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.modules.base.discover.DiscoverAdapter;

import java.util.Date;

/**
 * An event, artist or show of the discover grid, with the audio link of its preview button.
 */
public class CellModel extends Model {

	public int id;
	public int type;
	public String photoSuffix;
	public String title;
	public String subtitle;
	/** A GOSchedulePeriod value: During when on air. */
	public int onAir;
	public Date startDate;
	public Date startDateTime;
	public int tagColor;
	public String audioUrl;
	/**
	 * How the preview at audioUrl is to be played, as a GOAudioConstants audio type.
	 */
	public GOAudioConstants.AudioType audioType;
	/** 0 stopped, 1 playing, 2 loading. */
	public int playerButtonStatus;

	@Override
	public int getModelType() {
		return DiscoverAdapter.CELL_TYPE;
	}
}
