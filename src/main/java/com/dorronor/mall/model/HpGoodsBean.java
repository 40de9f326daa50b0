/*
 * The goods module's heading; parseGoods shows this title above the goods rows.
 */
package com.dorronor.mall.model;

public class HpGoodsBean {
    public String title;
}
