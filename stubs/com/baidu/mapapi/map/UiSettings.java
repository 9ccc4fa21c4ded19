// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings (the SDK can't be had here): the map's
// gesture and compass switches, kept as given.
package com.baidu.mapapi.map;

public class UiSettings {
    boolean compassEnabled;
    boolean zoomGesturesEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        this.zoomGesturesEnabled = enabled;
    }
}
