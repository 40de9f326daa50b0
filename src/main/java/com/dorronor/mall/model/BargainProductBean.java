package com.dorronor.mall.model;

import java.util.List;

/**
 * One page of mall/huodong/cut/items. Prices are text, as the backend sends them.
 */
public class BargainProductBean {

    public List<ItemsBean> items;

    public static class ItemsBean {
        public String title;
        public String photo;
        public String price;
        public String cut_price;
    }
}
