package com.dorronor.waimai.model;

/**
 * One product of a shop's menu (client/waimai/shop/items). price is numeric text; sale_sku is the
 * stock, the most of it the cart may hold.
 */
public class Goods {
    public String product_id;
    public String shop_id;
    public String name;
    public String price;
    public int sale_sku;

    public String getProduct_id() {
        return product_id;
    }
}
