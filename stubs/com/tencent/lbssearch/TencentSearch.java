// Stand-in for Tencent's TencentSearch: no geocoder here, so the address is the
// coordinates and there are no pois.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.*;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;

import java.util.*;

public class TencentSearch {
    public TencentSearch(Context context) {}

    public void geo2address(Geo2AddressParam param, HttpResponseListener<Geo2AddressResultObject> listener) {
        Geo2AddressResultObject answer = new Geo2AddressResultObject();
        answer.result = new Geo2AddressResultObject.ReverseAddressResult();
        answer.result.address = String.format(Locale.US, "%.4f, %.4f", param.getLocation().latitude, param.getLocation().longitude);
        answer.result.pois = new ArrayList<>();
        // Always reports success and never calls onFailure, since no request is made, unlike
        // Tencent's search, which can fail.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(0, answer));
    }
}
