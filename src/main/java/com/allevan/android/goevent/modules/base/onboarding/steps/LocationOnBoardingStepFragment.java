/*
 * Builds the onboarding step that asks for fine location permission. Before the base view is
 * built, onCreateView reads a stored never-ask flag and the helper's explanation check, and those
 * values choose the title, body and button text. The action button runs the permission check.
 * Granting advances; a first refusal may store the never-ask flag and then advances; a refusal
 * after that opens the app's system settings page, and onFragmentStart advances when the user
 * returns.
 */
package com.allevan.android.goevent.modules.base.onboarding.steps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

public class LocationOnBoardingStepFragment extends OnBoardingStepFragment {

    private Context context;
    private GOTextManager textManager;
    /**
     * True when the never-ask flag is stored or the helper says more explanation is needed; it
     * selects the second-request texts.
     */
    private Boolean shouldExplain;
    private PermissionHelper permissionHelper;
    private Boolean returnedFromSettings = false;
    /**
     * The stored flag as read at view creation; writing the flag below does not refresh it, so it
     * changes only when the view is created again.
     */
    private Boolean neverAskAgain;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These fields must be set before the base onCreateView, because it calls
        // getActionButtonText and bindFragmentContent, which read shouldExplain and textManager;
        // calling super first would unbox a null shouldExplain.
        permissionHelper = PermissionHelper.with(onboardingListener.getOnboardingActivity());
        context = onboardingListener.getOnboardingContext();
        textManager = GOTextManager.from(context);
        shouldExplain = context.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(GOUtils.getLocationNeverAskAgain(), false) ||
                permissionHelper.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION);
        neverAskAgain = context.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(GOUtils.getLocationNeverAskAgain(), false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public String getSkipButtonText() {
        return textManager.getString(106940);
    }

    @Override
    public String getActionButtonText() {
        return !shouldExplain ? textManager.getString(106937) : textManager.getString(106938);
    }

    @Override
    public String getActionButtonImage() {
        return "onboarding_location_icon";
    }

    @Override
    public Boolean hasPermission(Context context) {
        // Casts the context to Activity, so callers must pass an activity context or a
        // ClassCastException is thrown.
        return PermissionHelper.with((Activity)context).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void bindFragmentContent(@NonNull OnBoardingStepFragment stepFragment) {
        // First Time Request
        if(!shouldExplain){
            stepFragment.getTitleTextView().setText(textManager.getString(106931));
            stepFragment.getBodyTextView().setText(textManager.getString(106934));
        }
        //Second Time Request
        else{
            stepFragment.getTitleTextView().setText(textManager.getString(106932));
            stepFragment.getBodyTextView().setText(textManager.getString(106935));
        }
    }

    @Override
    public void onActionButtonClicked() {
        super.onActionButtonClicked();
        permissionHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionHelper.RequestPermissionListener() {
            @Override
            public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
                proceedToNextStep();
            }

            @Override
            public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] deniedResults) {
                // If it was the first time user was asked we check shouldShowMoreExplanations again to see
                // If it is the case or not that he checked Never ask again with the system popup
                if(!neverAskAgain) {
                    // After a refusal, a false answer is taken as the system never-ask choice and
                    // stored, so the next creation of this step uses the explanation texts and the
                    // settings route.
                    if(!permissionHelper.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        context.getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getLocationNeverAskAgain(), true).apply();
                    }
                    // Advances whether or not the flag was stored.
                    proceedToNextStep();
                }
                // If not we open the Android Settings
                else{
                    // Opens this app's details page in system settings; returnedFromSettings lets
                    // onFragmentStart advance when the fragment starts again.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                    returnedFromSettings = true;
                }
            }

            @Override
            public void moreExplanationsNeeded(String permission, int requestCode) {
                PermissionHelper.SimpleRequestPermissionListener permissionListener = new PermissionHelper.SimpleRequestPermissionListener() {
                    @Override
                    public void onRequestPermissions() {
                        proceedToNextStep();
                    }
                };
                // Repeats the check through the four-argument overload, with a simple listener
                // that advances once onRequestPermissions fires.
                permissionHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, permissionListener, false, true);
            }
        });
    }

    @Override
    public void onFragmentStart() {
        super.onFragmentStart();
        // Cleared after advancing, so only the first start after the settings trip moves on.
        if(returnedFromSettings){
            proceedToNextStep();
            returnedFromSettings = false;
        }
    }
}
