/*
 * Holds a timeline row view that acts only as a visual break; it binds no child views and applies
 * no colors.
 */
package com.allevan.android.goevent.modules.timeline.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TimelineBreakSeparatorHolder extends RecyclerView.ViewHolder
{
    public TimelineBreakSeparatorHolder(View itemView)
    {
        super(itemView);
    }
}
