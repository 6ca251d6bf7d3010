package com.allevan.android.goevent.derivation.custom;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.modules.base.onboarding.GOOnboardingView;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingListener;

/**
 * Hosts a GOOnboardingView in the onboarding theme while this fragment is alive. The host activity
 * must implement OnboardingListener.
 */
public class OnboardingFragmentDisplayer extends Fragment {

    /***** VARIABLES *****/

    private static GOOnboardingView onboardingView;
    protected OnboardingListener onboardingListener;

    /***** FRAGMENT LOGIC *****/

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onAttach runs before onCreateView, so the listener is already set here. The static field
        // keeps the latest view until that view is destroyed.
        onboardingView = new GOOnboardingView(onboardingListener, getFragmentManager());
        getActivity().setTheme(R.style.GoeventThemeOnboarding);
        return onboardingView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the view, its listener activity and fragment manager go with this fragment; a view
        // of a newer fragment stays.
        if (onboardingView == getView()) {
            onboardingView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the default theme that onCreateView replaced.
        getActivity().setTheme(R.style.GoeventTheme);
    }

    public static GOOnboardingView getOnboardingView() {
        return onboardingView;
    }

    /***** LISTENER LOGIC *****/

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            onboardingListener = (OnboardingListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity that lacks the contract.
            throw new ClassCastException(activity.toString() + " must implement the Onboarding contract!");
        }
    }
}
