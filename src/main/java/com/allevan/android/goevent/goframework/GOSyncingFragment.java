/*
 * Base fragment that starts a background sync service and follows its progress through a result
 * receiver. onCreate builds a State, which holds the receiver and a bit mask of flags 2, 4 and 8,
 * and starts the service when the subclass reports the data as outdated. Each status code from the
 * service passes through onResultReceived into updateSyncState. That method updates the mask and
 * calls the onShowLoading, onShowError and onShowData hooks. onActivityCreated replays the current
 * mask, and swipe-to-refresh calls reloadData, which replaces the State and starts the service
 * again.
 */
package com.allevan.android.goevent.goframework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.widget.LoaderActionView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public abstract class GOSyncingFragment extends GOFragment implements GCDetachableResultReceiver.Receiver {

    private static final String TAG = GOSyncingFragment.class.getSimpleName();

    /**
     * Replaced as a whole by reloadData and resetState, which drops all earlier flags.
     */
    private State state;

    public static final String ARGS_NO_ANALYTICS = "com.allevan.android.goevent.goframework.args.NO_ANALYTICS";

    public static final String ON_ACTIVITY_CREATED = "com.allevan.android.goevent.activity.fragment.ON_ACTIVITY_CREATED";

    /**
     * Set when onCreate starts the service; cleared once an error or data result first arrives.
     */
    protected boolean isSynchronising = false;
    protected boolean mPaused = false;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoaderActionView loaderActionView;

    /**
     * Holds the flag mask and a receiver built on a Handler of the constructing thread's looper,
     * so service results are delivered on that thread.
     */
    protected static class State {
        public int mSyncState;
        public GCDetachableResultReceiver mReceiver;

        protected State() {
            mReceiver = new GCDetachableResultReceiver(new Handler());
            // By default, no syncing (2 = loading, 4 = error, 8 = data received)
            mSyncState &= ~2;
            mSyncState &= ~4;
            mSyncState &= ~8;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass decides whether the instance, and with it this State, survives
        // configuration changes.
        setRetainInstance(isFragmentRetained());

        state = createState();
        state.mReceiver.setReceiver(this);

        // A sync starts only when the subclass reports stale data and supplies an intent.
        if (isOutdated()) {
            Intent intent = getSyncingIntent();

            if (intent != null) {
                // The receiver travels in the intent so the service can report status codes back
                // here.
                intent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", state.mReceiver);
                isSynchronising = true;
                getActivity().startService(intent);
            }

        }
    }

    @Override
    protected View inflate(LayoutInflater inflater, int resource, ViewGroup container) {
        View mainView = super.inflate(inflater, resource, container);

        View swipeToRefresh = mainView.findViewById(R.id.swipe_to_refresh);
        // Pull-to-refresh is wired only when the layout has a SwipeRefreshLayout with this ID.
        if (swipeToRefresh != null && swipeToRefresh instanceof SwipeRefreshLayout) {
            swipeRefreshLayout = (SwipeRefreshLayout) swipeToRefresh;
            swipeRefreshLayout.setBackgroundColor(GOColorManager.from(mainView.getContext()).getColor("application_general_background"));
            swipeRefreshLayout.setColorSchemeColors(
                    GOColorManager.from(mainView.getContext()).getColor("text"),
                    GOColorManager.from(mainView.getContext()).getColor("list_cell_pressed")
            );
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner stays on until onShowError or onShowData turns it off.
                    GOSyncingFragment.this.swipeRefreshLayout.setRefreshing(true);
                    GOSyncingFragment.this.reloadData();
                }
            });
        }

        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view; the hooks check it for null before touching it.
        this.swipeRefreshLayout = null;
    }

    protected abstract boolean isFragmentRetained();

    protected abstract Intent getSyncingIntent();

    protected abstract boolean isOutdated();

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ON_ACTIVITY_CREATED in the arguments lets hooks tell this replay apart from a live
        // service update.
        Bundle args = new Bundle();
        args.putBoolean(ON_ACTIVITY_CREATED, true);

        notifyCurrentState(args);
    }

    @Override
    public void onResultReceived(int resultCode, Bundle args) {
        updateSyncState(resultCode, args);
    }

    /**
     * Calls all three hooks, each true or false by its bit, so the UI matches the stored mask.
     */
    private void notifyCurrentState(Bundle args) {
        int mSyncState = state.mSyncState;

        onShowLoading((mSyncState & 2) != 0, args);
        onShowError((mSyncState & 4) != 0, args);
        onShowData((mSyncState & 8) != 0, args);
    }

    /**
     * Works on a local copy and writes it back at the end. Any code other than the one for a flag
     * clears that flag and calls its hook with false. Example: mask 8 and code 48879 clear bit 8
     * with onShowData(false), set bit 2, and call onShowLoading(true). A repeated 48879 on mask 2
     * enters nothing new, but the fallback below still shows loading.
     */
    private void updateSyncState(int resultCode, Bundle args) {
        int mSyncState = state.mSyncState;

        boolean dataReceived = false, dataLoading = false, dataError = false;

        // Result code 0xCAFE: data received
        if (resultCode == 51966) {
            dataReceived = (mSyncState & 8) == 0;
            mSyncState |= 8;
        } else if ((mSyncState & 8) != 0) {
            onShowData(false, args);
            // Remove the flag
            mSyncState &= ~8;
        }

        // Result code 0xBEEF: loading
        if (resultCode == 48879) {
            dataLoading = (mSyncState & 2) == 0;
            mSyncState |= 2;
        } else if ((mSyncState & 2) != 0) {
            onShowLoading(false, args);
            // Remove the flag
            mSyncState &= ~2;
        }

        // Result code 0xDEAD: error
        if (resultCode == 57005) {
            dataError = (mSyncState & 4) == 0;
            mSyncState |= 4;
        } else if ((mSyncState & 4) != 0) {
            onShowError(false, args);
            // Remove the flag
            mSyncState &= ~4;
        }

        // If no state was newly entered, show loading
        if (!dataLoading && !dataError && !dataReceived) {
            onShowLoading(true, args);
        }

        // Notify layout if there is a need to
        if (dataLoading) {
            onShowLoading(true, args);
        }
        if (dataError) {
            isSynchronising = false;
            onShowError(true, args);
        }
        if (dataReceived) {
            isSynchronising = false;
            onShowData(true, args);
        }

        // Store the state
        state.mSyncState = mSyncState;
    }

    protected State createState() {
        // Subclasses can override this to return a State subclass carrying extra data.
        return new State();
    }

    protected State getState() {
        return state;
    }

    protected void onShowLoading(boolean isLoading, Bundle args) {
        // By default the loading hook just drives the loader view.
        showLoading(isLoading);
    }

    protected void onShowError(boolean isError, Bundle args) {
        if (isError && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void onShowData(boolean isData, Bundle args) {
        if (isData && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The fresh State has an all-zero mask, so notifyCurrentState calls every hook with false
     * before the service restarts with the new receiver.
     */
    public void reloadData() {
        Intent intent = getSyncingIntent();

        if (intent != null) {
            this.state = createState();
            this.state.mReceiver.setReceiver(this);

            notifyCurrentState(Bundle.EMPTY);

            intent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", this.state.mReceiver);

            getActivity().startService(intent);
        } else {
            Log.i(TAG, "reloadData in a context with no SyncingService called");
        }
    }

    protected void resetState() {
        // Drops the flags without notifying hooks or starting a sync.
        this.state = createState();
    }

    private LoaderActionView getLoaderActionView() {
        if (loaderActionView == null) {
            int mSyncState = state.mSyncState;
            // Created lazily; it starts in the loading state when bit 2 is set at that moment.
            loaderActionView = new LoaderActionView(getActivity(), (mSyncState & 2) != 0);
        }

        return loaderActionView;
    }

    private void showLoading(boolean show) {
        getLoaderActionView().setLoading(show);
        // Rebuilds the options menu only while active and attached, so the loader view there shows
        // the new state.
        if (isActive() && getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }


}
