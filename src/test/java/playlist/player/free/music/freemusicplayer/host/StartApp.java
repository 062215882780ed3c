// Start command (test code, not the app): starts the app on a music folder under Robolectric, as the
// launcher does, prints what the home screen shows and saves a picture of it. Its name is outside
// surefire's default test names, so a normal test run skips it. Run:
//   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmusic=/path/to/music -Dscreenshot=home.png
package playlist.player.free.music.freemusicplayer.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertNotNull;

/**
 * NATIVE graphics lets view.draw produce real pixels for the saved picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp") // a phone's screen, tall enough for every home section
public class StartApp {

    @Test
    public void start() throws Exception {
        String music = System.getProperty("music");
        assertNotNull("Name the music folder: -Dmusic=/path/to/music", music);
        // The app leaves cursors open; their leak warnings would bury what the screen shows.
        dalvik.system.CloseGuard.setEnabled(false);
        // A permission grant is included, and launch follows the splash screen until the app's
        // next screen.
        Host host = Host.launch(new File(music));
        Activity activity = host.activity();
        // The decor view covers the whole window, whose size comes from the qualifier in @Config.
        View screen = activity.getWindow().getDecorView();

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(screen);

        String picture = System.getProperty("screenshot");
        // Without -Dscreenshot, only the texts are printed.
        if (picture != null) {
            File file = new File(picture).getAbsoluteFile();
            save(screen, file);
            System.out.println("Picture: " + file + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
        }
    }

    /** Each shown TextView's text, in layout order. */
    static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            CharSequence text = ((TextView) view).getText();
            // Blank or whitespace-only texts are skipped.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text);
            }
        }
        // The walk is depth-first with a parent before its children, so texts come out in layout
        // order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    static void save(View view, File file) throws Exception {
        // createBitmap rejects a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
