/*
 * Lays out timeline items at absolute rectangles supplied by the adapter and scrolls in two
 * dimensions by keeping one scroll offset instead of a first-visible index. layoutVisibleViews
 * clamps that offset, recycles children that left the viewport, then adds views for adapter
 * positions whose offset rectangles now intersect it. Items can opt out of horizontal or vertical
 * offsetting to stay pinned on that axis. A handler task runs from attach to detach and refreshes
 * the "what's on" item, whose view is tracked in whatsOnView so it can be re-placed without being
 * re-added. Horizontal user scrolls are reported to an optional listener.
 */
package com.allevan.android.goevent.modules.timeline;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TimelineLayoutManager extends RecyclerView.LayoutManager {

	// ============================================================================================
	// Types
	// ============================================================================================

	public interface ScrollListenerHorizontally {
		public void onRecyclerViewScrollHorizontally(int scrollX);
	}

	// ============================================================================================
	// Attributes
	// ============================================================================================

	private ScrollListenerHorizontally scrollListener;
	/**
	 * Content coordinates of the viewport's top-left corner; applyScrollOffsets subtracts it from
	 * item rectangles to get on-screen positions.
	 */
	private final Point scrollOffset = new Point(0, 0);
	/**
	 * Copied from the adapter in onLayoutChildren, without padding; computeContentWidth and
	 * computeContentHeight add the padding.
	 */
	private int contentWidth = 0;
	private int contentHeight = 0;
	/**
	 * Both flags stay true until the first onLayoutChildren recomputes them from content and view
	 * size.
	 */
	private boolean verticalScrollable = true;
	private boolean horizontalScrollable = true;
	private TimelineAdapter<?> adapter;
	/**
	 * The attached child showing adapter.whatsOnPosition, or null when that item has no view;
	 * removeInvisibleViews clears it when the view is recycled.
	 */
	private View whatsOnView;
	/**
	 * Makes updateTimelineViewDateDisplay run once, after the first non-empty layout for each
	 * adapter; onAdapterChanged resets it.
	 */
	private boolean dateDisplayUpdated = false;

	// ============================================================================================
	// Runnable
	// ============================================================================================
	Handler handler = new Handler();

	/**
	 * Refreshes the adapter's "what's on" attributes, then either requests a full layout or
	 * rebinds that one item, and reposts itself until onDetachedFromWindow removes it.
	 */
	Runnable whatsOnRefreshTask = new Runnable() {
		@Override
		public void run() {
			adapter.updateWhatsOnLayoutAttributes();

			int whatsonPosition = adapter.whatsOnPosition;
			// -1 means there is no "what's on" item; the task still reschedules itself.
			if (whatsonPosition != -1) {
				AdapterLayoutProvider.LayoutAttribute attributes = adapter.get(whatsonPosition);
				Rect rect = new Rect(attributes.getRect());
				// Converts the item rectangle to viewport coordinates so it can be compared with
				// getViewportRect.
				applyScrollOffsets(rect, attributes.isOffsetEnabledHorizontally(), attributes.isOffsetEnabledVertically());
				if (whatsOnView == null && rectsIntersect(rect, getViewportRect())) {
					// the "what's on" item became visible without a view: request a full layout
				    requestLayout();
				} else {
					// When the item already has a view, or is off screen, rebinding only that
					// position is enough.
					adapter.notifyItemChanged(whatsonPosition);
				}
			}
			// The interval constant is in seconds and is converted to milliseconds for
			// postDelayed.
			handler.postDelayed(this, TimeUnit.SECONDS.toMillis(TimelineAdapter.WHATS_ON_REFRESH_INTERVAL));
		}
	};

	// ============================================================================================
	// Constructor
	// ============================================================================================

	public TimelineLayoutManager(TimelineAdapter adapterLayoutProvider) {
		adapter = adapterLayoutProvider;
	}

	// ============================================================================================
	// API
	// ============================================================================================

	@Override public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		// A delay of 0 runs the first refresh on the handler's next message-loop turn.
		handler.postDelayed(whatsOnRefreshTask, 0);
	}

	@Override public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		// Removing callbacks here stops the self-reposting task; without it the task would keep
		// running after detach.
		handler.removeCallbacks(whatsOnRefreshTask);

		super.onDetachedFromWindow(view, recycler);
		scrollListener = null;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(
				RecyclerView.LayoutParams.WRAP_CONTENT,
				RecyclerView.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Cached from onLayoutChildren so scrollHorizontallyTo, which runs outside RecyclerView
	 * callbacks, can lay out views; it is null before the first layout and after an adapter
	 * change.
	 */
	private RecyclerView.Recycler recycler;

	@Override
	public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
		super.onAdapterChanged(oldAdapter, newAdapter);
        // With the recycler dropped, scrollHorizontallyTo does nothing until the next
        // onLayoutChildren.
        recycler = null;
        dateDisplayUpdated = false;
	}

	public void setOnScrollListenerHorizontally(ScrollListenerHorizontally listener) {
		this.scrollListener = listener;
	}

	@Override
	public boolean canScrollHorizontally() {
		return horizontalScrollable;
	}

	@Override
	public boolean canScrollVertically() {
		return verticalScrollable;
	}

	private int computeContentHeight() {
		return contentHeight + getPaddingTop() + getPaddingBottom();
	}

	private int computeContentWidth() {
		return contentWidth + getPaddingLeft() + getPaddingRight();
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		int clampedDy;
		if (dy > 0) {
			// Caps the step so scrollOffset.y never passes the bottom. Example: content 1000, no
			// padding, height 400, offset 550, dy 100 gives clampedDy 50.
			clampedDy = Math.min(dy, computeContentHeight() - getHeight() - scrollOffset.y);
		} else {
			// Upward steps are limited to the current offset so y never goes below 0. Example:
			// offset 30 and dy -100 give clampedDy -30.
			clampedDy = -Math.min(-dy, scrollOffset.y);
		}

		scrollOffset.offset(0, clampedDy);

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Only children whose item follows vertical scrolling are shifted; pinned items keep
			// their top.
			if(adapter.isOffsetEnabledVertically(getPosition(child))){
				child.offsetTopAndBottom(-clampedDy);
			}
		}

		// After shifting, recycles children now off screen and adds views for newly exposed
		// positions.
		layoutVisibleViews(recycler);

		// Returning the clamped amount tells RecyclerView how much of the scroll was consumed.
		return clampedDy;
	}

	/**
	 * Scrolls to an absolute x by turning it into a delta; notify is false, so scrollListener is
	 * not called.
	 */
	public void scrollHorizontallyTo(int x) {
		if (recycler != null) {
			offsetHorizontally(x - scrollOffset.x, recycler, false);
		}
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		return offsetHorizontally(dx, recycler, true);
	}

	private int offsetHorizontally(int dx, RecyclerView.Recycler recycler, boolean notify) {
		int clampedDx;
		if (dx > 0) {
			// Math.max(0, ...) keeps the step at zero when content is narrower than the view.
			// Example: content 300, width 400, offset 0, dx 50 gives min(50, max(0, -100)) = 0.
			clampedDx = Math.min(dx, Math.max(0, computeContentWidth() - getWidth() - scrollOffset.x));
		} else {
			clampedDx = -Math.min(-dx, scrollOffset.x);
		}

		scrollOffset.offset(clampedDx, 0);

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(adapter.isOffsetEnabledHorizontally(getPosition(child))){
				child.offsetLeftAndRight(-clampedDx);
			}
		}

		layoutVisibleViews(recycler);

		if (notify && scrollListener != null) {
			// Reports the new absolute offset, not the delta.
			scrollListener.onRecyclerViewScrollHorizontally(scrollOffset.x);
		}

		return clampedDx;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (recycler != null) {
			this.recycler = recycler;
		}

		contentWidth = adapter.getContentWidth();
		contentHeight = adapter.getContentHeight();

		// Scrolling on an axis is enabled only when content, without padding, exceeds the view
		// size.
		verticalScrollable = contentHeight > getHeight();
		horizontalScrollable = contentWidth > getWidth();

		if (getItemCount() == 0) {
			removeAllViews();
		} else {
			layoutVisibleViews(recycler);
			if (!dateDisplayUpdated) {
				adapter.updateTimelineViewDateDisplay();
				dateDisplayUpdated = true;
			}
		}
	}

	/**
	 * Steps run in order: the offset is clamped before any rectangle is computed, and off-screen
	 * views are removed before whatsOnView is used, since removal may null it. Existing children
	 * keep the positions set by scrolling; only whatsOnView is re-placed from its adapter
	 * rectangle, which picks up attributes changed by the refresh task.
	 */
	private void layoutVisibleViews(RecyclerView.Recycler recycler) {
		clampScrollOffset(scrollOffset);
		removeInvisibleViews(recycler);

		int whatsOnPosition = adapter.whatsOnPosition;

		if (whatsOnView != null) {
			AdapterLayoutProvider.LayoutAttribute attributes = adapter.get(whatsOnPosition);
			Rect itemRect = new Rect(attributes.getRect());
			applyScrollOffsets(itemRect, attributes.isOffsetEnabledHorizontally(), attributes.isOffsetEnabledVertically());

			whatsOnView.setRight(itemRect.right);
			whatsOnView.setLeft(itemRect.left);
			whatsOnView.setTop(itemRect.top);
			whatsOnView.setBottom(itemRect.bottom);

			// EXACTLY specs force the view to its rectangle's size whatever its own layout params
			// ask for.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(itemRect.width(), View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(itemRect.height(), View.MeasureSpec.EXACTLY);
			whatsOnView.measure(widthSpec, heightSpec);
		}

		ArrayList<Integer> visiblePositions = findVisiblePositions();

		for (final int visiblePos : visiblePositions) {
			final View child = recycler.getViewForPosition(visiblePos);
			addView(child, visiblePos);

			AdapterLayoutProvider.LayoutAttribute attributes = adapter.get(visiblePos);
			Rect itemRect = new Rect(attributes.getRect());
			applyScrollOffsets(itemRect, attributes.isOffsetEnabledHorizontally(), attributes.isOffsetEnabledVertically());

			child.setRight(itemRect.right);
			child.setLeft(itemRect.left);
			child.setTop(itemRect.top);
			child.setBottom(itemRect.bottom);

			int widthSpec = View.MeasureSpec.makeMeasureSpec(itemRect.width(), View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(itemRect.height(), View.MeasureSpec.EXACTLY);
			child.measure(widthSpec, heightSpec);

			// Lays the child out at the bounds just set, with RecyclerView adding any
			// item-decoration insets.
			layoutDecorated(child, child.getLeft(), child.getTop(), child.getRight(), child.getBottom());

			if (visiblePos == whatsOnPosition) {
				whatsOnView = child;
			}

			// On API 21 and later z-order comes from elevation; below that, views are brought to
			// front in getElevationOrder, so the last position listed ends up on top.
			if (Build.VERSION.SDK_INT >= 21) {
				child.setElevation(adapter.getElevation(visiblePos));
			}
		}

		if (Build.VERSION.SDK_INT < 21) {
			for (final int visiblePos : adapter.getElevationOrder()) {
				View child = findViewByPosition(visiblePos);
				if (child != null) {
					child.bringToFront();
				}
			}
		}
	}

	/**
	 * Example: content width 1000, no padding, width 400, x 700 becomes 600. When content is
	 * smaller than the view the upper limit is negative and max makes it 0.
	 */
	private void clampScrollOffset(Point scrollOffset) {
		scrollOffset.set(
				Math.max(0, Math.min(computeContentWidth() - getWidth(), scrollOffset.x)),
				Math.max(0, Math.min(computeContentHeight() - getHeight(), scrollOffset.y))
		);
	}

	/**
	 * removedCount corrects the index because each removal shifts later children down. Example:
	 * with children A, B, C and B removed at i 1, i 2 reads index 1, which is C.
	 */
	private void removeInvisibleViews(RecyclerView.Recycler recycler) {
		int removedCount = 0;
		int childCount = getChildCount();

		Rect viewportRect = getViewportRect();
		int whatsOnPosition = adapter.whatsOnPosition;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i - removedCount);

			// Uses the child's current bounds, already shifted by scrolling, rather than its
			// adapter rectangle.
			Rect childRect = makeRect(child.getLeft(), child.getTop(), child.getWidth(), child.getHeight());

			if (!rectsIntersect(viewportRect, childRect)) {
				int position = getPosition(child);
				if (position == whatsOnPosition) {
					whatsOnView = null;
				}

				removeAndRecycleView(child, recycler);
				removedCount++;
			}
		}
	}

	/**
	 * Scans every adapter item on each call, so the cost grows with item count, then drops
	 * positions that already have a child; the result is only positions needing a new view.
	 */
	private ArrayList<Integer> findVisiblePositions() {
		ArrayList<Integer> candidates = new ArrayList<Integer>();

		Rect viewportRect = getViewportRect();

		for (int i = 0; i < adapter.getItemCount(); i++) {
			AdapterLayoutProvider.LayoutAttribute attributes = adapter.get(i);
			Rect itemRect = new Rect(attributes.getRect());
			applyScrollOffsets(itemRect, attributes.isOffsetEnabledHorizontally(), attributes.isOffsetEnabledVertically());

			if (rectsIntersect(viewportRect, itemRect)) {
				candidates.add(i);
			}
		}

		ArrayList<Integer> childPositions = new ArrayList<Integer>();
		int childCount = getChildCount();
		for (int i =0; i <childCount;i++) {
			View child = getChildAt(i);
			childPositions.add(getPosition(child));
		}

		candidates.removeAll(childPositions);

		return candidates;
	}

	/**
	 * Always shifts by padding, and subtracts the scroll offset only on axes the item follows.
	 * Example: left 500, scroll x 200, left padding 10 gives 310 when hOffset is true and 510 when
	 * false.
	 */
	private void applyScrollOffsets(Rect rect, boolean hOffset, boolean vOffset) {
		rect.offset(hOffset ? -scrollOffset.x + getPaddingLeft() : getPaddingLeft(),vOffset ? -scrollOffset.y + getPaddingTop() : getPaddingTop());
	}

	private Rect getViewportRect() {
		return makeRect(0, 0, getWidth(), getHeight());
	}

	private static Rect makeRect(int left, int top, int width, int height) {
		return new Rect(left, top, left + width, top + height);
	}

	/**
	 * Rect.intersects is strict, so rectangles that only touch at an edge do not count as visible.
	 */
	private static boolean rectsIntersect(Rect a, Rect b) {
		return a.intersects(b.left, b.top, b.right, b.bottom);
	}
}
