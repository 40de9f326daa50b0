// Stand-in for Tencent's Geo2AddressParam.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class Geo2AddressParam {
    private LatLng location;

    public Geo2AddressParam location(LatLng location) { this.location = location; return this; }

    /**
     * Ignores the flag, unlike Tencent's.
     */
    public Geo2AddressParam getPoi(boolean poi) { return this; }

    public LatLng getLocation() { return location; }
}
