// Stand-in for Google Play services' Api token, written from the app's callers (LocationManager
// passes LocationServices.API to GoogleApiClient.Builder.addApi); the stand-in client needs
// nothing from it.
package com.google.android.gms.common.api;

public final class Api
{
}
