/*
 * Stand-in for Google App Indexing's com.google.android.gms.appindexing.Thing: a plain stand-in
 * that does nothing, not the library. The builder ignores what it is given.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    public static class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
