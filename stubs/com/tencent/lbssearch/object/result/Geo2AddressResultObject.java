// Stand-in for Tencent's Geo2AddressResultObject.
package com.tencent.lbssearch.object.result;

import java.util.List;

public class Geo2AddressResultObject {
    public ReverseAddressResult result;

    public static class ReverseAddressResult {
        public String address;
        public List<Poi> pois;
    }

    public static class Poi {
        public String title;
    }
}
