/*
 * Stand-in for Google App Indexing's com.google.android.gms.appindexing.AppIndexApi: a plain
 * stand-in that does nothing, not the library. start and end index nothing.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndexApi {

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
