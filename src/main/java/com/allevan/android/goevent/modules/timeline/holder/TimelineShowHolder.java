/*
 * Wraps one show cell of the timeline. The constructor finds each child view and applies the fixed
 * colors. Binding code then fills the title, subtitle and image through the getters and calls
 * setTagColor and setFavoriteState. Only after both of those calls may it call setBackground,
 * which reads the state they store to pick either a solid color or a color that fades out to the
 * right. The Boolean state fields start as null, so calling setBackground first fails on unboxing.
 */
package com.allevan.android.goevent.modules.timeline.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class TimelineShowHolder extends RecyclerView.ViewHolder
{
    private View root;
    private View content;
    private ImageView image;
    private View tagBar;
    private TextView title;
    private TextView subtitle;
    private ImageView favoriteStar;
    private View fadingSpace;

    /**
     * Last color given to setTagColor; it is used as the background only when hasTagColor is true
     * and the show is a favorite.
     */
    private int tagColor;
    private Boolean hasTagColor;
    private Boolean favorite;

    public TimelineShowHolder(View itemView)
    {
        super(itemView);

        Context context = itemView.getContext();

        root = itemView;
        // The root stays transparent, so only the content view shows color, and setBackground
        // replaces that color later.
        root.setBackgroundColor(0);

        content = itemView.findViewById(R.id.content);
        content.setBackgroundColor(GOColorManager.from(context).getColor("timeline_cell_background"));

        tagBar = itemView.findViewById(R.id.tag_bar);

        image = (ImageView) itemView.findViewById(R.id.image);

        title = (TextView) itemView.findViewById(R.id.title);
        title.setTextColor(GOColorManager.from(context).getColor("timeline_content_title"));

        subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        subtitle.setTextColor(GOColorManager.from(context).getColor("timeline_content_text"));

        favoriteStar = (ImageView) itemView.findViewById(R.id.favorite_star);
        favoriteStar.setImageDrawable(new AutoColorDrawable(
                context,
                "favorite_cell_on",
                "timeline_content_title",
                "timeline_content_title"
        ));

        fadingSpace = itemView.findViewById(R.id.fading_space);
    }

    public View getTagView()
    {
        return tagBar;
    }

    public ImageView getImageView()
    {
        return image;
    }

    public TextView getTitleView()
    {
        return title;
    }

    public TextView getSubtitleView()
    {
        return subtitle;
    }

    public ImageView getFavoriteStarView()
    {
        return favoriteStar;
    }

    public void setTagColor(int color)
    {
        tagColor = color;
        // A color of 0 (fully transparent black) means no tag: the bar is set to GONE so it takes
        // no space.
        hasTagColor = (color != 0);
        tagBar.setVisibility((!hasTagColor ? View.GONE : View.VISIBLE));
        tagBar.setBackgroundColor(color);
    }

    public void setFavoriteState(boolean favorite)
    {
        this.favorite = favorite;
        favoriteStar.setVisibility((favorite ? View.VISIBLE : View.GONE));
    }

    public void setBackground(boolean useGradient)
    {
        // The color is chosen in steps: a show that is not a favorite gets the plain cell color,
        // and a favorite gets the favorited color. A favorite that also has a tag gets the tag
        // color, so a favorite tagged red is drawn red.
        int backgroundColor = GOColorManager.from(content.getContext()).getColor(favorite ? "timeline_cell_background_favorited" : "timeline_cell_background");

        if(favorite && hasTagColor)
        {
            backgroundColor = tagColor;
        }

        if(useGradient)
        {
            fadingSpace.setVisibility(View.VISIBLE);
            final int fadeColor = backgroundColor;

            ShapeDrawable.ShaderFactory fadeFactory = new ShapeDrawable.ShaderFactory()
            {
                @Override
                public Shader resize(int width, int height)
                {
                    // The factory is called again on each size change, so the gradient always
                    // spans the current width. At a width of 400 px the color is solid up to 345
                    // px (0.8625). It then blends over the last 55 px into the general background
                    // color at zero alpha.
                    return new LinearGradient(0, 0, width, 0, new int[]
                            {
                                    fadeColor, fadeColor,
                                    toTransparent(GOColorManager.from(root.getContext()).getColor("application_general_background"))
                            }, new float[]{0, 0.8625f, 1}, Shader.TileMode.CLAMP);
                }
            };
            PaintDrawable paint = new PaintDrawable();
            paint.setShape(new RectShape());
            paint.setShaderFactory(fadeFactory);

            GCViewUtils.setBackground(content, paint);

            // A right padding of 44 px keeps the text out of the faded strip; the solid branch
            // resets it to 0 so a recycled cell does not keep it.
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), 44, content.getPaddingBottom());
        }
        else
        {
            // Hiding fadingSpace here matters for recycled holders that last used the gradient.
            fadingSpace.setVisibility(View.GONE);

            content.setBackgroundColor(backgroundColor);
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), 0, content.getPaddingBottom());
        }
    }

    private int toTransparent(int color)
    {
        // Keeps red, green and blue and sets alpha to 0, so 0xFF336699 becomes 0x00336699.
        return Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
    }
}
