/*
 * Provides the shared layout and template for every onboarding step. onCreateView inflates a
 * themed page, colors the title and body, wires the action and skip buttons to overridable hooks,
 * and caps the scroll area once layout is known. It then calls bindFragmentContent so a subclass
 * can fill the texts. Subclasses override the text, image, permission and click hooks; onStart
 * forwards to onFragmentStart, and every proceedToNextStep goes to the host activity, which must
 * implement OnboardingListener.
 */
package com.allevan.android.goevent.modules.base.onboarding.steps;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCDecorViewHack;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingListener;
import com.allevan.android.goevent.modules.base.onboarding.fragments.MaxHeightScrollView;

public class OnBoardingStepFragment extends Fragment {

    /**
     * Set in onAttach and null before it; subclasses reach the host activity through it.
     */
    protected OnboardingListener onboardingListener;
    private LinearLayout bodyContainer;
    private Button actionButton;
    private TextView titleView;
    private TextView bodyView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Inflating through a ContextThemeWrapper applies the onboarding theme to this page only,
        // whatever the activity's own theme.
        Context themedContext = new ContextThemeWrapper(getActivity(), R.style.GoeventThemeOnboarding);
        LayoutInflater themedInflater = inflater.cloneInContext(themedContext);
        view = themedInflater.inflate(R.layout.onboarding_basic_page, null);
        // Body Container
        bodyContainer = (LinearLayout)view.findViewById(R.id.onboarding_body_container);
        // Texts Color
        int textColor = GOColorManager.from(getContext()).getColor("onboarding_main_color");
        // Title Text
        titleView = ((TextView) view.findViewById(R.id.onboarding_title));
        titleView.setTextColor(textColor);
        // Body Text
        bodyView = ((TextView)view.findViewById(R.id.onboarding_body_text));
        bodyView.setTextColor(textColor);
        // Action Button
        actionButton = (Button)view.findViewById(R.id.onboarding_cta_button);
        // Subclass hooks are called during view creation, so any state they read must be set
        // before super.onCreateView runs.
        actionButton.setText(getActionButtonText());
        actionButton.setTextColor(GOColorManager.from(getContext()).getColor("onboarding_alt_color"));
        GCViewUtils.setBackground(actionButton,
                GOColorManager.from(getContext()).getButtonRoundedBackgroundDrawableAutoPressed(
                    "onboarding_main_color",
                    R.dimen.onboarding_cta_button_corner_radius));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionButtonClicked();
            }
        });
        String actionButtonImage = getActionButtonImage();
        // A null image name, as the default returns, leaves the button without a left drawable.
        if(actionButtonImage != null){
            AutoColorDrawableAutoPressed actionButtonDrawable = new AutoColorDrawableAutoPressed(getContext(), actionButtonImage, "onboarding_alt_color");
            actionButton.setCompoundDrawablesWithIntrinsicBounds(actionButtonDrawable, null, null, null);
        }
        // SkipButton Button
        final TextView skipButton = (TextView)view.findViewById(R.id.onboarding_skip_button);
        skipButton.setTextColor(GOColorManager.from(getContext()).getColorStateListWithPressedColor("onboarding_main_color"));
        skipButton.setText(getSkipButtonText());
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipButtonClicked();
            }
        });
        final View rootView = view;
        // Once laid out, limit the ScrollView height so the action button and navigation bar stay clear
        final MaxHeightScrollView scrollView = (MaxHeightScrollView) view.findViewById(R.id.onboarding_scrollview);
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollView.setVerticalScrollBarEnabled(true);
                    scrollView.setHorizontalScrollBarEnabled(false);
                    // The max height is the space left below the scroll view's top. For example,
                    // root 1920px, scroll Y 300, bottom margin 40, button 144 and navigation bar
                    // 96 give 1340px.
                    int scrollViewMaxHeight = rootView.getHeight() - (int)scrollView.getY() -  ((ViewGroup.MarginLayoutParams) scrollView.getLayoutParams()).bottomMargin - getActionButton().getHeight() - GCDecorViewHack.getNavigationBarHeight(getContext());
                    scrollView.setMaxHeight(scrollViewMaxHeight);
                    // The listener removes itself after its first pass, so the cap is computed
                    // once and not on later layouts.
                    ViewTreeObserver obs = rootView.getViewTreeObserver();
                    if (obs.isAlive()) {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
        // Called last so that titleView, bodyView and bodyContainer already exist for the subclass
        // to fill.
        bindFragmentContent(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Gives subclasses a hook on every start, including a return from another activity.
        onFragmentStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails early with a message when the host activity does not implement OnboardingListener.
        try {
            onboardingListener = (OnboardingListener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement the Onboarding contract!");
        }
    }

    /**
     * Hook for filling the title and body; onCreateView passes this same fragment.
     */
    public void bindFragmentContent(@NonNull OnBoardingStepFragment stepFragment) {
        // Do nothing
    }

    public void onFragmentStart() {
        // Do nothing
    }

    protected void proceedToNextStep() {
        onboardingListener.proceedToNextStep();
    }

    /**
     * By default the step's permission is reported as not held.
     */
    public Boolean hasPermission(Context context) {
        return false;
    }

    /**
     * Skipping advances exactly as completing the step does.
     */
    public void onSkipButtonClicked() {
        onboardingListener.proceedToNextStep();
    }

    /**
     * Empty by default, so subclasses that call super here get no extra behavior.
     */
    public void onActionButtonClicked() {
        // Do nothing
    }

    /**
     * Texts are null by default, so the buttons show no text unless a subclass overrides these.
     */
    public String getSkipButtonText() {
        return null;
    }

    public String getActionButtonText() {
        return null;
    }

    public String getActionButtonImage() {
        return null;
    }

    /**
     * The view getters return null until onCreateView has run.
     */
    public TextView getTitleTextView() {
        return titleView;
    }

    public TextView getBodyTextView() {
        return bodyView;
    }

    public LinearLayout getBodyContainerLayout() {
        return bodyContainer;
    }

    public Button getActionButton() {
        return actionButton;
    }

}
