package com.allevan.android.goevent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the home screen for the job tests, walks a view tree, and waits for what loads off the main looper. */
public final class TestViews {

	private TestViews() {
	}

	/** The home screen as the launcher starts it, its onboarding done on a first start. */
	public static MainMobileActivity startHome() {
		MainMobileActivity home = Robolectric.buildActivity(MainMobileActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		ShadowActivity.IntentForResult onboarding = shadowOf(home).getNextStartedActivityForResult();
		if (onboarding != null) {
			Robolectric.buildActivity(OnboardingActivity.class, onboarding.intent).setup();
			shadowOf(home).receiveResult(onboarding.intent, Activity.RESULT_OK, null);
		}
		return home;
	}

	/** The first view of the class, and with the text when one is given. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
			return (T) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts of the visible text views, each followed by "|". */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	/** Runs the main looper until the condition holds: loaders and the dates loader work off it. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(condition.call());
	}
}
