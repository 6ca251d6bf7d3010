/*
 * Wraps an hour header row of the timeline. The constructor finds the title text and its
 * background view and colors both from the color manager. The getters then hand these views to the
 * binding code, which sets the hour label.
 */
package com.allevan.android.goevent.modules.timeline.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class TimelineHourHolder extends RecyclerView.ViewHolder
{
    private TextView hourTitle;
    private View background;

    public TimelineHourHolder(View itemView)
    {
        super(itemView);
        hourTitle = (TextView) itemView.findViewById(R.id.hour_title);
        // Colors are applied once here, so a recycled holder keeps them and binding only has to
        // set the text.
        hourTitle.setTextColor(GOColorManager.from(itemView.getContext()).getColor("timeline_hour_header_text"));
        background = itemView.findViewById(R.id.hour_background);
        background.setBackgroundColor(GOColorManager.from(itemView.getContext()).getColor("timeline_hour_header_background"));
    }

    public TextView getHourTitle()
    {
        return hourTitle;
    }

    public View getBackground()
    {
        return background;
    }
}
