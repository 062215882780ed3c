// Host's part (test code, not the app): plays the part of the phone that Robolectric leaves out
// when it hosts this app. Shared by the tests and the start command (StartApp).
package playlist.player.free.music.freemusicplayer.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import mediastore.MediaStoreProvider;
import playlist.player.free.music.freemusicplayer.SplashScreenActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * One launch of the app, as the launcher starts it on a phone:
 * <pre>
 *     Host host = Host.launch(musicDir);   // MainActivity shows
 *     host.activity();                     // the current screen
 * </pre>
 * A launch is a fresh process: what is due on the main looper runs first (the old process ends its
 * work), then running services are destroyed, receivers it registered dropped, the
 * app's static fields put back as first initialised and Application.onCreate run again. The media
 * store (MediaStoreProvider, authority "media") is registered once per test and scanned from the
 * music folder at each launch (new files get rows; rows and ids already there stay). Every row's
 * file gets its duration in ShadowMediaPlayer. AsyncTask runs doInBackground at once, on the
 * calling thread; onPostExecute runs when the main looper idles.
 */
public final class Host {

    /** What the splash screen asks for. */
    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Compared by identity with the current Application. Robolectric gives each test a new one, so
     * a change means a new test, and the receivers listed at that moment are recorded once.
     */
    private static Application manifestOwner;
    private static List<ShadowApplication.Wrapper> manifestReceivers;

    /**
     * The back stack: the head is the current activity (push, peek and pop all work on the head).
     * After launch it is never empty.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final MediaStoreProvider mediaStore;

    private Host(MediaStoreProvider mediaStore) {
        this.mediaStore = mediaStore;
    }

    /** Permissions granted, started with the launcher's intent, followed until nothing more starts. */
    public static Host launch(File musicDir) throws Exception {
        return launch(musicDir, launcherIntent(), true);
    }

    /** Permissions granted, the splash screen started with this intent (e.g. openWith(file)). */
    public static Host launch(File musicDir, Intent intent) throws Exception {
        return launch(musicDir, intent, true);
    }

    /** Permissions not granted: the splash screen shows and has asked for them (answerPermissions). */
    public static Host launchWithoutPermissions(File musicDir) throws Exception {
        return launch(musicDir, launcherIntent(), false);
    }

    public static Host launch(File musicDir, Intent intent, boolean grant) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runnable::run makes AsyncTask's doInBackground run at once on the thread that calls
        // execute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The old process runs what is due on its main looper, then dies with its services,
        // receivers and static state.
        shadowOf(Looper.getMainLooper()).idle();
        // This runs after the idle, so service steps still posted run first. It runs before the
        // restore, so each onDestroy sees the old process's static state.
        Services.stopAll();
        dropRegisteredReceivers(app);
        // The restore comes after services and receivers are gone and before onCreate, so onCreate
        // sees statics as first initialised. At the JVM's first launch it only records them.
        FreshProcess.restore();
        // onCreate is called again on the same Application object that Robolectric already created
        // for this test.
        app.onCreate();

        // Within one test, later launches reuse the provider of the first launch, so its rows and
        // ids carry over.
        Host host = new Host(registerMediaStore());
        // Scanning happens at every launch: files new since the last scan get rows, and existing
        // rows keep their ids.
        host.mediaStore.scan(musicDir);
        // This runs after the scan, so rows added by this scan also get durations.
        host.giveDurations();

        if (grant) {
            // Permissions are set before the splash screen is built, so its lifecycle calls during
            // setup already see this answer.
            shadowOf(app).grantPermissions(PERMISSIONS);
        } else {
            shadowOf(app).denyPermissions(PERMISSIONS);
        }
        // setup() runs create, start, postCreate, resume and makes the activity visible.
        host.screens.push(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup());
        host.idle();
        // Each follow() starts one activity; the loop ends when nothing more of the app's own is
        // asked for.
        while (host.follow() != null) {
            // follows the splash screen to MainActivity
        }
        return host;
    }

    /**
     * Unregisters what the old process registered. Robolectric lists the manifest's receivers among
     * the registered ones; those are recorded at a test's first launch and stay.
     */
    private static void dropRegisteredReceivers(Application app) {
        if (manifestOwner != app) {
            manifestOwner = app;
            manifestReceivers = new ArrayList<>(shadowOf(app).getRegisteredReceivers());
        }
        // Everything is cleared, then only the manifest receivers recorded at the test's first
        // launch are registered again.
        shadowOf(app).clearRegisteredReceivers();
        for (ShadowApplication.Wrapper receiver : manifestReceivers) {
            app.registerReceiver(receiver.broadcastReceiver, receiver.intentFilter);
        }
    }

    /** The one registered for authority "media" in this test, or a new one. */
    private static MediaStoreProvider registerMediaStore() {
        // The provider is looked up by the authority of the audio URI, so one registered earlier
        // in this test is found here.
        ContentProvider provider = ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        if (provider instanceof MediaStoreProvider) {
            return (MediaStoreProvider) provider;
        }
        // Reached at the first launch of each test, when no provider holds the authority yet.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
    }

    private void giveDurations() {
        // The projection fixes the column indexes read below: 0 is _data and 1 is duration.
        Cursor c = mediaStore.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "duration"}, null, null, null);
        while (c.moveToNext()) {
            // Registers each row's file path with its duration column as the length, and a
            // preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0));
        }
        c.close();
    }

    /** ACTION_MAIN, CATEGORY_LAUNCHER, for the splash screen. */
    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // The explicit class name lets follow() read the component without resolving the intent.
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app.getPackageName(), SplashScreenActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** "Open with" this app: ACTION_VIEW of the file, type audio/wav. */
    public static Intent openWith(File file) {
        Application app = RuntimeEnvironment.getApplication();
        // The data is a file: URI of the given path; the MIME type is fixed whatever the file is.
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "audio/wav")
                .setClassName(app.getPackageName(), SplashScreenActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The current screen. */
    public Activity activity() {
        return screens.peek().get();
    }

    public MediaStoreProvider mediaStore() {
        return mediaStore;
    }

    /**
     * Starts the next activity the app asked for, if it is one of the app's: the current one is
     * paused, the new one created, started and resumed, then the old one stopped (and destroyed if
     * it finished). Returns the new current activity, or null (nothing asked for, or an activity of
     * another app, whose intent is left for shadowOf(application).getNextStartedActivity()).
     */
    public Activity follow() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued, so an intent that is not followed is still there for the
        // test.
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next == null) {
            return null;
        }
        String name = null;
        if (next.getComponent() != null) {
            name = next.getComponent().getClassName();
        } else {
            // An implicit intent counts only when the package manager resolves it to an activity
            // of this package.
            ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                name = info.activityInfo.name;
            }
        }
        // This also rejects an app activity whose class name does not start with the package name
        // plus a dot.
        if (name == null || !name.startsWith(app.getPackageName() + ".")) {
            return null;
        }
        // The intent is consumed only now that it will be followed.
        shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(name, true, Host.class.getClassLoader()).asSubclass(Activity.class);
        ActivityController<? extends Activity> previous = screens.peek();
        // The steps run in Android's order: pause the old activity, create and resume the new one,
        // then stop the old one.
        previous.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
        previous.stop();
        // An activity that called finish(), such as a splash screen handing over, is destroyed and
        // dropped so that back() never returns to it.
        if (previous.get().isFinishing()) {
            previous.destroy();
            screens.remove(previous);
        }
        screens.push(controller);
        idle();
        return controller.get();
    }

    /**
     * The user presses Back: if the current activity finishes, it is paused, the one below it
     * restarted and resumed, and the finished one stopped and destroyed. Returns the current one.
     */
    public Activity back() {
        ActivityController<? extends Activity> current = screens.peek();
        // If the activity overrides this without finishing, the stack stays as it is and only the
        // looper is idled.
        current.get().onBackPressed();
        // The last activity on the stack stays there even when it finishes, so activity() still
        // has one to return.
        if (current.get().isFinishing() && screens.size() > 1) {
            current.pause();
            screens.pop();
            // restart() runs onRestart and onStart before the resume.
            screens.peek().restart().resume();
            current.stop().destroy();
        }
        idle();
        return activity();
    }

    /**
     * The user answers the current activity's last permission request: allow grants them all,
     * otherwise all are denied; onRequestPermissionsResult gets the answer, then activities are
     * followed as at launch.
     */
    public void answerPermissions(boolean allow) throws ClassNotFoundException {
        Activity activity = activity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // There is one result per requested permission, all with the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granting in the application before the callback means permission checks made inside
            // onRequestPermissionsResult agree with the answer. A denial leaves the application's
            // state unchanged.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        while (follow() != null) {
            // follows the splash screen to MainActivity
        }
    }

    /** Runs what is due on the main looper. */
    public void idle() {
        // idle runs only tasks due at the current clock time; delayed ones wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms of (Robolectric's) time pass on the main looper, running what falls due. */
    public void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Whether the service is running (started and not stopped). */
    public static boolean running(Class<? extends Service> cls) {
        // Services resets its registry for each new test, so a service from an earlier test never
        // counts here.
        return Services.running(cls);
    }

    /** The running instance of the service, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        return Services.get(cls);
    }
}
