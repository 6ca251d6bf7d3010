/*
 * The calls a step makes on its host: move on, finish, and reach the context and activity it runs
 * in.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * The host of the onboarding steps.
 */
public interface OnboardingListener {

	void proceedToNextStep();

	void onBoardingIsFinished();

	Context getOnboardingContext();

	AppCompatActivity getOnboardingActivity();
}
