package com.dorronor.mall.model;

import java.util.List;

/**
 * One page of mall/huodong/qiang/index. Prices are text, as the backend sends them.
 */
public class RushBuyProductBean {

    public List<ItemsBean> items;

    public static class ItemsBean {
        public String title;
        public String photo;
        public String price;
        public String qiang_price;
        public String sku;
    }
}
