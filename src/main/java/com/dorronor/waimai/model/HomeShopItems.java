/*
 * Only public fields: a list of shops, each with its shop_id, title and logo strings.
 */
package com.dorronor.waimai.model;

import java.util.List;

public class HomeShopItems {
    public List<ItemsBean> items;

    public static class ItemsBean {
        public String shop_id;
        public String title;
        public String logo;
    }
}
