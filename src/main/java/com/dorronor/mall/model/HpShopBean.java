/*
 * The shop module's heading; parseShop shows its title above the shop rows.
 */
package com.dorronor.mall.model;

public class HpShopBean {
    public String title;
    public String from;
}
