/*
 * Plain stand-in for the Google Maps service (which needs Google Play services): see GoogleMap.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
