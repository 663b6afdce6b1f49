package standin.robolectric;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part under Robolectric, which creates no service on bindService by itself: a bind to one of the app's own
 * services (SipService, CloudCtpServer, AudioServer) builds that service once, as the system would, passes the bind
 * intent to its onBind and hands the binder to the connection on the main looper.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceHost extends ShadowContextImpl {
	private static final Map<String, Service> services = new HashMap<String, Service>();

	@Implementation
	protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
		final ComponentName component = intent.getComponent();
		if (component == null || component.getClassName().startsWith("android.")) {
			return super.bindService(intent, connection, flags);
		}
		Service service = services.get(component.getClassName());
		try {
			if (service == null) {
				Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
				service = Robolectric.buildService(type, intent).create().get();
				services.put(component.getClassName(), service);
			}
		} catch (ClassNotFoundException e) {
			return false;
		}
		final IBinder binder = service.onBind(intent);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connection.onServiceConnected(component, binder);
			}
		});
		return true;
	}

	/** The service that a bind built, or null. */
	public static Service service(Class<?> type) {
		return services.get(type.getName());
	}

	/** The app's singletons that keep a Context or a started thread: a new process starts without them. */
	private static final String[][] SINGLETONS = { { "com.util.preferences.PreferencesManager", "instance" },
			{ "com.ixbenex.cloudphone.sqlite.MySqliteOpenHelper", "instance" },
			{ "com.ixbenex.cloudphone.sqlite.IMTransaction", "db" },
			{ "com.ixbenex.cloudphone.util.login.SDCardSQLiteOpenHelper", "sInstance" },
			{ "com.ixbenex.cloudphone.util.SaveLoginInfoManager", "manager" },
			{ "com.ixbenex.cloudphone.util.SipCallLogUtil", "instance" },
			{ "com.ixbenex.cloudphone.util.SipRegStateListner", "instance" },
			{ "org.pjsip.pjsua2.utils.SipManager", "instance" }, { "org.pjsip.pjsua2.utils.MediaManager", "sInstance" },
			{ "com.gallavio.android.AppInitializer", "instance" }, { "com.gallavio.push.CTPService", "instance" },
			{ "com.teldaria.handmessage.HandlerManager", "sInstance" } };

	/** Forgets the services and the app's singletons between two tests, as a new process would (see StandInShadows). */
	public static void reset() {
		services.clear();
		for (String[] singleton : SINGLETONS) {
			try {
				Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
				field.setAccessible(true);
				field.set(null, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
