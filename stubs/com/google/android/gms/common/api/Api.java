// Stand-in for Google Play services: Api, the token an API client is built with (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {
}
