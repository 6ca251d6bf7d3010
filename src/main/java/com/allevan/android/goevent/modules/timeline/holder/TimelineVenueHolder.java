/*
 * Wraps a venue header row of the timeline. The constructor colors the title and its background
 * from the color manager once, and the getters expose both views so binding code can set the venue
 * name.
 */
package com.allevan.android.goevent.modules.timeline.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class TimelineVenueHolder extends RecyclerView.ViewHolder
{
    private TextView venueTitle;
    private View background;

    public TimelineVenueHolder(View itemView)
    {
        super(itemView);

        final GOColorManager colorManager = GOColorManager.from(itemView.getContext());

        venueTitle = (TextView) itemView.findViewById(R.id.venue_title);
        venueTitle.setTextColor(colorManager.getColor("timeline_venue_header_text"));
        // Long venue names stay on one line and are cut with an ellipsis at the end instead of
        // wrapping.
        venueTitle.setMaxLines(1);
        venueTitle.setEllipsize(TextUtils.TruncateAt.END);

        background = itemView.findViewById(R.id.venue_background);
        background.setBackgroundColor(colorManager.getColor("timeline_venue_header_background"));
    }

    public TextView getVenueTitle()
    {
        return venueTitle;
    }

    public View getBackground()
    {
        return background;
    }
}
