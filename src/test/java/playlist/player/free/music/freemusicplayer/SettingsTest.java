/*
 * Robolectric tests of the settings screen's outward actions: sharing, support mail, the privacy
 * page and rating the app. Started intents are taken one at a time from the application shadow
 * through nextStarted, so every assertion consumes exactly the intent its click produced. The
 * rating test gives the ConnectivityManager shadow set network states and expects the store intent
 * only while some network is connected, and an alert dialog otherwise.
 */
package playlist.player.free.music.freemusicplayer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import playlist.player.free.music.freemusicplayer.host.Host;
import playlist.player.free.music.freemusicplayer.host.Wavs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The test application supplies both the package name the links must carry and the record of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Host launch() throws Exception {
        // The demo songs go straight into the temporary root, and the app is launched over that
        // same directory.
        Wavs.demo(temp.getRoot());
        return Host.launch(temp.getRoot());
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the oldest recorded intent and returns null when none is
        // left, which is what lets a later null show that a click started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void shareSupportAndPrivacyPage() throws Exception {
        Host host = launch();
        Activity activity = host.activity();
        // The share, support and policy rows are all found on the settings screen opened here,
        // within the same activity.
        activity.findViewById(R.id.setting_linearlayout).performClick();
        host.idle();

        activity.findViewById(R.id.share_linearlayout).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is parsed as a URI, so it has to be a bare link whose host is the store
        // and whose id parameter is this app's package.
        Uri link = Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("play.google.com", link.getHost());
        assertEquals(app.getPackageName(), link.getQueryParameter("id"));

        activity.findViewById(R.id.support_linearlayout).performClick();
        Intent mail = nextStarted();
        // The support intent names an explicit mail component rather than relying on an intent
        // chooser.
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());

        activity.findViewById(R.id.policy_linearlayout).performClick();
        // The policy page replaces the screen inside the same activity, so idling is needed before
        // its title and web view can be found.
        host.idle();
        assertEquals("Privacy Policy", ((TextView) activity.findViewById(R.id.title_textview)).getText().toString());
        WebView page = activity.findViewById(R.id.help_webview);
        // The web view shadow records the last URL passed to loadUrl.
        assertEquals("https://policy.example/privacy/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void rateOpensTheStoreOnlyWithANetwork() throws Exception {
        Host host = launch();
        Activity activity = host.activity();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is connected while wifi is off, showing that a single connected network is enough
        // for the store link.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);

        activity.findViewById(R.id.rate_app_linearlayout).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertEquals(app.getPackageName(), store.getData().getQueryParameter("id"));

        NetworkInfo mobileOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        // With both networks now disconnected, the same tap must start nothing and show the
        // no-connection alert instead.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileOff);
        activity.findViewById(R.id.rate_app_linearlayout).performClick();
        assertNull(nextStarted());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("No internet connection.",
                ((TextView) alert.findViewById(R.id.alert_message_textview)).getText().toString());
    }
}
