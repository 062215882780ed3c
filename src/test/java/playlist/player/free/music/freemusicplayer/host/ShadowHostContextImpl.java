// Host's part (test code, not the app): Robolectric's ContextImpl shadow, plus running the services
// the app starts. Listed in src/test/resources/robolectric.properties (shadows=).
package playlist.player.free.music.freemusicplayer.host;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Every Context.startService/stopService of the app (activity, application, service or receiver
 * context) ends in ContextImpl. Robolectric's shadow only records the intent; this one also runs
 * the service (see Services).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowHostContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        // Calling super first keeps Robolectric's record of the intent and its return value.
        ComponentName name = super.startService(service);
        // The service runs only after that record has been made.
        Services.start(service);
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        super.stopService(service);
        // The result is Services' answer alone: true only if the service was running. The result
        // of super is not used.
        return Services.stop(service);
    }
}
