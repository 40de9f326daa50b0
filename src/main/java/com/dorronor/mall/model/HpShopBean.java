package com.dorronor.mall.model;

/**
 * The "shop" module: its title and from ("all" shows no cart button); the shops come from the
 * HomeShopItems and ShopListBean side data.
 */
public class HpShopBean {
    public String title;
    public String from;
}
