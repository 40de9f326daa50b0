package com.dorronor.mall.model;

import java.util.List;

/**
 * Mall categories of mall/cate/items, offered as the first group of the activity list's filter.
 */
public class MallCateBean {

    public List<ItemsBean> items;

    public static class ItemsBean {
        public String title;
        public String cate_id;
    }
}
