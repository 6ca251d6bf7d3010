package com.allevan.android.goevent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import standin.ColocationServer;
import standin.ContentServer;
import standin.SntpServer;
import standin.StandinTestRunner;

/**
 * The program's start (README, "Start"): mvn -B test -Dtest=Launcher [-Dgoevent.feature=slug].
 * Starts the stand-in servers, boots the app and its launcher activity under Robolectric, runs
 * the startup steps and the activities they start for a result (printing what each shows first),
 * opens the named feature, and prints the visible texts of the content and the drawers with their
 * view ids.
 */
@RunWith(StandinTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		ColocationServer.startOnce();
		SntpServer.startOnce();
		ContentServer.startOnce(new File("stubs/servers/content"));
		Application app = RuntimeEnvironment.getApplication();
		// The services that the app's start asked for (the update, then the map downloads that it asks for); here they
		// end before the launcher activity starts
		runStartedServices(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		Activity home = controller.get();
		idle(5000);
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(home).getNextStartedActivityForResult()) != null) {
			Activity activity = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
					.asSubclass(Activity.class), started.intent).setup().get();
			idle(5000);
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.findViewById(android.R.id.content));
			shadowOf(home).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			controller.pause().resume();
			idle(5000);
		}
		String feature = System.getProperty("goevent.feature");
		if (feature != null) {
			((MainMobileActivity) home).onLeftMenuFeatureSelected(feature);
			idle(5000);
		}
		runStartedServices(app);
		for (String part : new String[] { "toolbar", "fragment", "popup_frame", "left_drawer", "right_drawer" }) {
			System.out.println("== " + part);
			View view = home.findViewById(home.getResources().getIdentifier(part, "id", home.getPackageName()));
			// A closed drawer is hidden: its texts are printed all the same
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Runs the intent services that the app started, each with its intent, as their worker does. */
	private static void runStartedServices(Application app) throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(type)) {
				ServiceController<? extends Service> service = Robolectric.buildService(type.asSubclass(Service.class), intent).create();
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service.get(), intent);
				service.destroy();
				// What the app then loads on its worker threads
				for (int i = 0; i < 50; i++) {
					idle(100);
					Thread.sleep(20);
				}
			}
		}
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void print(View view) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		if (text != null && text.length() > 0) {
			String id = view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "-";
			System.out.println(id + "\t" + text);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
