/*
 * Sizes grid items for the discover list: headers and ads span every column and feature cells take
 * one. With 2 columns, cells sit two per row under full-width headers.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.support.v7.widget.GridLayoutManager;

public class DiscoverBaseSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
	
	private DiscoverAdapter adapter;
	private int columnCount;
	
	public DiscoverBaseSpanSizeLookup(DiscoverAdapter adapter, int columnCount) {
		this.adapter = adapter;
		this.columnCount = columnCount;
	}
	
	@Override
	public int getSpanSize(int position) {
        int viewType = adapter.getItemViewType(position);
        if (viewType == DiscoverAdapter.FESTIVAL_HEADER_TYPE || viewType == DiscoverAdapter.DAILY_HEADER_TYPE || viewType == DiscoverAdapter.AD_TYPE) {
            return columnCount;
        }
        if (viewType == DiscoverAdapter.CELL_TYPE) {
            return 1;
        }
        // Types outside the four constants get span 0.
        return 0;
    }
}
