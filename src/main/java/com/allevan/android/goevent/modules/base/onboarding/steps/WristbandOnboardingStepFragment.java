/*
 * Runs one onboarding step that opens a web address, read from the text manager, when the action
 * button is tapped, then moves to the next step once the fragment starts again. The click launches
 * the intent and sets awaitingReturn, and onFragmentStart advances and clears that flag.
 */
package com.allevan.android.goevent.modules.base.onboarding.steps;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;

public class WristbandOnboardingStepFragment extends OnBoardingStepFragment {
    // Set once the wristband URL has been opened, so the step advances when the user comes back
    private Boolean awaitingReturn = false;

    @Override
    public String getSkipButtonText() {
        return GOTextManager.from(getContext()).getString(106914);
    }

    @Override
    public String getActionButtonText() {
        return GOTextManager.from(getContext()).getString(106913);
    }

    @Override
    public String getActionButtonImage() {
        return "onboarding_wristband_icon";
    }

    @Override
    public Boolean hasPermission(Context context) {
        // Reports false for every context.
        return false;
    }

    @Override
    public void bindFragmentContent(@NonNull OnBoardingStepFragment fragment) {
        fragment.getTitleTextView().setText(GOTextManager.from(getContext()).getString(106911));
        fragment.getBodyTextView().setText(GOTextManager.from(getContext()).getString(106912));
    }

    @Override
    public void onActionButtonClicked() {
        super.onActionButtonClicked();
        Intent intent = GOIntentHelper.getUrlIntent(getContext(), GOTextManager.from(getContext()).getString(106915));
        getContext().startActivity(intent);
        // Set only after startActivity returns, so if launching throws, the flag stays false and
        // no advance happens.
        awaitingReturn = true;
    }

    @Override
    public void onFragmentStart() {
        super.onFragmentStart();
        // A start that no click came before, such as the first display, leaves the step in place.
        if (awaitingReturn) {
            proceedToNextStep();
            // Cleared so a later start does not advance a second time.
            awaitingReturn = false;
        }
    }
}
