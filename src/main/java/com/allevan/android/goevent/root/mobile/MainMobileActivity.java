/*
 * Runs the mobile home screen. It is a drawer layout with a left feature menu, an optional right
 * favorites menu and one content container, R.id.fragment. Its fragment is swapped by left-menu
 * selection, replaceFragment or pushFragment, while menu bar buttons open popups through
 * popupDisplayHelper. A GOHomeActivity.State kept across configuration changes is advanced with
 * processNextState from onResume, activity results and onboarding completion, and
 * onAllStateProcessed does the post-startup permission and colocator work. Receivers rebuild menus
 * and fragments after OTA broadcasts, switch the audio button icon on playback changes and reveal
 * a streaming popup. currentFragmentRef and ignoreBackStackChange are shared by the fragment
 * methods to decide which fragment receives onFragmentActive or onFragmentInactive.
 */
package com.allevan.android.goevent.root.mobile;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.derivation.OnBoardingConfig;
import com.allevan.android.goevent.derivation.custom.OnboardingFragmentDisplayer;
import com.allevan.android.goevent.gcframework.GCFragment;
import com.allevan.android.goevent.gcframework.GCFragmentActivity;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCBundleUtils;
import com.allevan.android.goevent.gcframework.util.GCDecorViewHack;
import com.allevan.android.goevent.gcframework.view.animation.SimpleAnimationListener;
import com.allevan.android.goevent.gcframework.widget.GCPopupDisplayHelper;
import com.allevan.android.goevent.goframework.GOBaseActivity;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioUtils;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.gcm.GOGCMRegistrationService;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOBeaconManager;
import com.allevan.android.goevent.goframework.manager.GOColocatorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.util.Build;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;
import com.allevan.android.goevent.modules.base.audio.popup.AudioPlayerPopUpFragment;
import com.allevan.android.goevent.modules.base.audio.popup.AudioPlayerPopup;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingListener;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnFragment;
import com.allevan.android.goevent.modules.base.whatson.WhatsOnPopup;
import com.allevan.android.goevent.root.GOHomeActivity;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.Date;

public class MainMobileActivity extends GCFragmentActivity
		implements
		FragmentManager.OnBackStackChangedListener,
		DrawerLayout.DrawerListener,
		GOBaseActivity,
		GOMapManager.OnMapChangeListener,
		OnboardingListener,
		GOHomeActivity,
		LeftMenuFragment.OnLeftMenuFeatureSelected,
		LeftMenuFragment.OnLeftMenuWidthComputedListener,
		MenuBarOwner
		{

	private static final String logTag = MainMobileActivity.class.getSimpleName();

	/**
	 * Put as true into the arguments of top-level feature fragments: the first one shown in
	 * onCreate and each one opened from the left menu.
	 */
	public static final String EXTRA_OPEN_FROM_LEFTMENU = "com.allevan.android.goevent"
			+ ".OPEN_FROM_LEFTMENU";
	/**
	 * When a new intent carries this flag as true, onNewIntent rebuilds the home fragment, the
	 * left menu and any existing popups so that they pick up texts in the new language.
	 */
	public static final	String EXTRA_LANGUAGE_CHANGED	= "com.allevan.android.goevent"
			+ ".LANGUAGE_CHANGED";

    /**
     * Built in setupMenuBar only when the layout contains R.id.toolbar; otherwise it stays null.
     */
    private MenuBar				menuBar;
	/**
	 * Created during field initialisation, so it posts to the thread that constructs the activity;
	 * only onFirstFavoriteAdded uses it, for its delayed right-menu reveal.
	 */
	private Handler				handler				= new Handler();
	/**
	 * Startup state machine. It survives configuration changes through
	 * onRetainCustomNonConfigurationInstance, and its activity field points here only while this
	 * instance is alive.
	 */
	private GOHomeActivity.State	homeState;
	/**
	 * Set only by inflateSplashscreenView and null before that call.
	 */
	private View 				splashscreenView;
	/**
	 * Set only by inflateInterstitialAdView and null before that call.
	 */
	private View				interstitialAdView;
	private ImageView			leftMenuButton;
	private ImageView			whatsOnButton;
	private ImageView			audioPlayerButton;
	private ImageView			favoriteStarButton;
	private DrawerLayout		drawerLayout;
	private FrameLayout			leftDrawer;
	private LeftMenuFragment	leftMenuFragment;
	/**
	 * Starts true unless favorites are disabled, and onCreate may turn it off when the left menu
	 * background is wide. The right menu button, the favorite star and the right drawer fragment
	 * are each created only when this is true.
	 */
	private boolean				hasRightMenu		= Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled;
	private FrameLayout			rightDrawer;
	private RightMenuFragment	rightMenuFragment;
    private ViewStub            streamingPopupStub;
    /**
     * The inflated streaming popup; it is shown by streamingReceiver and hidden by its own buttons
     * and by most menu bar clicks.
     */
    private View                streamingPopupView;

    //we need to keep this references in order to make the popups work
    private WhatsOnFragment whatsOnFragment;
    /**
     * Replaced on each createAudioPlayerPopup call; onNewIntent treats a non-null value as proof
     * that the audio popup already exists.
     */
    private AudioPlayerPopUpFragment audioPlayerFragment;

	/**
	 * Holds the popups laid over R.id.popup_frame, registered under R.id.popup_whatson and
	 * R.id.popup_audio_player; togglePopup takes a horizontal anchor position for each one.
	 */
	private GCPopupDisplayHelper popupDisplayHelper;
	/**
	 * Raised just before a transaction whose back-stack change must not reactivate a fragment;
	 * onBackStackChanged lowers it after the next change.
	 */
	private boolean 			ignoreBackStackChange	= false;
	/**
	 * Weak, so this field alone does not keep a removed fragment in memory. It is null while a
	 * support-library fragment is shown, because only native GOFragments are tracked here.
	 */
	private WeakReference<GOFragment>	currentFragmentRef;
	private GOAudioManager audioManager;
	private Drawable audioPlayingDrawable;
	private Drawable audioIdleDrawable;
	private AutoColorDrawable leftMenuDrawable;
	private AutoColorDrawable leftArrowDrawable;
	/**
	 * Registered on the local broadcast manager in onCreate and unregistered in onDestroy, so it
	 * also hears OTA updates while the activity is stopped.
	 */
	private BroadcastReceiver	otaReceiver				= new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The OTA type extra selects how much to rebuild. A missing extra reads as -1 and,
			// like any value other than 0 or 1, does nothing.
			switch (intent.getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1)) {

			case 0:
				// Type 0 also sets metrics up again, then falls through to the same rebuild as
				// type 1.
				setupMetrics();
				// fall through
			case 1:
				// Replaces both drawer fragments with new instances so that they show the updated
				// content.
				setupLeftMenu();

				// Rebuilds the menu bar drawables so that new design colours take effect.
				refreshMenuIcons();

				refreshFragmentsAfterOta();

                updateWhatsOnButton();

				// Calls setupCrashlytics again only when the application is a GoeventApplication;
				// see initCrashlytics.
				initCrashlytics();

				break;
			default:
				break;
			}
		}

	};

	private final BroadcastReceiver audioStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            int status = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1);
            int sessionId = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.ID", -1);

			// Arguments of the audio currently playing in the background; they may be null, in
			// which case only statuses 0, 2 and 3 have an effect.
			Bundle backgroundParams = GOAudioManager.getBackgroundArgs();

			// Statuses 3, 0 and 2 update the button whichever audio session sent them.
			if(status == 3 || status == 0 || status == 2) {
				updateAudioPlayerButton(status);
			} else if(backgroundParams != null) {
				String url = backgroundParams.getString("com.allevan.android.goevent.args.AUDIO_URL");

				// Status 1 is applied only for a playback-state broadcast whose session ID matches
				// the one derived from the background audio URL. Any other status, or a
				// non-matching session, leaves the button unchanged.
				if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(action)) {
					if (sessionId == GOAudioUtils.getSessionID(url)) {
						if(status == 1) {
							updateAudioPlayerButton(status);
						}
					}
				}
			}
		}
	};
	/**
	 * Registered locally in onStart and removed in onStop, so the popup can appear only while the
	 * activity is visible.
	 */
	private final BroadcastReceiver streamingReceiver =
			new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final String action = intent.getAction();
					if( "com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP".equals( action ) ) {
						showStreamingPopup();
					}
				}
			};
	private View.OnClickListener streamingLinkListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Text 503003 holds the sponsor link. setupStreamingPopup attaches this
					// listener only when that text is non-empty.
					String link = GOTextManager.from(getApplicationContext()).getString( 503003 );

					// Hidden before launching, so the popup closes even when the launch below
					// fails or is skipped.
					streamingPopupView.setVisibility( View.INVISIBLE );

					try {
						if( link.startsWith( "internal://" )) {
							// We allow to redirect to a component only if it's available
							if(GOInternalUrlHelper.isAvailable(getApplicationContext(), link)){
								startActivity( GOInternalUrlHelper.getIntent( getApplicationContext(), link ) );
							}
						} else {
							startActivity( GOIntentHelper.getUrlIntent( getApplicationContext(), link ));
						}
					} catch ( Exception e ) {
						Log.e(MainMobileActivity.class.getSimpleName(), "Error opening streaming qobuz sponsor link", e );
					}
				}
			};
	/**
	 * Only hides the popup; it stays inflated and can be shown again by the next streaming
	 * broadcast.
	 */
	private View.OnClickListener streamingCloseListener=
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					streamingPopupView.setVisibility( View.INVISIBLE );
				}
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that every view inflated afterwards,
		// including the content layout, uses it.
		setTheme( R.style.GoeventTheme );

		super.onCreate(savedInstanceState);
		final IntentFilter intentFilter = new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA");
		LocalBroadcastManager.getInstance(this).registerReceiver(otaReceiver, intentFilter);
        // Installs the metrics manager's uncaught-exception handler on the current thread, which
        // is the main thread during onCreate.
        GOMetricsManager.from( this ).setDefaultUncaughtExceptionHandlerToCurrentThread();
		//Retrieve home state object
		this.homeState = (GOHomeActivity.State) getLastCustomNonConfigurationInstance();
		// Null on a fresh launch. After a configuration change it is the object returned by
		// onRetainCustomNonConfigurationInstance, and that object still holds the progress of the
		// startup sequence.
		if(homeState==null){
			this.homeState = new GOHomeActivity.State();
		}
		// Reattaches the retained state to this instance; onRetainCustomNonConfigurationInstance
		// and onDestroy detach it again.
		this.homeState.activity = this;
		//Restore the saved state
		this.homeState.restoreState(savedInstanceState);

		// Screengrab builds skip the startup sequence by marking it done and use the device
		// language.
		if (Build.isScreengrabMode()) {
			this.homeState.currentState = GOHomeActivity.State.STATE_DONE;
			// Use the OS locale in screengrab mode
			GOLocaleManager.from(this).setPreferedLanguageToOSLocale();	
		}

		// firstStart is true whenever the startup sequence has not reached STATE_DONE, including a
		// sequence cut short by a rotation.
		this.homeState.firstStart = homeState.currentState != GOHomeActivity.State.STATE_DONE;

		Drawable lefMenuBackground = GOImageManager.from(this).getDesignDrawable("leftmenu_background");
		if(lefMenuBackground != null){
			// A wide left-menu background hides the right menu. For example, with a 500 px
			// background and a 400 px threshold the comparison is true, so hasRightMenu becomes
			// false even when favorites are enabled.
			hasRightMenu = !(lefMenuBackground.getIntrinsicWidth() >= getResources().getDimensionPixelSize(R.dimen.left_menu_full_width_threshold)|| Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Disabled);
		}


		setContentView(R.layout.main_activity_layout);

		// Setup the main drawer layout
		this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawerLayout != null) {
			drawerLayout.addDrawerListener(this);
		}
		this.leftDrawer = (FrameLayout) findViewById(R.id.left_drawer);
		this.rightDrawer = (FrameLayout) findViewById(R.id.right_drawer);

		// Created before any click listener can run, because most menu bar listeners hide
		// streamingPopupView unconditionally.
		setupStreamingPopup();

		setupLeftMenu();

		// Setup popups
		this.popupDisplayHelper = new GCPopupDisplayHelper(
				(ViewGroup) findViewById(R.id.popup_frame));

		setupMenuBar();

		//init the 'what's on' button
		if( isDuringEvent() ) {
			whatsOnFragment = createWhatsOnFragment();
		}

		//init audio player popup
		createAudioPlayerPopup();

		// The audio service supplies the player status that onStart shows on the audio button.
		audioManager = (GOAudioManager)getGoeventService("audio");

		audioPlayingDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_playing", "menubar_global");
		audioIdleDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_idle", "menubar_global");

		// On restore the fragment manager brings back the fragments itself, so only the left
		// button icon is synced with the restored back stack.
		if(savedInstanceState != null){
			updateLeftMenuButton();
		} else {
			// On a fresh start, the home feature chosen for the current date is opened as the
			// first content fragment.
			final String slug 
					= GOMobileHomeScreenManager.from(this).getCurrentHomeFeature(new Date());
			FeatureHelper.FragmentIntent fragmentIntent = null;
			try {
				fragmentIntent 
						= FeatureHelper.getFragmentIntentForFeature(getApplicationContext(), slug);
				// Slugs that map to no feature are tried as url/<value>. For example "url/abc"
				// splits into ["url", "abc"], and "abc" is passed to getUrlFragmentIntent.
				if (fragmentIntent == null) {
					final String[] split = slug.split("/");
					if ("url".equalsIgnoreCase(split[0])) {
						fragmentIntent 
								= GOIntentHelper.getUrlFragmentIntent(getApplicationContext(), split[1], true);
					}
				}
				if (fragmentIntent != null) {
					final Constructor<? extends GOFragment> fragmentConstructor 
							= fragmentIntent.getFragmentClass().getConstructor();
					Bundle args = fragmentIntent.args;
					// Feature intents may have no arguments, so a bundle is created to carry the
					// left-menu flag.
					if(args == null){
						args = new Bundle();
					}
					args.putBoolean(EXTRA_OPEN_FROM_LEFTMENU, true);
					final GOFragment fragment = fragmentConstructor.newInstance();
					fragment.setHasOptionsMenu(true);
					fragment.setArguments(args);
					final FragmentTransaction trans = getFragmentManager().beginTransaction();
					// The fragment is tracked before the commit so that onAllStateProcessed and
					// the drawer callbacks can activate it.
					currentFragmentRef = new WeakReference<GOFragment>(fragment);
					trans.replace(R.id.fragment, fragment);
					// Allows the commit even if the state has already been saved; any exception
					// from reflection or slug parsing is caught below, leaving the container
					// empty.
					trans.commitAllowingStateLoss();
				}
			} catch (Exception e) {
				Log.e(logTag, "Error loading first fragment", e);
			}
		}

		getFragmentManager().addOnBackStackChangedListener(this);
		// Removed in onDestroy. The back-stack listener is not removed there because it belongs to
		// this activity's own fragment manager.
		GOMapManager.from(this).addOnMapChangeListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the state
		homeState.saveState(outState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The old instance drops its receiver and its activity link, so the retained state does
		// not refer to a destroyed activity; onCreate of the next instance sets activity again.
		super.onRetainCustomNonConfigurationInstance();
		homeState.receiver.clearReceiver();
		homeState.activity = null;
		return homeState;
	}

	@Override
	protected void onStart() {
		super.onStart();

		//register for audio events
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED");
		// With IntentFilter matching, every category an intent carries must appear in the filter.
		// Broadcasts with either category, both, or none therefore pass.
		filter.addCategory(getPackageName());
		filter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
		// A context-wide registration, paired with unregisterReceiver in onStop.
		registerReceiver(audioStateReceiver, filter);

		//register for streaming popup events
		final IntentFilter intentFilterStreaming = new IntentFilter();
		intentFilterStreaming.addAction("com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP");
		intentFilterStreaming.addCategory(getPackageName());
		intentFilterStreaming.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
		// Uses the application context's local broadcast manager; onStop unregisters through the
		// same instance.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(streamingReceiver, intentFilterStreaming);

		// Without audio items the button is hidden and any open popup is closed. Otherwise the
		// button shows the service's current status.
		if(hasAudioItems()){
			updateAudioPlayerButton(audioManager.getPlayerStatus());
		} else {
			// Has no null check, so it relies on setupMenuBar having found a toolbar and created
			// the button.
			audioPlayerButton.setVisibility(View.INVISIBLE);
			popupDisplayHelper.hideVisiblePopup();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The intent is handled before the state machine advances, so a new intent set in
		// onNewIntent is seen on this resume.
		this.homeState.handleIntent(getIntent());
		this.homeState.processNextState();

        updateWhatsOnButton();

		invalidateOptionsMenu();
		SharedPreferences preferences = getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE);
		Boolean isOnboardingDone = preferences.getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);

		// This reads as (STATE_DONE and onboarding disabled) or onboarding already finished.
		// Either case starts beacon and colocator checks and the permission metrics.
		if (homeState.currentState == GOHomeActivity.State.STATE_DONE && !OnBoardingConfig.isEnabled() || isOnboardingDone) {
			GOBeaconManager.from(this).checkPermissionToStartMonitoring(this);
			GOColocatorManager.from(getApplication()).startStopIfNeeded(this);
			sendPermissionMetrics();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(audioStateReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(streamingReceiver);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is offered to GOFacebook first, whatever its request code.
		GOFacebook.from(this).onActivityResult(requestCode, resultCode, data);

		// Request code 7767 belongs to the startup sequence and only advances it. All other codes,
		// including 8002 and 8003, are passed on to the top native fragment.
		if(requestCode == 7767){
			this.homeState.processNextState();
		} else {
			Fragment topFragment = getCurrentFragment();
			if (topFragment != null) {
				topFragment.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.e("GOMobileMainActivity", "Could not deliver activity result to top fragment");
			}
		}
		// With request code 8003, an OK result starts beacon monitoring; any other result only
		// logs a warning.
		if (requestCode == 8003 && resultCode == RESULT_OK){
		    GOBeaconManager.from(this).startMonitoring();
		}
		if (requestCode == 8003 && resultCode != RESULT_OK){
			Log.w(logTag, "Bluetooth not accessible; Not Monitoring");
		}
		// 8002 is the code startOnboarding uses. A result other than OK still marks onboarding as
		// finished and advances the state machine.
		if (requestCode == 8002 && resultCode != RESULT_OK){
            onBoardingIsFinished();
        }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stored before super so that onResume, which runs after this, hands the new intent to
		// homeState.handleIntent.
		setIntent(intent);
		super.onNewIntent(intent);
		if(intent.getBooleanExtra(EXTRA_LANGUAGE_CHANGED, false)) {
			final String slug = GOMobileHomeScreenManager.from(this).getCurrentHomeFeature(new Date());
			// Goes through showFeatureFragment, which clears the back stack before showing the
			// home feature.
			showFeatureFragment(FeatureHelper.getFragmentIntentForFeature(getApplicationContext(), slug));

			setupLeftMenu();

			// Popups are rebuilt only if they already exist, so a language change never adds the
			// what's-on button outside the event period.
			if( whatsOnFragment != null ) {
                whatsOnFragment = createWhatsOnFragment();
            }

			if( audioPlayerFragment != null ) {
                createAudioPlayerPopup();
            }

			invalidateOptionsMenu();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the state here as well, because onRetainCustomNonConfigurationInstance is not
		// called when the activity finishes for good.
		homeState.activity = null;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(otaReceiver);
		GOMapManager.from(this).removeOnMapChangeListener(this);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PermissionHelper receives every permission result after the superclass has forwarded it
		// to fragments.
		PermissionHelper.with(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void startOnboarding() {
        // Request code 8002 is checked in onActivityResult to finish onboarding when the result is
        // not OK.
        startActivityForResult(
                new Intent(this, OnboardingActivity.class),
                8002);
	}

	/**
	 * Called from onCreate, after OTA updates and after language changes; each call replaces the
	 * drawer fragments with new instances rather than updating them.
	 */
	private void setupLeftMenu() {
		// Alpha 100 out of 255 dims the content to about 39% black while a drawer is open.
		this.drawerLayout.setScrimColor(Color.argb(100, 0, 0, 0));
		this.leftMenuFragment = new LeftMenuFragment();
		this.leftMenuFragment.setOnWidthComputedListener(this);
		this.leftMenuFragment.setOnFeatureClickListener(this);

		// The left menu uses the native fragment manager, while the right menu below uses the
		// support manager.
		getFragmentManager().beginTransaction()
				.replace(R.id.left_drawer, leftMenuFragment)
				.commitAllowingStateLoss();

		if (hasRightMenu) {
			Bundle rightMenuArgs = new Bundle();
			rightMenuArgs.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_RIGHT_MENU", true);
			// Show mode is passed as an explicit true or false so that the right menu fragment
			// never falls back to its own default.
			if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
				rightMenuArgs.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", true);
			} else {
				rightMenuArgs.putBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", false);
			}
			this.rightMenuFragment = new RightMenuFragment();
			rightMenuFragment.setArguments(rightMenuArgs);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.right_drawer, rightMenuFragment)
					.commitAllowingStateLoss();
		}
	}

	/**
	 * Opens the drawer at the given gravity if it is closed, and closes it if it is open.
	 */
	private void toggleDrawer(int which){
		if(drawerLayout.isDrawerOpen(which)){
			drawerLayout.closeDrawer(which);
		} else {
			drawerLayout.openDrawer(which);
		}
	}

	@Override
	protected void setupMenuBar() {
		//Now setup new menu:
		if(findViewById(R.id.toolbar) != null){
			// Both left-button images are kept, so updateLeftMenuButton can swap them as the back
			// stack grows or shrinks.
			leftMenuDrawable = new AutoColorDrawableAutoPressed(MainMobileActivity.this, "menubar_button_leftmenu", "menubar_global");
			leftArrowDrawable = new AutoColorDrawableAutoPressed(MainMobileActivity.this, "menubar_button_leftarrow", "menubar_global");
			leftMenuButton= new ImageView(this);
			leftMenuButton.setImageDrawable(leftMenuDrawable);
			leftMenuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With an empty back stack the button toggles the left drawer; otherwise it
					// acts as a back arrow.
					if(getFragmentManager().getBackStackEntryCount() == 0){
						toggleDrawer(Gravity.START);
						leftMenuFragment.onFragmentActive();
					} else {
						// Cleared so that the pop's back-stack change reactivates the fragment it
						// reveals.
						ignoreBackStackChange = false;
						getFragmentManager().popBackStack();

						//hide eventual opened popups
						popupDisplayHelper.hideVisiblePopup();
					}

					//always hide top right popup on any click
					streamingPopupView.setVisibility( View.INVISIBLE );
				}
			});
			leftMenuButton.setContentDescription(GOTextManager.from(this).getString(100100));

			ImageView rightMenuButton = null;
			if(hasRightMenu){
				rightMenuButton = new ImageView(this);
				rightMenuButton.setVisibility(View.VISIBLE);
				rightMenuButton.setImageDrawable(new AutoColorDrawableAutoPressed(MainMobileActivity.this, "menubar_button_rightmenu", "menubar_global"));

				rightMenuButton.setContentDescription(GOTextManager.from(this).getString(100103));

				rightMenuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleDrawer(Gravity.END);

						//always hide top right popup on any click
						streamingPopupView.setVisibility( View.INVISIBLE );
					}
				});

				// The star is created once and added to the decor view so that its animation plays
				// above the toolbar and the content.
				if(favoriteStarButton == null){
					// Inflated with the decor view as parent but without attaching, so it receives
					// FrameLayout parameters that can be adjusted before addView.
					favoriteStarButton = (ImageView) LayoutInflater.from(this).inflate(R.layout.menubar_favorite_star, getDecorViewGroup(), false);
					favoriteStarButton.setImageDrawable(GOImageManager.from(this).getDesignColoredDrawable("menubar_button_rightmenu_star", "menubar_global", "menubar_global"));

					favoriteStarButton.setVisibility(View.GONE);
					
					((FrameLayout.LayoutParams) favoriteStarButton.getLayoutParams()).topMargin += GCDecorViewHack.getStatusBarHeight(this);
					
					getDecorViewGroup().addView(favoriteStarButton);
				}
			}

			// rightMenuButton is null when there is no right menu.
			menuBar = new MenuBar(this, leftMenuButton, rightMenuButton);

			//init the 'what's on' button
			createWhatsOnButton();

			audioPlayerButton = new ImageView(this);
			audioPlayerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Anchors the popup half a button left of the button's left edge. For example,
					// with a parent right edge of 1080 and a 120 px button, 1080 - 120 - 60 = 900.
					popupDisplayHelper.togglePopup(R.id.popup_audio_player, (((View) v.getParent()).getRight() - v.getWidth()) - v.getWidth() / 2);
				}
			});

			audioPlayerButton.setContentDescription(GOTextManager.from(this).getString(100104));

			// The what's-on and audio buttons fill the bar's custom slots; resetMenuBar puts them
			// back if a fragment has replaced them.
			menuBar.setCustomLeftButton(whatsOnButton);
			menuBar.setCustomRightButton(audioPlayerButton);
			menuBar.resetCenterView();
		}
	}

	/**
	 * Called from outside to hide the audio button and, if it is open, its popup.
	 */
	public void hidePlayerButton(){
		if(audioPlayerButton != null && audioPlayerButton.getVisibility() == View.VISIBLE){
			audioPlayerButton.setVisibility(View.INVISIBLE);
		}
		hidePlayerPopup();
	}

	public void hidePlayerPopup(){
		// Hides the visible popup only when it is the audio one, so an open what's-on popup is
		// left alone.
		if( popupDisplayHelper.isPopupVisible(R.id.popup_audio_player) ) {
			popupDisplayHelper.hideVisiblePopup();
		}
	}

	private void updateLeftMenuButton(){
		// The icon and its accessibility text follow the back stack: menu icon at depth zero,
		// arrow icon otherwise.
		if(getFragmentManager().getBackStackEntryCount() == 0){
			leftMenuButton.setImageDrawable(leftMenuDrawable);
			leftMenuButton.setContentDescription(GOTextManager.from(this).getString(100100));
		} else {
			leftMenuButton.setImageDrawable(leftArrowDrawable);
			leftMenuButton.setContentDescription(GOTextManager.from(this).getString(100101));
		}

	}

	/**
	 * After an OTA update, new drawables are built from the current design colours. The audio
	 * drawables are applied only on the next updateAudioPlayerButton call.
	 */
	private void refreshMenuIcons(){
		if(whatsOnButton!=null){
			whatsOnButton.setImageDrawable(new AutoColorDrawableAutoPressed(MainMobileActivity.this, "menubar_button_whatson", "menubar_global"));
		}
		leftMenuDrawable=new AutoColorDrawableAutoPressed(MainMobileActivity.this, "menubar_button_leftmenu", "menubar_global");
		leftArrowDrawable = new AutoColorDrawableAutoPressed(MainMobileActivity.this, "menubar_button_leftarrow", "menubar_global");

		// Reapplies whichever left drawable matches the current back-stack depth.
		updateLeftMenuButton();


		audioPlayingDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_playing", "menubar_global");
		audioIdleDrawable = new AutoColorDrawableAutoPressed(this, "menubar_button_audioplayer_idle", "menubar_global");

	}

	private boolean isDuringEvent() {
		// Compares the configuration manager's current period with During; the what's-on button
		// and popup depend on this.
		return Constants.GOSchedulePeriod.During == GOConfigManager.from( this ).getCurrentPeriod( -1, 0 );
	}

	private void updateWhatsOnButton() {
        //make sure the 'what's on' icon is visible only during the event time
        if( isDuringEvent() && ( ( whatsOnButton == null ) || ( whatsOnButton.getVisibility() != View.VISIBLE ) ) ) {
            //create new whats on fragment if necessary
            if( whatsOnFragment == null ) {
                whatsOnFragment = createWhatsOnFragment();
            }
            whatsOnButton.setVisibility( View.VISIBLE );
            //hide old icon since the event is over
        } else if( !isDuringEvent() && ( whatsOnButton != null ) && ( whatsOnButton.getVisibility() == View.VISIBLE ) ) {
            if( popupDisplayHelper.isPopupVisible( R.id.popup_whatson ) ) {
                popupDisplayHelper.hideVisiblePopup();
                streamingPopupView.setVisibility( View.INVISIBLE );
            }
            whatsOnButton.setVisibility( View.INVISIBLE );
        } else if( ( whatsOnFragment != null ) && popupDisplayHelper.isPopupVisible( R.id.popup_whatson ) ) {
            //refresh the what's on content if its popup is shown
            whatsOnFragment.refreshWhatsOn();
        }
    }

	private void setupMetrics() {
		GOMetricsManager.from( this ).setupSegmentIO();
	}

	/**
	 * Creating the button is idempotent. Later calls keep the existing button and its listener.
	 */
	private void createWhatsOnButton() {
		//make sure all listeners are set up right
		if (whatsOnButton == null) {
			whatsOnButton = new ImageView(this);
			whatsOnButton.setImageDrawable(new AutoColorDrawableAutoPressed(MainMobileActivity.this, "menubar_button_whatson", "menubar_global"));
			whatsOnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Anchors the popup at the horizontal centre of the button. For example, left
					// 0 and width 120 give 60.
					popupDisplayHelper.togglePopup(R.id.popup_whatson, v.getLeft() + v.getWidth() / 2);

					//always hide top right popup on any click
					streamingPopupView.setVisibility( View.INVISIBLE );
				}
			});
			whatsOnButton.setContentDescription(GOTextManager.from(this).getString(100102));
		}
	}

	/**
	 * Shows the button, reuses or creates the popup registered under R.id.popup_whatson, and links
	 * a new fragment and the popup in both directions.
	 */
	private WhatsOnFragment createWhatsOnFragment() {
		//make sure all is set up correctly in case it is called before the createWhatsOnButton method was called
		if( whatsOnButton == null ) {
			createWhatsOnButton();
		}
		whatsOnButton.setVisibility( View.VISIBLE );

		//create or update whats on popup depending if it exists
		WhatsOnPopup whatsOnPopup
						= (WhatsOnPopup)popupDisplayHelper.getPopup( R.id.popup_whatson );
		// The popup is registered only once; later calls refresh its footer and give it a new
		// fragment.
		if( whatsOnPopup == null ) {
			whatsOnPopup = new WhatsOnPopup( this );
			popupDisplayHelper.addPopup( whatsOnPopup, R.id.popup_whatson );
		} else {
			whatsOnPopup.refreshFooter();
		}

		WhatsOnFragment whatsOn = new WhatsOnFragment();
		whatsOn.setPopup( whatsOnPopup );
		whatsOnPopup.setFragment( whatsOn, this );

		return whatsOn;
	}

	private ViewGroup getDecorViewGroup(){
		return (ViewGroup)getWindow().getDecorView();
	}

	/*
		Audio player
	 */
	private boolean hasAudioItems(){
		return GOAudioManager.hasItems();
	}

	/**
	 * Status 0 leaves visibility unchanged, while any other status makes the button visible.
	 * Statuses 1 and 2 select the playing image, and every other status the idle image.
	 */
	private void updateAudioPlayerButton(int status) {
		if(audioPlayerButton != null) {
			if (status != 0) audioPlayerButton.setVisibility(View.VISIBLE);

			if (status == 1 || status == 2) {
				audioPlayerButton.setImageDrawable(audioPlayingDrawable);
			} else {
				audioPlayerButton.setImageDrawable(audioIdleDrawable);
			}
		}
	}

	/**
	 * Like createWhatsOnFragment: the popup is registered once under R.id.popup_audio_player, and
	 * each call gives it a new fragment.
	 */
	private void createAudioPlayerPopup() {
		//create or update the audio player popup depending if it exists
		AudioPlayerPopup player
				= (AudioPlayerPopup)popupDisplayHelper.getPopup( R.id.popup_audio_player );
		if( player == null ) {
			player = new AudioPlayerPopup( this );

			popupDisplayHelper.addPopup( player, R.id.popup_audio_player );
		} else {
			player.refreshFooter();
		}

		audioPlayerFragment = new AudioPlayerPopUpFragment();
		// Gives the fragment a non-null but empty argument bundle.
		audioPlayerFragment.setArguments( Bundle.EMPTY );
		player.setFragment(audioPlayerFragment, this);

		//if popup is already visible, refresh the fragment that was just set
		if( popupDisplayHelper.isPopupVisible( R.id.popup_audio_player ) ) {
			audioPlayerFragment.refreshOnAttach();
		}
	}

        //Streaming Popup
    private void showStreamingPopup() {
        streamingPopupView.setVisibility( View.VISIBLE );
    }

    /**
     * A ViewStub can be inflated only once, so this runs only from onCreate.
     */
    private void setupStreamingPopup() {
        streamingPopupStub = (ViewStub)this.findViewById( R.id.streaming_popup_zone);
        streamingPopupStub.setLayoutResource( R.layout.streaming_popup);
        streamingPopupView = streamingPopupStub.inflate();

        ImageView logo = (ImageView) this.findViewById(R.id.streaming_popup_logo);
        logo.setImageDrawable(AudioUtils.getStreamingServiceImage(getApplicationContext(), GOAudioConstants.AudioType.AudioTypeQobuz));

        // Without a sponsor link (text 503003) the logo and the button are left inert.
        if(TextUtils.isEmpty(GOTextManager.from( this ).getString(503003))) {
            logo.setClickable( false );
        } else {
            logo.setOnClickListener( streamingLinkListener );
        }

        TextView streamingText = (TextView)findViewById(R.id.streaming_popup_text);
        streamingText.setVisibility( View.VISIBLE);
        // Texts 503001 and 503002 supply the popup message and the button label.
        streamingText.setText(GOTextManager.from( this ).getString(503001));

        Button streamingButton = (Button)findViewById( R.id.streaming_popup_button);
        streamingButton.setText(GOTextManager.from( this ).getString(503002));
        if(TextUtils.isEmpty(GOTextManager.from( this ).getString(503003))) {
            streamingButton.setClickable( false );
        } else {
            streamingButton.setOnClickListener( streamingLinkListener );
        }
        Button closeButton = (Button)findViewById(R.id.streaming_popup_close_button);
        closeButton.setText("X");
        closeButton.setOnClickListener( streamingCloseListener );

        // The popup starts hidden and appears only when streamingReceiver gets its broadcast.
        streamingPopupView.setVisibility( View.INVISIBLE );
    }

	public void onFavoriteToggledOn(){
		// The star animates only on the main thread, with a right menu present and both drawers
		// closed.
		if(hasRightMenu && Looper.getMainLooper().getThread() == Thread.currentThread() && !drawerLayout.isDrawerOpen(leftDrawer) && !drawerLayout.isDrawerOpen(rightDrawer)){
			this.favoriteStarButton.bringToFront();
			this.favoriteStarButton.setVisibility(View.VISIBLE);
			final Animation animation = AnimationUtils.loadAnimation(this, R.anim.menu_favorite_star);
			animation.setAnimationListener(new SimpleAnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					favoriteStarButton.setVisibility(View.GONE);
				}
			});
			this.favoriteStarButton.startAnimation(animation);

			SharedPreferences preferences = getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE);
			// The right-menu hint runs once per install. It needs alerts either disabled or
			// enabled with a positive lead time, and the preference flag still unset.
			if(((GOAlertManager.from(this).areAlertsEnabled() && GOAlertManager.from(this).getAlertTimeBefore() > 0) || !GOAlertManager.from(this).areAlertsEnabled()) && !preferences.getBoolean(GOUtils.getFirstFavoriteAnimationPerformed(), false)){
				// commit writes synchronously, so the flag is stored before the delayed reveal
				// runs.
				preferences.edit().putBoolean(GOUtils.getFirstFavoriteAnimationPerformed(), true).commit();
				onFirstFavoriteAdded();
			}
		}
	}

	public void onFirstFavoriteAdded() {
		// Posted after 1564 ms; it does nothing if no right menu fragment was created.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(rightMenuFragment != null){
					showRightMenu();
					// Selects segment 0 of the right menu before announcing the first favorite.
					rightMenuFragment.setActiveFragment(0);
					rightMenuFragment.onFirstComplexFavoriteAdded();
				}
			}
		}, 1564);
	}

	private GOFragment getCurrentFragment() {
		// Reads only the native fragment manager; a support fragment in the same container is
		// found by getTopSupportFragment instead.
		return (GOFragment) getFragmentManager().findFragmentById(R.id.fragment);
	}

	public android.support.v4.app.Fragment getTopSupportFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	/**
	 * Opens a feature as the new root: it deactivates the current fragment, empties the back stack
	 * and shows the feature in the native or support container.
	 */
	private void showFeatureFragment(final FeatureHelper.FragmentIntent intent) {
		try {
			if(intent!=null){
				if (getCurrentFragment()!=null){
					getCurrentFragment().onFragmentInactive();
				}
				// Stays true until the next back-stack change, that of the pops below, which it
				// skips.
				ignoreBackStackChange = true;
				// popBackStack is asynchronous, so this loop queues one pop per existing entry.
				// All of them run before the replacement transaction that is committed after them.
				int count = getFragmentManager().getBackStackEntryCount();
				while (count > 0) {
					getFragmentManager().popBackStack();
					count--;
				}

				// True only when the intent's class is exactly FragmentIntent. Subclasses, such as
				// SupportFragmentIntent, take the support path.
				if (intent.getClass().isAssignableFrom(FeatureHelper.FragmentIntent.class)) {
					showNativeFragmentIntent(intent);
				} else {
					showSupportFeatureFragment((FeatureHelper.SupportFragmentIntent) intent);
				}
			}
		} catch (Exception e) {
			Log.e(logTag, "Error loading feature fragment", e);
		}
	}

	private void showSupportFeatureFragment(FeatureHelper.SupportFragmentIntent intent) throws Exception {
		Bundle args = intent.args;
		final android.support.v4.app.FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		final Class<? extends android.support.v4.app.Fragment> clzz = intent.getSupportFragmentClass();
		final android.support.v4.app.Fragment fragment = clzz.getConstructor().newInstance();
		fragment.setHasOptionsMenu(true);
		fragment.setArguments(args);
		// A support fragment is not a GOFragment, so nothing is tracked while it is shown.
		currentFragmentRef = null;
		trans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		trans.replace(R.id.fragment, fragment, clzz.getSimpleName());
		trans.commit();
		// Removes any native fragment from the shared container so that only the support fragment
		// remains.
		if(getCurrentFragment()!=null) {
			getFragmentManager().beginTransaction().remove(getCurrentFragment()).commit();
		}
	}

	private void showNativeFragmentIntent(FeatureHelper.FragmentIntent intent) throws Exception {
		Bundle args = intent.args;
		final FragmentTransaction trans = getFragmentManager().beginTransaction();
		final Class<? extends GOFragment> clzz = intent.getFragmentClass();
		final GOFragment fragment = clzz.getConstructor().newInstance();
		fragment.setHasOptionsMenu(true);
		fragment.setArguments(args);
		// Tracked so that drawer and back-stack callbacks can activate and deactivate it.
		currentFragmentRef = new WeakReference<GOFragment>(fragment);
		trans.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set);
		trans.replace(R.id.fragment, fragment, clzz.getSimpleName());
		trans.commit();
		// Mirrors the support path: any support fragment left in the container is removed.
		if(getTopSupportFragment()!=null){
			getSupportFragmentManager().beginTransaction().remove(getTopSupportFragment()).commit();
		}
	}

	private boolean isSameFragmentShowing(FeatureHelper.FragmentIntent intent) {
		Fragment fragment = getCurrentFragment();
		// A native feature counts as already shown only when both its class and its arguments
		// match.
		return fragment != null && fragment.getClass().equals(intent.clzz) && GCBundleUtils.areBundlesEqual(intent.args, fragment.getArguments());
	}

	private boolean isSupportFragmentShowing(FeatureHelper.SupportFragmentIntent intent) {
		android.support.v4.app.Fragment fragment = getTopSupportFragment();
		// A support feature counts as shown on class alone; arguments are not compared.
		return fragment != null && fragment.getClass().equals(intent.clzz);
	}

	private void refreshFragmentsAfterOta() {
		// Walks the back stack from newest to oldest and uses each entry's name as a tag.
		// pushFragment gives both the entry and the fragment tag the class name, so the lookup
		// finds them.
		for(int i= getFragmentManager().getBackStackEntryCount()-1; i>=0; i--){
			String fragmentTag = getFragmentManager().getBackStackEntryAt(i).getName();
			Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTag);
			if(fragment instanceof GOFragment){
				(( GOFragment) fragment).refreshAtferOTA();
			}
		}
		// The tracked fragment is refreshed as well, so the current one is refreshed even when it
		// is not on the back stack, as after replaceFragment.
		if(currentFragmentRef != null){
			GOFragment currentFragment = currentFragmentRef.get();
			if(currentFragment != null){
				currentFragment.refreshAtferOTA();
			}
		}
	}

	@Override
	public boolean onFastBackgroundDrawingRequested() {
		return false;
	}

	@Override
	public String getMetricsViewName() {
		return "NO_ANALYTICS";
	}

	/**
	 * Swaps the content fragment without adding a back-stack entry and returns it, or null if it
	 * could not be built.
	 */
	@Override
	public Fragment replaceFragment(Class<? extends GOFragment> clazz,
			Bundle args) {
		GOFragment fragment = null;
		try {
			// Get the current fragment and fire a inactive event
			GOFragment currentFragment = getCurrentFragment();
			if (currentFragment != null) {
				currentFragment.onFragmentInactive();
			}

			// Create the new fragment and fire an active event
			fragment = clazz.getConstructor().newInstance();
			// Unlike feature fragments, these fragments do not contribute to the options menu.
			fragment.setHasOptionsMenu(false);
			fragment.setArguments(args);
			// Activated before it is committed, and the outgoing fragment has already been
			// deactivated.
			fragment.onFragmentActive();

			// Replace
			final FragmentTransaction trans = getFragmentManager().beginTransaction();

			Boolean animate = true;
			// A true ARGS_NO_TRANSITION_ANIMATION value in args skips the fade; with null args the
			// fade is used.
			if (args != null) {
				animate = !args.getBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false);
			}

			if (animate) {
				trans.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set);
			}

			currentFragmentRef = new WeakReference<GOFragment>(fragment);
			// Tagged with the full class name, whereas feature fragments use the simple name.
			trans.replace(R.id.fragment, fragment, clazz.getName());
			trans.commitAllowingStateLoss();
		} catch (Exception e) {
			Log.e(logTag, "Error replacing fragment", e);
			// Any exception, including a missing no-argument constructor, yields null.
			fragment = null;
		}
		return fragment;
	}

	@Override
	public View getSplashscreenView() {
		return splashscreenView;
	}

	@Override
	public View getInterstitialAdView() {
		return interstitialAdView;
	}

	@Override
	public View inflateSplashscreenView() {
		// Added to the decor view above everything else, padded by the status bar height so that
		// its content starts below the status bar.
		splashscreenView = getLayoutInflater().inflate(R.layout.go_splashscreen, getDecorViewGroup(), false);
		splashscreenView.setPadding(0, GCDecorViewHack.getStatusBarHeight(this), 0, 0);
		getDecorViewGroup().addView(splashscreenView);
		return splashscreenView;
	}

	@Override
	public View inflateInterstitialAdView(){
		// Same layering and padding as the splash screen.
		interstitialAdView = getLayoutInflater().inflate(R.layout.interstitial_ad, getDecorViewGroup(), false);
		interstitialAdView.setPadding(0, GCDecorViewHack.getStatusBarHeight(this), 0, 0);
		getDecorViewGroup().addView(interstitialAdView);
		return interstitialAdView;
	}

	@Override
	public void onAllStateProcessed() {
		// The configuration can ask for the left menu to start open; otherwise the tracked content
		// fragment is activated.
		if (GOConfigManager.from(this).getBoolean("left_menu_open")) {
			drawerLayout.openDrawer(Gravity.START);
			leftMenuFragment.activateFragmentIfInactive();
		} else {
			if (currentFragmentRef != null) {
				GOFragment fragment = currentFragmentRef.get();
				if (fragment != null) {
					fragment.onFragmentActive();
				}
			}
		}

		//check permissions
		GOBeaconManager.from(this).checkPermissionToStartMonitoring(this);
		//check colocator
		GOColocatorManager.from(getApplication()).startStopIfNeeded(this);

		// Runs after the beacon and colocator checks; it reports nothing until onboarding is
		// finished.
		sendPermissionMetrics();
	}

	@Override
	public MenuBar getMenuBar() {
		return menuBar;
	}

	@Override
	public void resetMenuBar() {
		// Hides, rather than removes, the centre view a fragment may have set.
		if (menuBar.getCenterView() != null) {
			menuBar.getCenterView().setVisibility(View.INVISIBLE);
		}

        // Reference comparison: a button is put back only when a fragment has replaced it.
        if ( menuBar.getCustomRightButton() != audioPlayerButton ) {
			menuBar.setCustomRightButton(audioPlayerButton);
		}
		if ( menuBar.getCustomLeftButton() != whatsOnButton ) {
			menuBar.setCustomLeftButton(whatsOnButton);
		}
	}

	@Override
	public void onBackStackChanged() {
		// Set during pushFragment and showFeatureFragment, where the caller activates the fragment
		// itself. It skips that one change only, so a later pop reactivates the revealed fragment.
		if(!ignoreBackStackChange){
			final GOFragment fragment = getCurrentFragment();
			if (fragment != null) {
				// The fragment revealed by a pop becomes the tracked fragment before it is
				// activated.
				currentFragmentRef = new WeakReference<GOFragment>(fragment);
				fragment.onFragmentActive();
			}
		}
		ignoreBackStackChange = false;
		// Runs on every change, including skipped ones, so the icon always matches the stack
		// depth.
		updateLeftMenuButton();
	}

	@Override
	public void onLeftMenuWidthComputed(int itemWidth) {
		// A narrow menu shrinks the drawer to its width. For example, with a 400 px threshold, a
		// 300 px width sets the drawer to 300, while 450 leaves the layout width unchanged.
		if(itemWidth < getResources().getDimensionPixelSize(R.dimen.left_menu_full_width_threshold)){
			ViewGroup.LayoutParams layoutParams = leftDrawer.getLayoutParams();
			layoutParams.width = itemWidth;
			leftDrawer.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onLeftMenuFeatureSelected(String feature) {
		try {
			FeatureHelper.FragmentIntent fragmentIntent 
					= FeatureHelper.getFragmentIntentForFeature(getApplicationContext(), feature);
			if (fragmentIntent == null) {
				Intent intent 
						= FeatureHelper.getIntentForFeature(this, feature);
				if (intent == null) {
					Log.e(logTag, "Unknown feature: " + feature);
				} else {
					// An intent carrying a request code is started for a result so that
					// onActivityResult can handle it.
					if (intent.hasExtra(FeatureHelper.EXTRA_REQUEST_CODE)) {
                        int requestCode = intent.getIntExtra(FeatureHelper.EXTRA_REQUEST_CODE, 0);
                        startActivityForResult(intent, requestCode);
					} else {
                        startActivity(intent);
                    }
				}
			} else {
				if (fragmentIntent.args == null) {
					fragmentIntent.args = new Bundle();
				}
				// Written into the intent's own bundle, so it becomes part of the arguments
				// compared by isSameFragmentShowing.
				fragmentIntent.args.putBoolean(EXTRA_OPEN_FROM_LEFTMENU, true);

				FeatureHelper.SupportFragmentIntent supportFrag = null;

				if (fragmentIntent instanceof FeatureHelper.SupportFragmentIntent) {
					supportFrag = (FeatureHelper.SupportFragmentIntent)fragmentIntent;
				}

				// If the chosen feature is already shown, the drawer only closes. Otherwise the
				// feature replaces the content, and the drawer and every popup are closed.
				if (fragmentIntent.getFragmentClass() != null && isSameFragmentShowing(fragmentIntent) && supportFrag == null) {
					drawerLayout.closeDrawer(Gravity.START);
				} else if (supportFrag != null && isSupportFragmentShowing(supportFrag) && fragmentIntent.getFragmentClass() == null){
					drawerLayout.closeDrawer(Gravity.START);
				}else {
					showFeatureFragment(fragmentIntent);
					drawerLayout.closeDrawer(Gravity.START);
					popupDisplayHelper.hideVisiblePopup();

					//always hide top right popup on any click
					streamingPopupView.setVisibility( View.INVISIBLE );
				}
			}
		} catch (Exception e) {
			Log.e(logTag, "Error loading feature fragment", e);
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Each drawer fragment is told it is open, and the content fragment becomes inactive while
		// either drawer covers it.
		if(drawerView == leftDrawer){
			leftMenuFragment.onOpen();
		} else if(drawerView == rightDrawer){
			rightMenuFragment.onOpen();
		}
		// Checks the tracked reference but deactivates whatever native fragment is in the
		// container.
		if(currentFragmentRef!=null){
			GCFragment currentFragment = getCurrentFragment();
			if(currentFragment != null){
				currentFragment.onFragmentInactive();
			}
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		if(drawerView == leftDrawer){
			leftMenuFragment.onClosed();
		} else if(drawerView == rightDrawer){
			rightMenuFragment.onClosed();
		}
		// Reactivates only the tracked fragment, so nothing is activated while a support fragment
		// is shown.
		if(currentFragmentRef != null){
			GOFragment currentFragment = currentFragmentRef.get();
			if(currentFragment != null){
				currentFragment.onFragmentActive();
			}
		}
	}

	public void setRightMenuActiveSegment(int segment){
		if(rightMenuFragment!=null){
			rightMenuFragment.setActiveFragment(segment);
		}
	}

	/**
	 * Stacks a new fragment over oldFragment with a back-stack entry, so the left button turns
	 * into an arrow and a pop reveals oldFragment again.
	 */
	public void pushFragment(final GOFragment oldFragment, final Class<? extends GOFragment> clazz, final Bundle args) {
		try {
			final GOFragment fragment = clazz.getConstructor().newInstance();
			fragment.setHasOptionsMenu(false);
			fragment.setArguments(args);
			fragment.onFragmentActive();

			final FragmentTransaction trans = getFragmentManager().beginTransaction();

			// The new fragment is activated by hand above, so the back-stack change this commit
			// causes is skipped.
			ignoreBackStackChange = true;

			// Named with the class name, which is also the fragment tag, so
			// refreshFragmentsAfterOta can find the fragment from its entry.
			trans.addToBackStack(clazz.getName());

			Boolean animate = true;
			if (args != null) {
				animate = !args.getBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", false);
			}

			if (animate) {
				// The last two animations play when this entry is popped.
				trans.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set, R.animator.fade_in_set, R.animator.fade_out_set);
			}

			currentFragmentRef = new WeakReference<GOFragment>(fragment);
			// add, unlike replace, keeps oldFragment in the container underneath.
			trans.add(R.id.fragment, fragment, clazz.getName());
			trans.commitAllowingStateLoss();
			// The old fragment is deactivated only after the new one is committed.
			oldFragment.onFragmentInactive();
		} catch (Exception e) {
			Log.e(logTag, "Error pushing fragment", e);
		}
	}

	public void showLeftMenu() {
		drawerLayout.openDrawer(Gravity.START);
	}

	public void onboardingFinishedProcess() {
		SharedPreferences sp = getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE);
		// apply writes asynchronously, but the in-memory value is updated at once, so onResume
		// already reads it as finished.
		sp.edit().putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).apply();
        this.homeState.processNextState();
	}

	@Override
	public void onBoardingIsFinished() {
		SharedPreferences sp = getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE);
		sp.edit().putBoolean(GOUtils.getOnBoardingIsFinishedKey(), true).apply();
		this.homeState.processNextState();
	}

	@Override
	public void proceedToNextStep() {
		// Delegates to the statically held onboarding view.
		OnboardingFragmentDisplayer.getOnboardingView().proceedToNextStep();
	}

	@Override
	public Context getOnboardingContext() {
		// The application context is returned rather than the activity.
		return getApplicationContext();
	}

	@Override
	public AppCompatActivity getOnboardingActivity() {
		return MainMobileActivity.this;
	}

	public void showRightMenu() {
		drawerLayout.openDrawer(Gravity.END);
	}

    private void initCrashlytics() {

		// Crash reporting is set up only when the application is a GoeventApplication; other
		// Application types are ignored.
		Application application = getApplication();
		if (application instanceof GoeventApplication) {
			((GoeventApplication) application).setupCrashlytics();
		}
	}

    @Override
	public void onMapUpdated() {
		// A map update sets crash reporting up again.
		initCrashlytics();
	}

	/**
	 * Reports each permission state to metrics when it is first recorded or has changed since last
	 * reported, and stores what was sent. Nothing is sent before onboarding has finished.
	 */
	private void sendPermissionMetrics() {
        SharedPreferences preferences = getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE);
        Boolean isOnboardingDone = preferences.getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);

        boolean locationGranted = PermissionHelper.with(this).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean notificationGranted = GOGCMRegistrationService.isRegistered(this, GOLocaleManager.from(this).getLanguage());
        boolean cameraGranted = PermissionHelper.with(this).isPermissionGranted(Manifest.permission.CAMERA);
        boolean locationMetrics = getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).getBoolean(GOUtils.getLocationPermissionKey(), false);
        boolean notificationMetrics = getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).getBoolean(GOUtils.getNotificationPermissionKey(), false);
        boolean cameraMetrics = getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).getBoolean(GOUtils.getCameraPermissionKey(), false);
        boolean bluetoothMetrics = getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).getBoolean(GOUtils.getBluetoothActivatedKey(), false);

        boolean firstLocationPermission = getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).getBoolean(GOUtils.getLocationIsSetKey(), false);
        boolean firstNotifcationPermission = getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).getBoolean(GOUtils.getNotifcationIsSetKey(), false);
        boolean firstCameraPermission = getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).getBoolean(GOUtils.getCameraIsSetKey(), false);
        boolean firstBluetoothPermission = getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).getBoolean(GOUtils.getBluetoothIsSetKey(), false);

        if (isOnboardingDone) {
            // Location reports "always" or "denied" when it has never been recorded or the grant
            // differs from the stored value. For example, stored true and now revoked sends
            // "denied" and stores false.
            if ((locationGranted != locationMetrics && firstLocationPermission) || !firstLocationPermission) {
                getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).edit().putBoolean(GOUtils.getLocationIsSetKey(), true).apply();
                getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).edit().putBoolean(GOUtils.getLocationPermissionKey(), locationGranted).apply();
                String locationSetting = locationGranted ? "always" : "denied";
                GOMetricsManager.from(this).sendEvent("permissions", "set_location", locationSetting, null);
            }
            // Notifications count as granted when push registration exists for the current
            // language, with the same first-time-or-changed rule as location.
            if ((notificationGranted != notificationMetrics && firstNotifcationPermission)|| !firstNotifcationPermission) {
                getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).edit().putBoolean(GOUtils.getNotifcationIsSetKey(), true).apply();
                getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).edit().putBoolean(GOUtils.getNotificationPermissionKey(), notificationGranted).apply();
                String notificationSetting = notificationGranted ? "on" : "off";
                GOMetricsManager.from(this).sendEvent("permissions", "set_notification", notificationSetting, null);
            }
            // Camera reports only when its is-set flag is already true and the grant differs; this
            // branch writes the stored value but not the flag.
            if (cameraGranted != cameraMetrics && firstCameraPermission) {
                getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).edit().putBoolean(GOUtils.getCameraPermissionKey(), cameraGranted).apply();
                String cameraSetting = cameraGranted ? "on" : "off";
                GOMetricsManager.from(this).sendEvent("permissions", "set_camera", cameraSetting, null);
            }
            // Bluetooth reports when the adapter state differs from the stored one or was never
            // recorded, and reads the state again for each write.
            if (( isBluetoothEnable() != bluetoothMetrics) || !firstBluetoothPermission) {
                getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).edit().putBoolean(GOUtils.getBluetoothIsSetKey(), true).apply();
                getSharedPreferences(GOUtils.SHARED_PREFS, MODE_PRIVATE).edit().putBoolean(GOUtils.getBluetoothActivatedKey(), isBluetoothEnable()).apply();
                String bluetoothSetting = isBluetoothEnable() ? "on" : "off";
                GOMetricsManager.from(this).sendEvent("permissions", "set_bluetooth", bluetoothSetting, null);
            }
        }

	}

	public boolean isBluetoothEnable() {
		// getDefaultAdapter returns null on devices without Bluetooth, which counts as disabled.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return !(mBluetoothAdapter == null) && mBluetoothAdapter.isEnabled();
	}
}
