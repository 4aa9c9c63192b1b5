package com.zenlanor.privacysecurity;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.robolectric.Robolectric;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import stubs.server.LocalServer;

/** Shared test set-up: the host's part (bound services, the local server) and fresh singletons. */
public final class TestSupport {

	/** Singletons that keep the first test's Context; Robolectric reuses loaded classes. */
	private static final String[] SINGLETONS = { "utils.GlobPre", "password.PasswordManager",
			"provider.ConfigFactory", "cache.CacheManagerImpl", "monitor.MonitorImpl",
			"window.library.XWindowManagerImpl", "window.library.ScreenMonitor", "appmonitor.ServiceAppMonitor",
			"appmonitor.UIAppMonitor", "command.CommandManager", "crash.MyCrashHandler",
			"file.bean.DeleteUtils", "file.resolver.SecretPicContentResolver",
			"file.resolver.NativePicContentResolver", "secret.server.SecretExecutorFactory",
			"secret.SecretMasterErrorUtil", "secret.client.SecretMasterManager", "http.MoboHttpClient",
			"theme.server.CustomThemeServerImpl", "theme.server.ClassicalThemeServerImpl",
			"PrivacySecurityEventManager", "utils.StorageUtils", "Fragment.AppListFragment" };

	private TestSupport() {
	}

	/** Drops the singletons; call first in each test's set-up. */
	public static void reset() throws Exception {
		for (String name : SINGLETONS) {
			for (Field f : Class.forName("com.zenlanor.privacysecurity." + name).getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Does what the system does for bindService: creates each bound service once and hands on its binder. */
	@SafeVarargs
	public static void bindServices(Application app, Class<? extends Service>... services) {
		for (Class<? extends Service> cls : services) {
			Intent intent = new Intent(app, cls);
			Service service = Robolectric.buildService(cls, intent).create().get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
					service.onBind(intent));
		}
	}

	/** Starts the local server in stubs/ (the maker's servers); it stays up for the whole run. */
	public static void startServer() throws Exception {
		LocalServer.start();
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
