package standin.robolectric;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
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

	/** Forgets the services after each test, as a new process would. */
	@Resetter
	public static void reset() {
		services.clear();
	}
}
