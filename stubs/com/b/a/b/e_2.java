// Stand-in for Universal Image Loader's ImageLoaderConfiguration, handing on to the library's own.
package com.b.a.b;

import android.content.Context;

import com.b.a.a.a.b.c;
import com.b.a.b.a.g;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {
    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * ImageLoaderConfiguration.Builder.
     */
    public static class a {
        private final ImageLoaderConfiguration.Builder builder;

        public a(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /**
         * threadPoolSize.
         */
        public a a(int size) {
            builder.threadPoolSize(size);
            return this;
        }

        /**
         * denyCacheImageMultipleSizesInMemory.
         */
        public a a() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        /**
         * defaultDisplayImageOptions.
         */
        public a a(c_2 options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        /**
         * diskCacheFileNameGenerator.
         */
        public a a(c generator) {
            builder.diskCacheFileNameGenerator(generator);
            return this;
        }

        /**
         * diskCacheSize, in bytes.
         */
        public a b(int size) {
            builder.diskCacheSize(size);
            return this;
        }

        /**
         * tasksProcessingOrder.
         */
        public a a(g order) {
            builder.tasksProcessingOrder(order.type);
            return this;
        }

        /**
         * build.
         */
        public e_2 b() {
            return new e_2(builder.build());
        }
    }
}
