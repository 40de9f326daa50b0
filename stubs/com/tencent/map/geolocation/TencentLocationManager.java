// Stand-in for Tencent's TencentLocationManager: one fix from LocationManager.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.*;
import android.os.*;

import java.util.*;

public class TencentLocationManager {
    private static final Map<TencentLocationListener, LocationListener> pending = new HashMap<>();
    private final LocationManager lm;

    private TencentLocationManager(Context context) {
        lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static TencentLocationManager getInstance(Context context) {
        // Gives a new instance on each call, unlike Tencent's singleton; the static pending map
        // keeps removeUpdates working across instances.
        return new TencentLocationManager(context);
    }

    /** 0: accepted; the fix or error 1 comes on the looper. */
    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        Handler handler = new Handler(looper);
        removeUpdates(listener);
        try {
            String enabled = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // A cached fix, possibly stale, is returned when one exists, unlike Tencent's
                // fresh single fix.
                Location last = lm.getLastKnownLocation(provider);
                if (last != null) {
                    handler.post(() -> listener.onLocationChanged(fix(last), TencentLocation.ERROR_OK, ""));
                    return 0;
                }
                if (enabled == null && lm.isProviderEnabled(provider)) enabled = provider;
            }
            if (enabled == null) throw new SecurityException("no location provider is enabled");
            LocationListener once = location -> {
                removeUpdates(listener);
                listener.onLocationChanged(fix(location), TencentLocation.ERROR_OK, "");
            };
            pending.put(listener, once);
            lm.requestLocationUpdates(enabled, 0L, 0f, once, looper);
        } catch (SecurityException e) {
            removeUpdates(listener);
            handler.post(() -> listener.onLocationChanged(fix(new Location("")), 1, e.getMessage()));
        }
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener once = pending.remove(listener);
        if (once != null) lm.removeUpdates(once);
    }

    private static TencentLocation fix(Location l) {
        return new TencentLocation() {
            public double getLatitude() { return l.getLatitude(); }

            public double getLongitude() { return l.getLongitude(); }
        };
    }
}
