// Host's part (test code, not the app): runs the services the app starts, as Android would.
package playlist.player.free.music.freemusicplayer.host;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Called by ShadowHostContextImpl from Context.startService/stopService. As on a phone, a started
 * service is reported by ActivityManager.getRunningServices as soon as startService returns, while
 * its onCreate and onStartCommand run later on the main looper; a service that is already running
 * gets only onStartCommand. stopService ends the report at once and posts onDestroy.
 */
public final class Services {

    /**
     * Keyed by class name; insertion order is the order in which report() lists the services.
     */
    private static final Map<String, Service> running = new LinkedHashMap<>();
    private static Application owner;
    /**
     * This counter is never reset, so every onStartCommand in the JVM gets the next id: 1, 2, 3
     * and so on.
     */
    private static int startId;

    private Services() {
    }

    /** The registry belongs to one test's application; a new test starts with none running. */
    private static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing for a new test drops the old instances without calling onDestroy.
        if (owner != app) {
            running.clear();
            owner = app;
        }
        return app;
    }

    private static String appClass(Intent intent) {
        ComponentName name = intent.getComponent();
        // Only explicit intents for this package are handled. For any other intent, start does
        // nothing and stop returns false.
        if (name == null || !name.getPackageName().equals(app().getPackageName())) {
            return null;
        }
        return name.getClassName();
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }

    static void start(Intent intent) {
        String name = appClass(intent);
        if (name == null) {
            return;
        }
        // A copy is passed to the service, so later changes to the caller's intent do not reach
        // onStartCommand.
        final Intent command = new Intent(intent);
        Service service = running.get(name);
        final boolean created = service == null;
        if (created) {
            try {
                Class<? extends Service> cls = Class.forName(name, true, Services.class.getClassLoader())
                        .asSubclass(Service.class);
                // buildService(...).get() only constructs and attaches the service; its lifecycle
                // calls are posted below by hand.
                service = Robolectric.buildService(cls, command).get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("No service class " + name, e);
            }
            running.put(name, service);
            // The service is reported as running at once, before its onCreate has run.
            report();
        }
        final Service target = service;
        // The work is posted, so it runs when the main looper idles. For example, two starts
        // before an idle give onCreate plus onStartCommand with id n, then onStartCommand with id
        // n+1, on the same instance.
        post(new Runnable() {
            @Override
            public void run() {
                if (created) {
                    target.onCreate();
                }
                target.onStartCommand(command, 0, ++startId);
            }
        });
    }

    static boolean stop(Intent intent) {
        String name = appClass(intent);
        // The service is removed now, ahead of its posted onDestroy, so a start made in between
        // builds a new instance.
        final Service service = name == null ? null : running.remove(name);
        if (service == null) {
            return false;
        }
        report();
        post(new Runnable() {
            @Override
            public void run() {
                service.onDestroy();
            }
        });
        return true;
    }

    /** Destroys every running service. */
    public static void stopAll() {
        // Called for its reset of the registry when the test has changed.
        app();
        // The list is copied and the registry cleared first, so a stopService inside some
        // onDestroy finds nothing and returns false.
        List<Service> all = new ArrayList<>(running.values());
        running.clear();
        report();
        for (Service service : all) {
            // onDestroy is called directly here rather than posted, so every service is destroyed
            // before stopAll returns.
            service.onDestroy();
        }
    }

    public static boolean running(Class<? extends Service> cls) {
        app();
        return running.containsKey(cls.getName());
    }

    /** The running instance of cls, or null. */
    public static <T extends Service> T get(Class<T> cls) {
        app();
        return cls.cast(running.get(cls.getName()));
    }

    private static void report() {
        Application app = app();
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (String name : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), name);
            info.process = app.getPackageName();
            info.started = true;
            infos.add(info);
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // setServices replaces the whole reported list each time.
        shadowOf(am).setServices(infos);
    }
}
