/*
 * Shows a fixed-height, horizontally scrolling strip with one cell per friend of the bound item.
 * setObject stores the item and requests a layout. onLayout then computes one shared cell width
 * from the view's width and the friend count, and posts a task that installs a fresh
 * FriendsAdapter over the item's friend list. The adapter inflates each cell at the shared width
 * current at that moment. Each holder shows a rounded profile picture and the friend's name, and
 * records a metrics event when tapped.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.util.RoundedImageTransformation;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.widget.detail.item.GOFavoritedByFriendsItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorites by friends view
 */
public class GOFavoritedByFriendsView extends RecyclerView implements ItemView {

    /**
     * onLayout compares the adapter's list with this item's list by reference, to tell whether a
     * different item has been bound.
     */
    private GOFavoritedByFriendsItem friendsItem;

    /**
     * Pixel width given to every inflated friend cell. It stays zero until the first onLayout
     * computes it.
     */
    private int friendCellWidth = 0;


    /**** Constructor ****/

    public GOFavoritedByFriendsView(Context context) {
        super(context);
    }


    /**** Builder ****/

    @Override
    public void prepareItemView() {
        // Must run before the view is laid out, because the horizontal layout manager set below is
        // what lets the RecyclerView place its children.
        this.setHasFixedSize(true);
        this.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Width fills the parent and height is fixed from a dimension resource. AbsListView's
        // params type is used, matching a list parent.
        this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.cell_height_friends_favorites)));
    }


    /**** ItemView Interface ****/

    @Override
    public void setObject(Item object) {
        // Throws ClassCastException for any other item type. setObject must run before the first
        // layout, because onLayout reads friendsItem. A layout is asked for, so that a recycled row
        // builds the adapter of its new item.
        this.friendsItem = (GOFavoritedByFriendsItem) object;
        this.requestLayout();
    }


    /**** Layout ****/

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The comparison is by reference: a new list object triggers a rebuild, but changes inside
        // the same list object do not.
        if (changed || this.getAdapter() == null || ((FriendsAdapter) this.getAdapter()).friends != this.friendsItem.getFriends()) {
            // The cell width depends on both the view's width and the friend count, so it is
            // recomputed when the bounds or the item's friends change.
            this.friendCellWidth = GCViewUtils.computeFixedCellWidthForScrollingView(
                    this.friendsItem.getFriends().size(),
                    this.getWidth(),
                    this.getResources().getDimensionPixelSize(R.dimen.cell_content_large),
                    this.getResources().getDimensionPixelSize(R.dimen.cell_spacing), false
            );

            // The adapter is set on a later turn of the message loop rather than here, since
            // setAdapter asks for a new layout and this code is running inside one.
            this.post(new Runnable() {
                @Override
                public void run() {
                    // friendsItem is read when the task runs, so if another item was bound in
                    // between, the adapter gets that newer item's friends.
                    GOFavoritedByFriendsView.this.setAdapter(new FriendsAdapter(GOFavoritedByFriendsView.this.friendsItem.getFriends()));
                }
            });
        }
    }


    /**** Adapter ****/

    public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {
        /**
         * An adapter's ViewHolder
         */
        public class FriendViewHolder extends RecyclerView.ViewHolder {

            public ImageView profilePictureImageView;
            public TextView profileNameTextView;

            /**
             * Both ids must exist in the inflated cell layout, or the text colour call below
             * throws a NullPointerException.
             */
            public FriendViewHolder(View itemView) {
                super(itemView);

                this.profilePictureImageView = (ImageView) itemView.findViewById(R.id.detail_friend_view_picture);
                this.profileNameTextView = (TextView) itemView.findViewById(R.id.detail_friend_view_name);
                // The colour is set once per holder, because holders are reused across binds and
                // the colour does not depend on the friend.
                this.profileNameTextView.setTextColor(GOColorManager.from(GOFavoritedByFriendsView.this.getContext()).getColor("text"));

                // A tap only records a generic metrics event; which friend was tapped is not
                // passed on.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GOMetricsManager.from(GOFavoritedByFriendsView.this.getContext()).sendEvent("favorites", "tap_friend_badge", null, null);
                    }
                });
            }

            /**
             * Runs on every bind, so a recycled holder issues a new image request with a new
             * rounded transform each time.
             */
            public void setFriend(Friend friend) {
                /**
                 * Load the image with a rounded transformation
                 */
                GOImageManager.from(GOFavoritedByFriendsView.this.getContext()).setImageWithTransform(
                        friend.getPicture(),
                        this.profilePictureImageView,
                        new RoundedImageTransformation(GOFavoritedByFriendsView.this.getContext())
                );

                this.profileNameTextView.setText(friend.getName());
            }
        }


        /**
         * The empty default is always replaced by the constructor's list, which is kept by
         * reference.
         */
        private List<Friend> friends = new ArrayList<Friend>();


        /**** Constructor ****/

        public FriendsAdapter(List<Friend> friends) {
            this.friends = friends;
        }


        /**** Adapter ****/

        @Override
        public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_friend_view, parent, false);
            // The width is read from the outer view when the cell is inflated. Cells created after
            // a later recompute take the newer width.
            v.setLayoutParams(new ViewGroup.LayoutParams(GOFavoritedByFriendsView.this.friendCellWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new FriendViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FriendViewHolder holder, int position) {
            holder.setFriend(this.friends.get(position));
        }

        @Override
        public int getItemCount() {
            // The count follows the list's size at the time RecyclerView asks.
            return this.friends.size();
        }
    }
}
