// Stand-in for Universal Image Loader's DisplayImageOptions, handing on to the library's own.
package com.b.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    /**
     * DisplayImageOptions.Builder.
     */
    public static class a {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /**
         * Image shown while loading.
         */
        public a a(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        /**
         * Image shown when the load fails or the uri is empty.
         */
        public a b(int imageRes) {
            builder.showImageOnFail(imageRes);
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        /**
         * cacheInMemory.
         */
        public a b() {
            builder.cacheInMemory(true);
            return this;
        }

        /**
         * cacheOnDisk.
         */
        public a a() {
            builder.cacheOnDisk(true);
            return this;
        }

        /**
         * build.
         */
        public c_2 c() {
            return new c_2(builder.build());
        }
    }
}
