// Stand-in for Universal Image Loader's ImageLoader, handing on to the library's own.
package com.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {
    private static d_2 instance;

    /**
     * getInstance.
     */
    public static d_2 a() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /**
     * init.
     */
    public void a(e_2 config) {
        ImageLoader.getInstance().init(config.configuration);
    }

    /**
     * displayImage.
     */
    public void a(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
