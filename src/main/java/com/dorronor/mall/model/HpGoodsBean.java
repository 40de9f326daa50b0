package com.dorronor.mall.model;

/**
 * The "product" module: its title; the goods come from the GoodsBean side data.
 */
public class HpGoodsBean {
    public String title;
}
