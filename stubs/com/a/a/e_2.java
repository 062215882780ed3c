// Stand-in for Picasso, handing on to Picasso 2.5.2.
package com.a.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class e_2 {
    private final Picasso picasso;

    private e_2(Picasso picasso) {
        this.picasso = picasso;
    }

    /**
     * Picasso.with(context).
     */
    public static e_2 a(Context context) {
        return new e_2(Picasso.with(context));
    }

    /**
     * load(uri).
     */
    public Request a(String uri) {
        return new Request(picasso.load(uri));
    }

    public static class Request {
        private final RequestCreator creator;

        private Request(RequestCreator creator) {
            this.creator = creator;
        }

        /**
         * placeholder(resId).
         */
        public Request a(int placeholderResId) {
            creator.placeholder(placeholderResId);
            return this;
        }

        /**
         * into(imageView).
         */
        public void a(ImageView imageView) {
            creator.into(imageView);
        }
    }
}
