package com.dorronor.mall.model;

import java.util.List;

/** The shape the home modules share (new): a title and items. */
public class HpModuleBean {
    public String title;
    public List<ItemsBean> items;

    public static class ItemsBean {
        public String photo;
        public String title;
        public String link;
    }
}
