/*
 * Hosts one fragment in R.id.fragment, picked by the launching intent: EXTRA_CLASS names the
 * fragment class, EXTRA_ARGS gives its arguments, EXTRA_TITLE the menu bar title, and
 * EXTRA_FAST_BACKGROUND the rendering flag. onCreate inflates the layout, builds the menu bar, and
 * creates the fragment through its no-argument constructor, on first creation only.
 * replaceFragment later swaps in another fragment with a fade. Search, back and activity results
 * go to whichever fragment is in R.id.fragment at that moment.
 */
package com.allevan.android.goevent.gcframework;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.GOFragmentWrapper;

public class GCOneFragmentActivity extends GCFragmentActivity {

    /***** ATTRIBUTES *****/

    public static final String EXTRA_CLASS = "com.allevan.android.goevent.activity.EXTRA_CLASS";

    public static final String EXTRA_ARGS = "com.allevan.android.goevent.activity.EXTRA_ARGS";

    public static final String EXTRA_TITLE = "com.allevan.android.goevent.activity.EXTRA_TITLE";

    public static final String EXTRA_FAST_BACKGROUND = "com.allevan.android.goevent.activity.EXTRA_FAST_BACKGROUND";

    /***** ACTIVITY LIFECYCLE *****/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /***** LAUNCH LOGIC *****/

        super.onCreate(savedInstanceState);

        /***** FILL CORE ELEMENTS *****/

        /***** MANAGE FRAGMENT *****/

        FragmentManager fragmentManager = getFragmentManager();

        // The content view must come first: setupMenuBar looks up the toolbar in it, and setTitle
        // draws nothing until the menu bar exists.
        setContentView(getBaseContentIdResId());
        setupMenuBar();
        if(getIntent().hasExtra(EXTRA_TITLE)) {
            setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        }

        if(findViewById(R.id.fragment) != null) {
            // When the activity is recreated, the fragment manager restores the previous fragment,
            // so adding one here would duplicate it.
            if(savedInstanceState == null) {
                try {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // A missing extra, a class with no public no-argument constructor, or a class
                    // that is not a Fragment throws here, and the catch ends the activity.
                    Class fragmentClass = (Class) getIntent().getSerializableExtra(EXTRA_CLASS);
                    Bundle extras = getIntent().getParcelableExtra(EXTRA_ARGS);

                    Fragment fragment = (Fragment) fragmentClass.getConstructor().newInstance();
                    fragment.setHasOptionsMenu(true);
                    fragment.setArguments(extras);

                    // Using the class name as the tag lets the fragment be found later by
                    // findFragmentByTag.
                    transaction.replace(R.id.fragment, fragment, fragmentClass.getName());
                    // The commit is only scheduled, so onFragmentActive below runs before the
                    // fragment is attached.
                    transaction.commitAllowingStateLoss();

                    if(fragment instanceof GOFragmentWrapper) {
                        ((GOFragmentWrapper) fragment).onFragmentActive();
                    }
                } catch (Exception exception) {
                    this.finish();
                }
            }
        } else {
            // A layout without R.id.fragment fails at once, because every later routing looks the
            // fragment up there.
            throw new IllegalArgumentException("Your base content XML need to have a R.id.fragment item...");
        }
    }

    /***** FRAGMENT LOGIC *****/

    @Override
    public void setTitle(CharSequence charSequence) {
        // With no menu bar the title is dropped, since the platform setTitle is never called.
        if (getMenuBar() != null) {
            TextView title = new TextView(this);
            title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setText(charSequence);
            getMenuBar().setCenterView(title);
        }
    }

    public Fragment replaceFragment(Class<? extends GOFragment> fragmentClass, Bundle bundle) {
        GCFragment fragment;
        FragmentManager fragmentManager = getFragmentManager();

        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // If the new instance is not a GCFragment, the cast throws, and the catch finishes the
            // activity and returns null.
            fragment = (GCFragment) fragmentClass.getConstructor().newInstance();
            fragment.setHasOptionsMenu(true);
            fragment.setArguments(bundle);

            transaction.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set);
            // No tag is given here, unlike onCreate, so the new fragment can only be found by its
            // container id.
            transaction.replace(R.id.fragment, fragment);
            transaction.commitAllowingStateLoss();

            fragment.onFragmentActive();
        } catch (Exception exception) {
            this.finish();
            fragment = null;
        }

        return fragment;
    }

    /***** ACTIONS LOGIC *****/

    @Override
    public boolean onSearchRequested() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
        // A GOFragmentWrapper in R.id.fragment answers; with no fragment or another one, the
        // activity's default answer is given.
        return fragment instanceof GOFragmentWrapper ? ((GOFragmentWrapper) fragment).onSearchRequested() : super.onSearchRequested();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        /***** ACTIVITY LOGIC *****/

        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the activity's own handling, and only to the fragment currently in
        // R.id.fragment, which must be present.
        getFragmentManager().findFragmentById(R.id.fragment).onActivityResult(requestCode, resultCode, data);
    }

    /***** RENDERING LOGIC *****/

    @Override
    public boolean onFastBackgroundDrawingRequested() {
        // Fast drawing stays on unless the launching intent sets the extra to false.
        return getIntent().getBooleanExtra(EXTRA_FAST_BACKGROUND, true);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
        // With no fragment, one that is no wrapper, or one that does not consume back, the default
        // back handling runs.
        if (!(fragment instanceof GOFragmentWrapper) || !((GOFragmentWrapper) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    /***** GETTERS *****/

    protected int getBaseContentIdResId() {
        // Subclasses may override this to use another layout; that layout must contain
        // R.id.fragment, and R.id.toolbar if a menu bar is wanted.
        return R.layout.go_base_fragment;
    }
}
