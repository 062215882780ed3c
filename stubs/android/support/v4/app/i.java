// Stand-in for the support library's activity base that the app's sources refer to as i.
package android.support.v4.app;

import android.app.Activity;

public class i extends Activity {
}
