package com.dorronor.mall.model;

import java.util.List;

/**
 * The common shape of a home module's element: a title and its items (new, shared by the module
 * beans that HpModuleParser shows).
 */
public class HpModuleBean {
    public String title;
    public List<ItemsBean> items;

    public static class ItemsBean {
        public String photo;
        public String title;
        public String link;
    }
}
