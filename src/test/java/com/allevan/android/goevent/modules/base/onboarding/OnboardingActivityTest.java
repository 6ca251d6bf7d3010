/*
 * Drives the onboarding flow end to end by letting the home screen start it, then building the
 * onboarding activity from the intent that the home screen started for a result. The helpers share
 * state through the fields: start() fills home, started and controller, and step() and click()
 * read the current step fragment from the onboarding_steps container, so start() must run first in
 * every test. Each action is followed by idling the main looper so that posted fragment changes
 * and delayed work run before the assertions. The tests cover the step order, the view's teardown,
 * texts and colours, the location permission paths, the sharing, wristband and password steps.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.custom.OnboardingFragmentDisplayer;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.onboarding.steps.FacebookOnboardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.steps.KandoOnboardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.steps.LocationOnBoardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.steps.OnBoardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.steps.WristbandOnboardingStepFragment;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import standin.StandinTestRunner;

/**
 * The onboarding, started as the home screen starts it on the first start: one test a job.
 */
@RunWith(StandinTestRunner.class)
public class OnboardingActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Visible strings are compared with texts looked up by id in the app's data, so the tests
	 * follow whatever the data holds rather than fixed strings.
	 */
	private final GOTextManager texts = GOTextManager.from(app);
	/**
	 * Kept so that a test can hand the onboarding's result back to the home screen that started
	 * it.
	 */
	private ActivityController<MainMobileActivity> home;
	private ShadowActivity.IntentForResult started;
	/**
	 * Kept so that a test can drive the onboarding's lifecycle, such as destroying it or coming
	 * back to it.
	 */
	private ActivityController<OnboardingActivity> controller;

	private static void idle() {
		// Moves the main looper's clock on by two seconds and runs every task due in that time,
		// delayed ones included, such as the home screen's splash step before it starts the
		// onboarding.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	/** Launches the home screen, which starts the onboarding after its splash screen. */
	private OnboardingActivity start() {
		home = Robolectric.buildActivity(MainMobileActivity.class).setup();
		idle();
		// Takes the intent off the shadow's queue, so a second start() in one test builds a new
		// home screen and reads that one's intent instead.
		started = shadowOf(home.get()).getNextStartedActivityForResult();
		// The same intent and request code are reused when the result is handed back, so the
		// request code must match the one the home screen started with.
		assertEquals(8002, started.requestCode);
		// Robolectric does not launch the started activity itself, so the onboarding is built from
		// the recorded intent to keep its extras.
		controller = Robolectric.buildActivity(OnboardingActivity.class, started.intent).setup();
		idle();
		return controller.get();
	}

	private static OnBoardingStepFragment step(OnboardingActivity onboarding) {
		// Gives null when the container holds no fragment, and throws ClassCastException when it
		// holds a fragment that is not a step.
		return (OnBoardingStepFragment) onboarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_steps);
	}

	private static void click(OnboardingActivity onboarding, int id) {
		// Only works once the step's view is attached; the idle afterwards lets the next step's
		// fragment be committed before anyone reads it.
		step(onboarding).getView().findViewById(id).performClick();
		idle();
	}

	@Test
	public void stepsFollowOneAnotherAndTheirEndShowsTheHomeContent() {
		OnboardingActivity onboarding = start();
		assertTrue(step(onboarding) instanceof LocationOnBoardingStepFragment);
		click(onboarding, R.id.onboarding_skip_button);
		// No sharing feature in this build's data: the sharing step is passed over
		assertTrue(step(onboarding) instanceof WristbandOnboardingStepFragment);
		click(onboarding, R.id.onboarding_skip_button);
		assertTrue(step(onboarding) instanceof KandoOnboardingStepFragment);
		assertFalse(onboarding.isFinishing());
		// The last step's skip ends the onboarding: the activity finishes with RESULT_OK and the
		// finished flag is stored.
		click(onboarding, R.id.onboarding_skip_button);

		assertTrue(onboarding.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(onboarding).getResultCode());
		// The flag is read with false as its default, so true can only come from the onboarding
		// writing it.
		assertTrue(app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false));
		// The home screen's last startup step sends the permission metrics
		assertFalse(ShadowLog.getLogs().stream().anyMatch(item -> "event permissions/set_location/denied".equals(item.msg)));
		shadowOf(home.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
		// The pause and resume run the home screen's resume path, where its startup step logs the
		// metric for the skipped location step.
		home.pause().resume();
		assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> "event permissions/set_location/denied".equals(item.msg)));

		// In the home screen, proceeding goes on to the next step too
		home.get().onLeftMenuFeatureSelected("onboarding");
		idle();
		View steps = home.get().findViewById(R.id.onboarding_steps);
		assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.onboarding_steps) instanceof LocationOnBoardingStepFragment);
		steps.findViewById(R.id.onboarding_skip_button).performClick();
		idle();
		assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.onboarding_steps) instanceof WristbandOnboardingStepFragment);
	}

	@Test
	public void theStepsViewGoesWithItsActivity() {
		start();
		// The displayer keeps the steps view in static state, which must be cleared when the
		// activity is destroyed, as the next assertion checks.
		assertNotNull(OnboardingFragmentDisplayer.getOnboardingView());
		controller.pause().stop().destroy();
		assertNull(OnboardingFragmentDisplayer.getOnboardingView());
	}

	@Test
	public void stepPageShowsItsTextsImageAndButtonsInTheDesignColours() {
		OnboardingActivity onboarding = start();
		OnBoardingStepFragment step = step(onboarding);
		GOColorManager colors = GOColorManager.from(app);
		assertEquals(texts.getString(106931), step.getTitleTextView().getText().toString());
		assertEquals(colors.getColor("onboarding_main_color"), step.getTitleTextView().getCurrentTextColor());
		assertEquals(texts.getString(106934), step.getBodyTextView().getText().toString());
		assertEquals(texts.getString(106937), step.getActionButton().getText().toString());
		assertEquals(colors.getColor("onboarding_alt_color"), step.getActionButton().getCurrentTextColor());
		// Index 0 of getCompoundDrawables is the start-side drawable, so the button must carry an
		// image on its left.
		assertNotNull(step.getActionButton().getCompoundDrawables()[0]);
		TextView skip = (TextView) step.getView().findViewById(R.id.onboarding_skip_button);
		assertEquals(texts.getString(106940), skip.getText().toString());
		assertEquals(View.VISIBLE, skip.getVisibility());
	}

	@Test
	public void locationStepAsksForThePermissionAndProceedsOnceGranted() {
		OnboardingActivity onboarding = start();
		click(onboarding, R.id.onboarding_cta_button);
		// The call-to-action asks the system for the permission and leaves the step in place until
		// the answer comes back.
		ShadowActivity.PermissionsRequest request = shadowOf(onboarding).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		assertTrue(step(onboarding) instanceof LocationOnBoardingStepFragment);

		// The permission is granted on the application before the callback runs, so any permission
		// check made inside the callback sees it as granted.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		onboarding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		idle();
		assertTrue(step(onboarding) instanceof WristbandOnboardingStepFragment);

		// Granted already: the next start passes the step over
		assertTrue(step(start()) instanceof WristbandOnboardingStepFragment);
	}

	@Test
	public void locationStepRefusedForGoodOpensTheAppSettingsAndProceedsOnReturn() {
		// commit() writes synchronously, so the flag is stored before the onboarding reads it at
		// start.
		app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).edit().putBoolean(GOUtils.getLocationNeverAskAgain(), true).commit();
		OnboardingActivity onboarding = start();
		// With the flag set, the step shows text 106932 instead of the 106931 that a first start
		// shows.
		assertEquals(texts.getString(106932), step(onboarding).getTitleTextView().getText().toString());
		click(onboarding, R.id.onboarding_cta_button);
		ShadowActivity.PermissionsRequest request = shadowOf(onboarding).getLastRequestedPermission();
		// A denial while the flag is set sends the user to the system's page for this app, built
		// from the package name, and the step stays until the user comes back.
		onboarding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		Intent settings = shadowOf(onboarding).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		assertTrue(step(onboarding) instanceof LocationOnBoardingStepFragment);

		// Coming back runs onRestart, onStart and onResume, and that return is what moves the
		// onboarding on.
		controller.pause().stop().restart().start().resume();
		idle();
		assertTrue(step(onboarding) instanceof WristbandOnboardingStepFragment);
	}

	@Test
	public void locationStepRefusedForGoodAtTheExplanationIsRecordedForTheNextStart() {
		// When the system says an explanation is due, the step starts on its explanation texts.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		OnboardingActivity onboarding = start();
		assertEquals(texts.getString(106932), step(onboarding).getTitleTextView().getText().toString());
		click(onboarding, R.id.onboarding_cta_button);
		// The explanation path asks the system again, and the user ticks "don't ask again"
		ShadowActivity.PermissionsRequest request = shadowOf(onboarding).getLastRequestedPermission();
		// The rationale is switched off before the denial arrives: a denial after which no
		// rationale is due is how Android reports "don't ask again", so the code stores the flag
		// and moves on.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
		onboarding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		idle();
		assertTrue(step(onboarding) instanceof WristbandOnboardingStepFragment);
		assertTrue(app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).getBoolean(GOUtils.getLocationNeverAskAgain(), false));

		// The next start explains, and its refused request opens the app's details settings
		onboarding = start();
		assertEquals(texts.getString(106932), step(onboarding).getTitleTextView().getText().toString());
		// On the next start, the flag stored above changes the button to text 106938.
		assertEquals(texts.getString(106938), step(onboarding).getActionButton().getText().toString());
		click(onboarding, R.id.onboarding_cta_button);
		request = shadowOf(onboarding).getLastRequestedPermission();
		onboarding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(onboarding).getNextStartedActivity().getAction());
	}

	@Test
	public void sharingStepShowsItsChoicesAndProceedsWithoutSignIn() {
		// The web_deployed configuration row turns the sharing step on; flushManagers makes the
		// app's cached managers read the database again.
		GOSQLiteProvider.getInstance(app).getDatabase().execSQL("INSERT INTO AppConfiguration (config_key, value) VALUES ('web_deployed', '1')");
		((GoeventApplication) app).flushManagers();
		OnboardingActivity onboarding = start();
		// Skipping the location step now leads to the sharing step instead of passing it over.
		click(onboarding, R.id.onboarding_skip_button);
		OnBoardingStepFragment step = step(onboarding);
		assertTrue(step instanceof FacebookOnboardingStepFragment);
		assertEquals(texts.getString(106905), step.getTitleTextView().getText().toString());
		ViewGroup body = step.getBodyContainerLayout();
		assertEquals(texts.getString(106909), ((TextView) body.getChildAt(0)).getText().toString());
		assertEquals(texts.getString(106903), ((TextView) body.findViewById(R.id.check_text)).getText().toString());
		// The sharing step hides its skip button, so its call-to-action is the only way forward.
		assertEquals(View.GONE, step.getView().findViewById(R.id.onboarding_skip_button).getVisibility());
		assertEquals(texts.getString(106925), step.getActionButton().getText().toString());

		// Sharing asks for a sign-in, which the stand-in never gives: the step stays
		click(onboarding, R.id.onboarding_cta_button);
		assertTrue(step(onboarding) instanceof FacebookOnboardingStepFragment);
		((CheckBox) body.findViewById(R.id.check)).setChecked(false);
		click(onboarding, R.id.onboarding_cta_button);
		assertTrue(step(onboarding) instanceof WristbandOnboardingStepFragment);
	}

	@Test
	public void wristbandStepOpensTheLinkAndProceedsOnReturn() {
		OnboardingActivity onboarding = start();
		click(onboarding, R.id.onboarding_skip_button);
		assertEquals(texts.getString(106911), step(onboarding).getTitleTextView().getText().toString());
		// The call-to-action opens the link of text 106915 in an ACTION_VIEW activity and keeps
		// the step until the user returns.
		click(onboarding, R.id.onboarding_cta_button);
		Intent link = shadowOf(onboarding).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(texts.getString(106915), link.getDataString());
		assertTrue(step(onboarding) instanceof WristbandOnboardingStepFragment);

		// Returning to the onboarding, rather than the click itself, moves on to the next step.
		controller.pause().stop().restart().start().resume();
		idle();
		assertTrue(step(onboarding) instanceof KandoOnboardingStepFragment);
	}

	@Test
	public void vipPasswordStepRefusesAWrongOrEmptyPassword() {
		OnboardingActivity onboarding = start();
		click(onboarding, R.id.onboarding_skip_button);
		click(onboarding, R.id.onboarding_skip_button);
		KandoOnboardingStepFragment step = (KandoOnboardingStepFragment) step(onboarding);
		assertEquals(texts.getString(700002), step.getTitleTextView().getText().toString());
		// The button stays disabled while the password field is empty.
		assertFalse(step.getActionButton().isEnabled());
		EditText password = (EditText) step.getBodyContainerLayout().getChildAt(1);
		TextView error = (TextView) step.getBodyContainerLayout().getChildAt(2);
		assertEquals(texts.getString(700005), error.getText().toString());

		// No text 700001 in the data: even an empty field is refused
		step.getActionButton().performClick();
		assertEquals(View.VISIBLE, error.getVisibility());
		password.setText("wrong");
		// Any text in the field enables the button.
		assertTrue(step.getActionButton().isEnabled());
		step.getActionButton().performClick();
		idle();
		// A refused password empties the field, which disables the button again; the step stays
		// and the VIP flag is never stored.
		assertEquals("", password.getText().toString());
		assertFalse(step.getActionButton().isEnabled());
		assertTrue(step(onboarding) instanceof KandoOnboardingStepFragment);
		assertFalse(onboarding.isFinishing());
		assertFalse(app.getSharedPreferences(GOUtils.SHARED_PREFS, 0).getBoolean(GOUtils.getIsVipKando(), false));
	}
}
