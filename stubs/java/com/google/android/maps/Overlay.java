// Stand-in for the Google Maps add-on for Android (com.google.android.maps, not served by any registry): something kept in
// MapView.getOverlays(). The plain map draws no overlays.
package com.google.android.maps;

public abstract class Overlay {
}
