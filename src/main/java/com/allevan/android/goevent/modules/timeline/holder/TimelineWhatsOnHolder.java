/*
 * Wraps the fixed "what's on" header row. The constructor sets its image from the design drawables
 * and colors its line. The holder keeps no reference to either view, so both are set only here.
 */
package com.allevan.android.goevent.modules.timeline.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

public class TimelineWhatsOnHolder extends RecyclerView.ViewHolder
{
    public TimelineWhatsOnHolder(View itemView)
    {
        super(itemView);

        ((ImageView) itemView.findViewById(R.id.image_whatson)).setImageDrawable(
                GOImageManager.from(itemView.getContext()).getDesignDrawable("timeline_whatson_header"));
        itemView.findViewById(R.id.line_whatson).setBackgroundColor(
                GOColorManager.from(itemView.getContext()).getColor("timeline_whatson"));
    }
}
