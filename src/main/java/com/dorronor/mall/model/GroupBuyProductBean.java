package com.dorronor.mall.model;

import java.util.List;

/**
 * One page of mall/huodong/pintuan/index. Prices are text, as the backend sends them.
 */
public class GroupBuyProductBean {

    public List<ItemsBean> items;

    public static class ItemsBean {
        public String title;
        public String photo;
        public String price;
        public String pintuan_price;
        public String pintuan_num;
    }
}
