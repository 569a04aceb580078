// Stand-in for Google Maps' UiSettings (see GoogleMap): no toolbar is drawn, so nothing to set.
package com.google.android.gms.maps;

public class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
