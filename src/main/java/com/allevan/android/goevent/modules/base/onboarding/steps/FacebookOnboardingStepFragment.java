/*
 * Builds an onboarding step that offers to connect Facebook for sharing features. hasPermission
 * runs hasAnyFeature, which fills featureFlags from the account, map and config managers.
 * bindFragmentContent, called inside the base onCreateView, turns those flags into a title and
 * featureTexts. onCreateView then replaces the body with one text view per feature plus a sharing
 * checkbox. The action button either starts a Facebook session with this fragment registered as
 * user listener, or advances at once when the checkbox is cleared; onUserConnected turns favorite
 * sharing on and advances.
 */
package com.allevan.android.goevent.modules.base.onboarding.steps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;

import java.util.ArrayList;

public class FacebookOnboardingStepFragment extends OnBoardingStepFragment implements GOFacebook.FacebookUserListener{

    private GOColorManager colorManager;
    private GOTextManager textManager;
    private Context context;
    // 0 : Favorite Sharing, 1 : Group Sharing, 2 : FriendsOnMaps, 3 : web_deployed
    private boolean[] featureFlags = new boolean[4];
    /**
     * Mirrors the checkbox and is read when the action button is pressed; onCreateView sets it to
     * true at its end to match the box's initial checked state.
     */
    private boolean sharingChecked;
    /**
     * Filled by bindFragmentContent and read in onCreateView; it is cleared on every bind, so
     * texts never pile up when the view is recreated.
     */
    private ArrayList<String> featureTexts = new ArrayList<String>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        colorManager = GOColorManager.from(context);
        textManager = GOTextManager.from(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base call already runs bindFragmentContent, so featureTexts is filled before the
        // loop below reads it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Remove body text view and add features texts
        getBodyContainerLayout().removeAllViews();
        // With the skip button hidden, the action button is the only way out of this step.
        view.findViewById(R.id.onboarding_skip_button).setVisibility(View.GONE);
        // 20dp and 10dp converted to pixels; at density 2.0 the indent is 40px and the bottom
        // margin 20px.
        int indentation = (int)(20*getResources().getDisplayMetrics().density);
        int bottomMargin = (int)(10*getResources().getDisplayMetrics().density);
        for(String text : getFeatureTexts()) {
            TextView currentTextView = new TextView(context);
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,0,0, bottomMargin);
            currentTextView.setLayoutParams(params);
            // With two or more features each text becomes a left-aligned bullet item; a single
            // text is centered without a bullet.
            if (getFeatureTexts().size() > 1){
                currentTextView.setGravity(Gravity.LEFT);
                // The span covers the first character, so it needs at least one; a null or empty
                // entry leaves its text view blank.
                if(text != null && text.length() > 0) {
                    SpannableString string = new SpannableString(text);
                    // Starting the span at offset 0 means IndentedBulletSpan draws its bullet on
                    // the first line only, while every line keeps the indent.
                    string.setSpan(new IndentedBulletSpan(indentation), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    currentTextView.setText(string);
                }
            } else {
                currentTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                currentTextView.setText(text);
            }
            currentTextView.setTextColor(colorManager.getColor("onboarding_main_color"));
            // getDimension returns pixels but setTextSize takes scaled units, so dividing by
            // density gives back the dp value; for example 28px at density 2.0 becomes 14.
            currentTextView.setTextSize(getResources().getDimension(R.dimen.text_small) / getResources().getDisplayMetrics().density);
            getBodyContainerLayout().addView(currentTextView);
        }
        // Add the Sharing on Facebook Checkbox
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.checkbox_left_text, getBodyContainerLayout(), false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(0,bottomMargin,0,bottomMargin);
        layout.setPadding(0,0,0,0);
        layout.setLayoutParams(params);

        TextView checkBoxTextView = (TextView) layout.findViewById(R.id.check_text);
        checkBoxTextView.setText(textManager.getString(106903));
        checkBoxTextView.setTextColor(colorManager.getColor("onboarding_main_color"));
        checkBoxTextView.setTextSize(getResources().getDimension(R.dimen.text_small) / getResources().getDisplayMetrics().density);
        checkBoxTextView.setTypeface(Typeface.DEFAULT_BOLD);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.check);
        checkBox.setChecked(true);
        ((ViewGroup.MarginLayoutParams)getActionButton().getLayoutParams()).setMargins(0,0,0,0);
        getBodyContainerLayout().addView(layout);
        // The listener is attached after setChecked(true), so that initial change does not reach
        // it; sharingChecked is set explicitly below instead.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharingChecked = isChecked;
            }
        });
        sharingChecked = true;
        return view;
    }

    @Override
    public String getSkipButtonText() {
        return textManager.getString(106904);
    }

    @Override
    public String getActionButtonText() {
        return textManager.getString(106925);
    }

    @Override
    public String getActionButtonImage() {
        return null;
    }


    @Override
    public Boolean hasPermission(Context context) {
        // With no sharing feature available the step counts as granted; otherwise the result
        // depends on whether Facebook is connected.
        return hasAnyFeature() ? GOFacebook.from(context).isConnected() : true;
    }


    /**
     * Refreshes featureFlags as a side effect on every call and returns true as soon as one flag
     * is set.
     */
    private boolean hasAnyFeature() {
        featureFlags[0] = GOAccountManager.from(context).isFavoriteSharingActivated();
        featureFlags[1] = false;
        featureFlags[2] = GOMapManager.from(context).hasMapWithFriendFinder();
        featureFlags[3] = GOConfigManager.from(context).getBoolean("web_deployed");
        // If a feature is available return true
        for(boolean status : featureFlags) {
            if(status) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActionButtonClicked() {
        // An unchecked box means the user opted out of sharing, so the step advances without
        // touching Facebook.
        if(sharingChecked) {
            final GOFacebook facebook = GOFacebook.from(context);
            // Registering first lets onUserConnected drive the advance, since every callback of
            // the session task below is empty.
            facebook.registerUserListener(context, this);
            final GOFacebook.FacebookSessionTask onSessionOpenTask = new GOFacebook.FacebookSessionTask(facebook) {
                @Override
                public void sessionClosed(Context context) {
                    // Do nothing
                }

                @Override
                public void permissionsEnsured(Context context) {
                    // Do nothing
                }

                @Override
                public void permissionsDenied(Context context) {
                    // Do nothing
                }

                @Override
                public void sessionOpened(Context context) {
                    // Do nothing
                }
            };
            // Runs the task against the onboarding activity; if no connection is reported, nothing
            // in this class advances the step.
            facebook.execute(onboardingListener.getOnboardingActivity(), onSessionOpenTask);
        } else {
            proceedToNextStep();
        }
    }

    public ArrayList<String> getFeatureTexts() {
        return  featureTexts;
    }

    @Override
    public void bindFragmentContent(@NonNull OnBoardingStepFragment stepFragment) {
        TextView titleTextView = stepFragment.getTitleTextView();
        featureTexts.clear();
        // Uses the generic title and a list when several features exist or favorite sharing is
        // absent. Flags {true,false,false,false} take the else branch with one dedicated text,
        // {true,false,true,false} list two texts, and all-false flags reach this branch with an
        // empty list.
        if(hasMultipleFeatures() || !featureFlags[0]) {
            titleTextView.setText(textManager.getString(106905));
            if(featureFlags[0]) {
                featureTexts.add(textManager.getString(106906));
            }
            if(featureFlags[1]) {
                featureTexts.add(textManager.getString(106907));
            }
            if(featureFlags[2]) {
                featureTexts.add(textManager.getString(106908));
            }
            if(featureFlags[3]) {
                featureTexts.add(textManager.getString(106909));
            }
        } else {
            titleTextView.setText(textManager.getString(106901));
            featureTexts.add(textManager.getString(106902));
        }
    }

    /**
     * Counts the set flags; one or none returns false.
     */
    private boolean hasMultipleFeatures() {
        int count = 0;
        for(boolean status : featureFlags) {
            if(status) {
                count++;
            }
        }
        return count > 1;
    }

    @Override
    public void onUserConnected(Context context) {
        // Runs when the registered Facebook listener reports a connection after the action button
        // was pressed; favorite sharing is enabled before advancing.
        GOAccountManager.from(context).enableFavoriteSharing(true, true);
        proceedToNextStep();
    }

    @Override
    public void onUserDisconnected(Context context) {
        // Do nothing
    }

    @Override
    public void onUserNotConnected(Context context) {
        // Do nothing
    }

    // Indents the paragraph and draws a bullet in the leading margin of its first line
    private class IndentedBulletSpan implements LeadingMarginSpan {

        private int indent = 0;

        public IndentedBulletSpan(int indent) {
            this.indent = indent;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // Returns the same indent for every line, so the wrapped lines of a bullet item stay
            // aligned.
            return indent;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                      int top, int baseline, int bottom,
                                      CharSequence text, int start, int end,
                                      boolean first, Layout layout) {
            // Draws only on the line where the span begins, so a multi-line item gets a single
            // bullet.
            if (((Spanned) text).getSpanStart(this) == start) {
                Paint.Style style = p.getStyle();
                p.setStyle(Paint.Style.FILL);
                // Draws at x 0 whatever the x and dir values, with the baseline at the line bottom
                // minus the paint descent; the paint's style is restored afterwards because the
                // same paint draws the text.
                c.drawText("\u3009", 0, bottom-p.descent(), p);
                p.setStyle(style);
            }
        }

    }

}
