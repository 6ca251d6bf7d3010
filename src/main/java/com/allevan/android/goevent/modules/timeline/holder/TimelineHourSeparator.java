/*
 * Wraps a thin separator row between hours. It paints its line with the same color key as the hour
 * header background, so separator and header match, and no getter exposes the line.
 */
package com.allevan.android.goevent.modules.timeline.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class TimelineHourSeparator extends RecyclerView.ViewHolder
{
    private View separator;

    public TimelineHourSeparator(View itemView)
    {
        super(itemView);
        separator = itemView.findViewById(R.id.hour_separator);
        separator.setBackgroundColor(GOColorManager.from(itemView.getContext()).getColor("timeline_hour_header_background"));
    }
}
