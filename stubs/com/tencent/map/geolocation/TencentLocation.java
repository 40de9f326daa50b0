// Stand-in for Tencent's TencentLocation (see BUILD.md).
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();
}
