/*
 * Adds each step from OnBoardingConfig as a fragment into this view's id and hides the step before
 * it. currentStep starts at -1, so the constructor's call to proceedToNextStep shows step 0. A
 * lifecycle callback on the fragment manager sees each step get created. If that step already has
 * its permission, the callback calls proceedToNextStep at once, so a skipped step is added and
 * then hidden. Once the index passes the last step, the callback is unregistered and the listener
 * is told.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.OnBoardingConfig;
import com.allevan.android.goevent.modules.base.onboarding.steps.OnBoardingStepFragment;

import java.util.List;

/**
 * Shows the steps of OnBoardingConfig one after another, each a fragment in this view. A step whose
 * permission is already there is passed over; after the last step the listener hears that the
 * onboarding is finished.
 */
public class GOOnboardingView extends FrameLayout {

    private final OnboardingListener listener;
    private final FragmentManager fragmentManager;
    private final List<OnBoardingStepFragment> steps = OnBoardingConfig.getSteps();
    /**
     * Index of the step on screen: -1 before the first step, equal to the step count once
     * finished.
     */
    private int currentStep = -1;

    public GOOnboardingView(OnboardingListener listener, FragmentManager fragmentManager) {
        super(listener.getOnboardingActivity());
        this.listener = listener;
        this.fragmentManager = fragmentManager;
        // Steps are added by container id, so this view must carry one before the first
        // transaction.
        setId(R.id.onboarding_steps);
        // Registered before the first step is added, so that step's creation is seen too; false
        // limits the callbacks to this manager's own fragments, not their child fragments.
        fragmentManager.registerFragmentLifecycleCallbacks(stepCallbacks, false);
        proceedToNextStep();
    }

    public void proceedToNextStep() {
        currentStep++;
        if (currentStep < steps.size()) {
            // Passed steps stay added, hidden: each still answers the layout listener that it set
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (currentStep > 0) {
                transaction.hide(steps.get(currentStep - 1));
            }
            transaction.add(getId(), steps.get(currentStep)).commit();
        } else {
            // Nothing is left to watch, so the callbacks are dropped before the listener is told.
            fragmentManager.unregisterFragmentLifecycleCallbacks(stepCallbacks);
            listener.onBoardingIsFinished();
        }
    }

    // A step is asked for its permission once created, before its view is made: the sharing step
    // builds its view from what it reads there
    private final FragmentManager.FragmentLifecycleCallbacks stepCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            // Only the step just added counts. The size check keeps a callback that arrives after
            // the last step from reading past the list, and Boolean.TRUE.equals counts a null
            // answer as not granted.
            if (currentStep < steps.size() && f == steps.get(currentStep) && Boolean.TRUE.equals(steps.get(currentStep).hasPermission(getContext()))) {
                proceedToNextStep();
            }
        }
    };
}
