/*
 * Wraps one data object of type T in a RecyclerView adapter and keeps a sparse map from position
 * to layout attribute: a view type, a rectangle and two offset flags. When non-null data is set,
 * the subclass's prepareLayout builds that map, and the adapter is told its whole data set
 * changed. Item view types and the position lookups all read from this map.
 */
package com.allevan.android.goevent.modules.timeline;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class AdapterLayoutProvider<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SparseArray<LayoutAttribute> layoutAttributes;
    private T data;

    /**
     * Layout record for one position; the two-argument constructor enables offsets both
     * horizontally and vertically.
     */
    protected class LayoutAttribute {
        private int type;
        private Rect rect;
        private boolean offsetEnabledHorizontally;

        public LayoutAttribute(int type, Rect rect) {
            this(type, rect, true, true);
        }

        public LayoutAttribute(int type, Rect rect, boolean offsetEnabledHorizontally, boolean offsetEnabledVertically) {
            this.type = type;
            this.rect = rect;
            this.offsetEnabledHorizontally = offsetEnabledHorizontally;
            this.offsetEnabledVertically = offsetEnabledVertically;
        }

        public int getType() {
            return type;
        }

        public Rect getRect() {
            return rect;
        }

        public boolean isOffsetEnabledHorizontally() {
            return offsetEnabledHorizontally;
        }

        public boolean isOffsetEnabledVertically() {
            return offsetEnabledVertically;
        }

        private boolean offsetEnabledVertically;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Needs setData to have run with non-null data, and an attribute stored at this position,
        // because SparseArray.get returns null for a missing key.
        return layoutAttributes.get(position).getType();
    }

    public void setData(T data) {
        if (data != null) {
            this.data = data;
            // Data is assigned first, so prepareLayout can read it through getData; a null
            // argument keeps both the old data and the old layout.
            layoutAttributes = prepareLayout();
            notifyDataSetChanged();
        }
    }

    public T getData() {
        return data;
    }

    protected SparseArray<LayoutAttribute> getLayoutAttributes() {
        return layoutAttributes;
    }

    /**
     * Like the index getters below, this takes its key from the map that prepareLayout returned.
     */
    public LayoutAttribute get(int position) {
        return layoutAttributes.get(position);
    }

    public Rect getRect(int index) {
        return layoutAttributes.get(index).getRect();
    }

    public boolean isOffsetEnabledHorizontally(int index) {
        return layoutAttributes.get(index).isOffsetEnabledHorizontally();
    }

    public boolean isOffsetEnabledVertically(int index) {
        return layoutAttributes.get(index).isOffsetEnabledVertically();
    }

    public abstract SparseArray<LayoutAttribute> prepareLayout();

    public abstract int getContentHeight();

    public abstract int getContentWidth();

}
