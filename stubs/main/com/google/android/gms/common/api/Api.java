/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api: a plain stand-in that
 * does nothing, not the library. It only names an API for GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api {
}
