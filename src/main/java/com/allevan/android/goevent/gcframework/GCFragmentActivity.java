/*
 * Base activity that forwards lifecycle, menu, search and launch callbacks to a GOActivityHandler,
 * each after the platform's own handling, and lets the launching intent pick the theme. The
 * handler is built with this activity in a field initializer, so it exists before onCreate runs.
 * setupMenuBar builds a MenuBar whose left button finishes the activity, but only when the content
 * view holds R.id.toolbar. getMenuBar and resetMenuBar depend on that, so setupMenuBar must run
 * after setContentView.
 */
package com.allevan.android.goevent.gcframework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.goframework.GOActivityHandler;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

public abstract class GCFragmentActivity extends AppCompatActivity implements MenuBarOwner {

    /***** VARIABLES *****/

    private GOActivityHandler activityHandler = new GOActivityHandler(this);
    private MenuBar menuBar;
    private ImageView customLeftButton;

    /***** ACTIVITY SHITS *****/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /***** PREPARE THEME *****/

        if (getIntent() != null && getIntent().hasExtra("com.allevan.android.goevent.gcframework.extra.THEME")) {
            // The theme is set before super.onCreate so every view built afterwards uses it. The
            // fallback style applies only when the extra exists but does not hold an int.
            setTheme(getIntent().getIntExtra("com.allevan.android.goevent.gcframework.extra.THEME", R.style.Goevent));
        }

        /***** PREPARE LAUNCH *****/

        super.onCreate(savedInstanceState);
        activityHandler.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        /***** GO *****/
        if (activityHandler.onOptionsItemSelected(menuItem)) {
            // The handler gets the first chance at the item; the platform handles it only when the
            // handler returns false.
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        activityHandler.onContentChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityHandler.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityHandler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityHandler.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityHandler.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityHandler.onDestroy();
    }

    /***** SEARCH *****/

    @Override
    public boolean onSearchRequested() {
        return activityHandler.onSearchRequested();
    }

    /***** PRESENTATION IN-OUT LOGIC *****/

    @Override
    public void startActivity(Intent intent) {
        // The platform launch comes first, so the handler's follow-up for the intent applies to
        // the activity just started.
        super.startActivity(intent);
        activityHandler.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        activityHandler.startActivityForResult(intent, requestCode);
    }

    /***** RENDERING LOGIC *****/

    public boolean onFastBackgroundDrawingRequested() {
        // Fast background drawing is on by default; subclasses may turn it off.
        return true;
    }

    /***** SERVICES *****/

    public Object getGoeventService(String name) {
        return activityHandler.getGoeventService(name);
    }

    /***** MENUBAR LOGIC *****/

    protected void setupMenuBar() {
        // With no toolbar in the layout, menuBar stays null and getMenuBar returns null.
        if (findViewById(R.id.toolbar) != null) {
            this.customLeftButton = new ImageView(this);
            // The button's drawable and its content description come from the app's drawable and
            // text helpers.
            customLeftButton.setImageDrawable(new AutoColorDrawableAutoPressed(this, "menubar_button_modalarrow", "menubar_global"));
            customLeftButton.setContentDescription(GOTextManager.from(this).getString(100101));
            customLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the left button closes this activity.
                    GCFragmentActivity.this.finish();
                }
            });

            menuBar = new MenuBar(this, customLeftButton, null);
        }
    }

    @Override
    public MenuBar getMenuBar() {
        return menuBar;
    }

    @Override
    public void resetMenuBar() {
        // Needs a menu bar created by setupMenuBar. It restores the finishing button only if
        // another button has replaced it.
        if (menuBar.getCustomLeftButton() != customLeftButton) {
            menuBar.setCustomLeftButton(customLeftButton);
        }
    }
}
