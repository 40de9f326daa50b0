package com.dorronor.waimai.model;

import java.util.List;

/** The answer of client/waimai/shop/items: the shop's categories in menu order. */
public class ShopItemsBean {
    public List<Type.ItemsEntity> items;
}
