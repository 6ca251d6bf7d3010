/*
 * Base fragment that adds presentation hooks and an activity flag for the app's fragments. The two
 * launch methods read two boolean intent extras: a modal extra swaps in a slide-from-bottom
 * transition, and a blur extra captures the current screen through GCBlurEffectUtils. The
 * fragmentActive flag is set by onFragmentActive and cleared by onFragmentInactive. Search and
 * back callbacks default to not consuming the event.
 */
package com.allevan.android.goevent.gcframework;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCBlurEffectUtils;

public class GCFragment extends Fragment {

    /***** VARIABLES *****/

    private boolean fragmentActive = false;

    /***** SEARCH CALLBACK LOGIC *****/

    public boolean onSearchRequested() {
        return false;
    }

    /***** CONTEXT LOGIC *****/

    @Override
    public Context getContext() {
        // Gives the host activity's application context, not the activity itself, so it needs an
        // attached activity.
        return this.getActivity().getApplicationContext();
    }

    /***** ACTION LOGIC *****/

    @Override
    public void onResume() {
        super.onResume();
        // Makes the activity rebuild its options menu on every resume, so this fragment's menu
        // items are included.
        getActivity().invalidateOptionsMenu();
    }

    /***** ACTIVE CALLBACK LOGIC *****/

    public void onFragmentActive() {
        fragmentActive = true;
    }

    public void onFragmentInactive() {
        fragmentActive = false;
    }

    protected boolean isActive() {
        return fragmentActive;
    }

    public void activateFragmentIfInactive() {
        // Calls onFragmentActive only on the inactive-to-active change, so an override runs once
        // per activation.
        if (!fragmentActive) {
            onFragmentActive();
        }
    }

    /***** BACK BUTTON LOGIC *****/

    public boolean onBackPressed() {
        return false;
    }

    /***** PRESENTATION CALLBACK LOGIC *****/

    @Override
    public void startActivity(Intent intent) {

        // Launches through the activity rather than the base fragment method; while detached,
        // nothing is launched.
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(intent);

            if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false)) {
                activity.overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed);
            }

            if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", false)) {
                GCBlurEffectUtils.copyCurrentScreen(activity);
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Unlike startActivity, the base launch runs even when detached; only the transition and
        // the blur need an activity.
        super.startActivityForResult(intent, requestCode);
        Activity activity = getActivity();
        if (activity != null && intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false)) {
            activity.overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed);
        }

        if (activity != null && intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", false)) {
            GCBlurEffectUtils.copyCurrentScreen(activity);
        }
    }

    /***** ACTIVITY LOGIC *****/

    protected boolean isFragmentInModal() {
        // With no attached activity the fragment counts as modal. Otherwise it is modal only if
        // its activity's intent has the modal extra set to true.
        return getActivity() != null ? getActivity().getIntent().getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false) : true;
    }
}
