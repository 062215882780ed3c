// Stand-in for a third-party SDK that MainActivity starts; it does nothing here.
package com.c.a;

import android.app.Activity;

public class a {

    public static void a(Activity activity) {
    }
}
