package standin.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.AndroidLoginScreen;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.Splash;
import com.ixbenex.cloudphone.activity.WelcomeActivity;
import com.ixbenex.cloudphone.util.Constants;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.robolectric.DeviceContacts;
import standin.server.StandInServer;

/**
 * Runs the app under Robolectric, its host, against the stand-in server: starts the server, points the app's two fixed
 * addresses at it, launches the launcher activity and follows every activity the app starts, as the system would: a
 * screen started over another pauses and stops it; a finished screen is paused, stopped and destroyed, hands its result
 * to the screen that asked for it and the screen below comes back. Launch modes and intent flags act on the app's one
 * task as the activity manager's do (singleTask, CLEAR_TOP, SINGLE_TOP, CLEAR_TASK); an implicit intent that the app's
 * own filters take starts that activity. Another app's screen that the app waits on (camera, crop, gallery) answers as
 * a phone's does. The Home key sends the app's task behind the home screen; a tap on a notification sends its intent.
 * The device has its storage mounted, 64 GB with half free, a Wi-Fi connection of good strength (RSSI -50 dBm) as its
 * active network, its contacts ({@link DeviceContacts}) and a default ringtone and notification sound in its media
 * store, which is Robolectric's own.
 * The main looper is paused: {@link #waitFor} idles it while real threads (Volley, the app's queues) do their work.
 */
public final class AppHarness {
	private static StandInServer server;
	/** The back stack, newest last. */
	private static final List<Screen> screens = new ArrayList<Screen>();
	/** Whether the app's task is behind the home screen, its top screen stopped. */
	private static boolean background;
	/** Prints each screen reached, with its visible texts (the start command turns it on). */
	public static boolean print;

	private AppHarness() {
	}

	/** The stand-in server, started once for the JVM; the app's fixed addresses point at it; the device is made ready. */
	public static StandInServer server() {
		try {
			if (server == null) {
				server = StandInServer.start();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Constants.CLOUD_LOGIN_SERVER_URL = server.cloudLoginUrl();
		if (ShadowContentResolver.getProvider(ContactsContract.Data.CONTENT_URI) == null) { // the device, once a run
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// its storage: 64 GB in 4 KB blocks, half of it free
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16 << 20, 8 << 20, 8 << 20);
			WifiInfo wifi = ShadowWifiInfo.newInstance(); // on Wi-Fi, its signal good
			shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
			shadowOf(wifi).setRssi(-50);
			shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
					.setConnectionInfo(wifi);
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
					Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
			ContentValues sound = new ContentValues(); // the device's own sound, its default ringtone and notification
			sound.put(MediaStore.Audio.Media.TITLE, "铃声");
			sound.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
			sound.put(MediaStore.Audio.Media.IS_NOTIFICATION, 1);
			ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
			String ringtone = resolver.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, sound).toString();
			Settings.System.putString(resolver, Settings.System.RINGTONE, ringtone);
			Settings.System.putString(resolver, Settings.System.NOTIFICATION_SOUND, ringtone);
		}
		return server;
	}

	/** Launches the launcher activity, as a tap on the app's icon does. */
	public static Splash start() {
		server();
		screens.clear();
		return show(Splash.class, new Intent(), -1);
	}

	/** Opens an activity of the app directly, as another app's intent would. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		server();
		return launch(type, intent, -1);
	}

	/**
	 * The Home key, as the system answers it: the system dialogs are told to close (reason "homekey"), the top screen
	 * hears that the user leaves, is paused and stopped, and the app's task goes behind the home screen.
	 */
	public static void pressHome() {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		if (!background && !screens.isEmpty()) {
			screens.get(screens.size() - 1).controller.userLeaving().pause().stop();
		}
		background(true);
	}

	/**
	 * A tap on the app's posted notification of that id, as the system's shade does: its content intent is sent (the
	 * screen it starts or brings back comes on top, the app's task in front) and a notification that cancels itself goes.
	 */
	public static void tapNotification(int id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(id);
		try {
			notification.contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
		if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			manager.cancel(id);
		}
		step();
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

	/** A finger drags the list down from its top by half the screen and lifts, as a pull-to-refresh. */
	public static void pull(View list) {
		int[] at = new int[2];
		list.getLocationInWindow(at);
		float x = at[0] + list.getWidth() / 2f;
		int drag = list.getResources().getDisplayMetrics().heightPixels / 2;
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.getRootView().dispatchTouchEvent(
					MotionEvent.obtain(time, time + i * 20, action, x, at[1] + 1 + Math.min(i, 10) * drag / 10, 0));
		}
		step();
	}

	/** Idles the main looper and follows started activities for the given real time. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
			pause(20);
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Runs what the main looper holds, delayed posts included, starts the activities that were asked for and ends the
	 * finished ones.
	 */
	public static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			int requestCode = requestCode(intent);
			String name = intent.getComponent() != null ? intent.getComponent().getClassName() : own(intent);
			if (name == null) {
				if (requestCode >= 0) {
					answer(current(), intent, requestCode);
				}
				continue; // another app's screen (dialler, browser, share): the system would show it
			}
			try {
				launch(Class.forName(name).asSubclass(Activity.class), intent, requestCode);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (screens.get(i).controller.get().isFinishing()) {
				end(screens.get(i));
				i = screens.size();
			}
		}
	}

	/**
	 * Whether the app's task is behind the home screen: the system then counts the app's process as a background one
	 * rather than the foreground one.
	 */
	private static void background(boolean behind) {
		background = behind;
		RunningAppProcessInfo process = new RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(),
				Process.myPid(), null);
		process.importance = behind ? RunningAppProcessInfo.IMPORTANCE_CACHED : RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	/** Forgets the screens between two tests, as a new process would (see StandInShadows). */
	public static void reset() {
		screens.clear();
		background = false;
	}

	/** The newest screen that is not finishing. */
	public static Activity current() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).controller.get().isFinishing()) {
				return screens.get(i).controller.get();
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

	/** The app's activity that an implicit intent resolves to through the package manager; null for another app's. */
	private static String own(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		return info != null && RuntimeEnvironment.getApplication().getPackageName().equals(info.activityInfo.packageName)
				? info.activityInfo.name : null;
	}

	/**
	 * Starts an activity in the app's one task as Android's activity manager does: NEW_TASK with CLEAR_TASK finishes
	 * every screen first; an instance of a singleTask activity, or of one started with CLEAR_TOP, on the stack has the
	 * screens above it finished and then, when singleTask or with SINGLE_TOP, gets the intent (paused first if on top;
	 * else it comes back as the finished ones end), or else is finished too and made anew. The app's task comes in front:
	 * its top screen, stopped behind the home screen, is restarted to get the intent.
	 */
	private static <T extends Activity> T launch(Class<T> type, Intent intent, int requestCode) {
		int flags = intent.getFlags();
		ActivityInfo info = new Intent(RuntimeEnvironment.getApplication(), type)
				.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
		boolean singleTask = info != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		boolean clearTask = (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
		boolean clearTop = singleTask || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		boolean keep = singleTask || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		int found = -1;
		for (int i = screens.size() - 1; i >= 0 && found < 0 && clearTop && !clearTask; i--) {
			Activity activity = screens.get(i).controller.get();
			if (activity.getClass() == type && !activity.isFinishing()) {
				found = i;
			}
		}
		int top = screens.size() - 1;
		int cleared = clearTask ? 0 : found < 0 ? top + 1 : keep ? found + 1 : found; // the first screen to finish
		for (int i = cleared; i <= top; i++) {
			screens.get(i).controller.get().finish();
		}
		if (found < 0 || !keep) {
			return show(type, intent, requestCode);
		}
		ActivityController<? extends Activity> controller = screens.get(found).controller;
		if (found == top && background) {
			controller.restart().newIntent(intent).resume();
		} else if (found == top) {
			controller.pause().newIntent(intent).resume();
		} else {
			controller.newIntent(intent);
		}
		background(false);
		return type.cast(controller.get());
	}

	/**
	 * Starts a screen over the top one, which is paused, then stopped (unless already behind the home screen); the
	 * result goes to the top one. The app's task comes in front.
	 */
	private static <T extends Activity> T show(Class<T> type, Intent intent, int requestCode) {
		Screen below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		boolean shown = below != null && !background;
		background(false);
		if (shown) {
			below.controller.pause();
		}
		Screen screen = new Screen(Robolectric.buildActivity(type, intent), below == null ? null : below.controller.get(),
				requestCode);
		screens.add(screen);
		screen.controller.setup();
		if (shown) {
			below.controller.stop();
		}
		if (print) {
			System.out.println("screen " + describe(screen.controller.get()));
		}
		return type.cast(screen.controller.get());
	}

	/**
	 * Ends a finished screen: it is paused, stopped and destroyed; the screen below, when it comes back on top (the
	 * app's task in front), is restarted, given the result if it asked for one, and resumed.
	 */
	private static void end(Screen screen) {
		boolean top = screen == screens.get(screens.size() - 1);
		screens.remove(screen);
		screen.controller.close();
		ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1).controller;
		boolean back = top && below != null && !below.get().isFinishing() && !background;
		if (back) {
			below.restart();
		}
		if (screen.requestCode >= 0) {
			Activity activity = screen.controller.get();
			deliver(screen.caller, screen.requestCode, shadowOf(activity).getResultCode(),
					shadowOf(activity).getResultIntent());
		}
		if (back) {
			below.resume();
		}
	}

	/** The request code that the intent was started with, or -1; the records of intents that a test took go. */
	private static int requestCode(Intent intent) {
		IntentForResult started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
		} while (started != null && started.intent != intent);
		return started == null ? -1 : started.requestCode;
	}

	/** A result handed to the screen that asked for it, as the system does, unless that screen is gone. */
	private static void deliver(Activity caller, int requestCode, int resultCode, Intent data) {
		if (caller != null && !caller.isDestroyed()) {
			shadowOf(caller).callOnActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Another app that the app waits on, as a phone's does: the camera writes a shot to the intent's output; the crop
	 * writes the picture of the intent's data, scaled to the size asked, to its output; the gallery gives the newest
	 * picture of the media store. Any other app's answer is left to the user, who stays in it.
	 */
	private static void answer(Activity caller, Intent intent, int requestCode) {
		Intent data = null;
		try {
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
				write(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), intent, MediaStore.EXTRA_OUTPUT);
				data = new Intent();
			} else if ("com.android.camera.action.CROP".equals(intent.getAction())) {
				Bitmap picture = BitmapFactory.decodeFile(intent.getData().getPath());
				write(Bitmap.createScaledBitmap(picture, intent.getIntExtra("outputX", picture.getWidth()),
						intent.getIntExtra("outputY", picture.getHeight()), true), intent, "output");
				data = new Intent().setData((Uri) intent.getParcelableExtra("output"));
			} else if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
				Cursor newest = caller.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media._ID }, null, null, MediaStore.Images.Media._ID + " desc");
				if (newest.moveToFirst()) {
					data = new Intent().setData(
							ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newest.getLong(0)));
				}
				newest.close();
			} else {
				return;
			}
		} catch (IOException e) {
			data = null;
		}
		deliver(caller, requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
	}

	/** Writes the picture as a JPEG to the file that the intent's extra names. */
	private static void write(Bitmap picture, Intent intent, String output) throws IOException {
		FileOutputStream out = new FileOutputStream(((Uri) intent.getParcelableExtra(output)).getPath());
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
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

	/** A screen on the back stack: its controller, and the screen and request code that its result goes to. */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Activity caller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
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
