package standin.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.AndroidLoginScreen;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.Splash;
import com.ixbenex.cloudphone.activity.WelcomeActivity;
import com.ixbenex.cloudphone.util.Constants;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Runs the app under Robolectric, its host, against the stand-in server: starts the server, points the app's two fixed
 * addresses at it, launches the launcher activity and follows every activity the app starts, as the system would.
 * The main looper is paused: {@link #waitFor} idles it while real threads (Volley, the app's queues) do their work.
 */
public final class AppHarness {
	private static StandInServer server;
	private static final List<Activity> screens = new ArrayList<Activity>();
	/** Prints each screen reached, with its visible texts (the start command turns it on). */
	public static boolean print;

	private AppHarness() {
	}

	/** The stand-in server, started once for the JVM; the app's fixed addresses point at it. */
	public static StandInServer server() {
		try {
			if (server == null) {
				server = StandInServer.start();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Constants.CLOUD_LOGIN_SERVER_URL = server.cloudLoginUrl();
		return server;
	}

	/** Launches the launcher activity, as a tap on the app's icon does. */
	public static Splash start() {
		server();
		screens.clear();
		return (Splash) show(Robolectric.buildActivity(Splash.class).setup().get());
	}

	/** Opens an activity of the app directly, as another app's intent would. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		server();
		return type.cast(show(Robolectric.buildActivity(type, intent).setup().get()));
	}

	/** First run: the launcher, the welcome screen, the login screen, then a login; returns Home after the first sync. */
	public static HomeActivity login(String phone, String password) {
		start();
		waitFor(WelcomeActivity.class, 10000).findViewById(R.id.welcome_start).performClick();
		AndroidLoginScreen login = waitFor(AndroidLoginScreen.class, 10000);
		((TextView) login.findViewById(R.id.telephoneEditext)).setText(phone);
		((TextView) login.findViewById(R.id.pwdEditext)).setText(password);
		login.findViewById(R.id.okBtn).performClick();
		return waitFor(HomeActivity.class, 60000);
	}

	/**
	 * Idles the main looper and follows the activities the app starts until the newest screen is of the given type;
	 * fails after the given real time.
	 */
	public static <T extends Activity> T waitFor(Class<T> type, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			Activity current = current();
			if (type.isInstance(current)) {
				return type.cast(current);
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited for " + type.getSimpleName() + ", on " + describe(current));
			}
			pause(20);
		}
	}

	/** Idles the main looper and follows started activities for the given real time. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
			pause(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs what the main looper holds, delayed posts included, and starts the activities that were asked for. */
	public static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() == null) {
				continue; // another app's screen (dialler, browser, share): the system would show it
			}
			try {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				show(Robolectric.buildActivity(type, intent).setup().get());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The newest screen that is not finishing. */
	public static Activity current() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).isFinishing() && !screens.get(i).isDestroyed()) {
				return screens.get(i);
			}
		}
		return null;
	}

	/** The activity's name and the texts its visible views show. */
	public static String describe(Activity activity) {
		if (activity == null) {
			return "no screen";
		}
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		return activity.getClass().getSimpleName() + ":" + texts;
	}

	private static Activity show(Activity activity) {
		screens.add(activity);
		if (print) {
			System.out.println("screen " + describe(activity));
		}
		return activity;
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.append(" [").append(text).append(']');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
