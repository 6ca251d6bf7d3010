/*
 * Builds a password-gated onboarding step. onCreateView adds a password field and a hidden error
 * label to the body, and a text watcher keeps the action button enabled only while the field has
 * text. Pressing the button compares the entry with a text-manager string. A match stores a flag
 * in shared preferences, then either opens a feature in MainMobileActivity or advances; a mismatch
 * clears the field and briefly shows the error.
 */
package com.allevan.android.goevent.modules.base.onboarding.steps;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

public class KandoOnboardingStepFragment extends OnBoardingStepFragment {

    /**
     * Argument key whose int value decides what follows a correct password: 1 opens the shows
     * feature, and any other value advances.
     */
    public static final String ARGS_ID = "com.allevan.android.goevent.extra.KANDOLEFT";

    private Button ctaButton;
    /**
     * Boxed but initialized to false, so the unboxing in onFragmentStart never meets null.
     */
    private Boolean pendingProceed = false;
    private View skipButton;
    private EditText passwordField;
    private TextView errorText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        skipButton = view.findViewById(R.id.onboarding_skip_button);
        ctaButton = (Button)view.findViewById(R.id.onboarding_cta_button);
        // Starts disabled; passwordWatcher enables it once the field holds any text.
        ctaButton.setEnabled(false);

        int bottomMargin = (int)(10*getResources().getDisplayMetrics().density);
        // A fixed width from onboarding_text_width keeps the field from growing with its content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.onboarding_text_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, bottomMargin, 0, bottomMargin);
        passwordField = new EditText(getContext());
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setHint("PASSWORD");
        passwordField.setGravity(Gravity.CENTER_HORIZONTAL);
        passwordField.setLayoutParams(params);
        passwordField.setBackgroundColor(GOColorManager.from(getContext()).getColor("button_text"));
        passwordField.setHintTextColor(GOColorManager.from(getContext()).getColor("button_background_disabled"));
        passwordField.setCursorVisible(false);
        // passwordWatcher is a field initializer, so it already exists here; it uses ctaButton,
        // which is assigned above.
        passwordField.addTextChangedListener(passwordWatcher);
        getBodyContainerLayout().addView(passwordField);

        // Error text, only made visible when the Password is incorrect
        LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorParams.gravity = Gravity.CENTER;
        errorParams.setMargins(0, bottomMargin, 0, bottomMargin);
        errorText = new TextView(getContext());
        errorText.setLayoutParams(errorParams);
        errorText.setText(GOTextManager.from(getContext()).getString(700005));
        errorText.setTextColor(GOColorManager.from(getContext()).getColor("red"));
        errorText.setPadding(0, 0, 0, 100);
        // INVISIBLE rather than GONE keeps the label's space reserved, so showing it does not
        // shift the layout.
        errorText.setVisibility(View.INVISIBLE);
        getBodyContainerLayout().addView(errorText);

        return view;
    }

    @Override
    public String getSkipButtonText() {
        return GOTextManager.from(getContext()).getString(106914);
    }

    @Override
    public String getActionButtonText() {
        return GOTextManager.from(getContext()).getString(700004);
    }

    @Override
    public String getActionButtonImage() {
        return "onboarding_wristband_icon";
    }

    @Override
    public Boolean hasPermission(Context context) {
        // Always false, so this step never reports its permission as held.
        return false;
    }

    @Override
    public void bindFragmentContent(@NonNull OnBoardingStepFragment stepFragment) {
        stepFragment.getTitleTextView().setText(GOTextManager.from(getContext()).getString(700002));
        stepFragment.getBodyTextView().setText(GOTextManager.from(getContext()).getString(700003));
    }

    @Override
    public void onActionButtonClicked() {
        // The base implementation is empty.
        super.onActionButtonClicked();
        if(isPasswordCorrect()) {
            // Written under the key from GOUtils.getIsVipKando() with apply, which saves
            // asynchronously.
            getActivity().getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getIsVipKando(), true).apply();
            // The arguments may ask to open a feature directly instead of proceeding to the next step
            if(getArguments() != null && getArguments().containsKey(ARGS_ID)) {
                // Open the shows feature
                if(getArguments().getInt(ARGS_ID) == 1) {
                    ((MainMobileActivity)getActivity()).onLeftMenuFeatureSelected("shows/" + GOTextManager.from(getContext()).getString(700008));
                }
                else {
                    // Any argument value other than 1 falls back to the normal advance.
                    proceedToNextStep();
                }
            }
            else {
                proceedToNextStep();
            }
        }
        else {
            // Reset Password View
            passwordField.setText("");
            // Error
            errorText.setVisibility(View.VISIBLE);
            // We're gonna fade out the text after 2500 ms
            AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0);
            // Clearing the field above fires passwordWatcher with empty text, which disables the
            // action button again. The fade runs over 500 ms after a 2500 ms delay, and
            // onAnimationEnd then hides the label, so the error shows for about three seconds.
            fadeAnimation.setStartOffset(2500);
            fadeAnimation.setDuration(500);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Do Nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    errorText.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                   // Do Nothing
                }
            });
            errorText.setAnimation(fadeAnimation);
        }
    }

    @Override
    public void onFragmentStart() {
        super.onFragmentStart();
        // Advances first, then clears the flag, so it cannot cause a second advance on a later
        // start.
        if(pendingProceed) {
            proceedToNextStep();
            pendingProceed = false;
        }
    }

    private boolean isPasswordCorrect() {
        // An exact, case-sensitive match of the entered text against text-manager string 700001;
        // the action button stays disabled while the field is empty.
        return passwordField.getText().toString().equals(GOTextManager.from(getContext()).getString(700001));
    }


    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text enables the button, and deleting back to empty disables it.
            if(s.length() > 0) {
                ctaButton.setEnabled(true);
            }
            else {
                ctaButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Do nothing
        }
    };

}
