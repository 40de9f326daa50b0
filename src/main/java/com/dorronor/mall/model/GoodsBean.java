package com.dorronor.mall.model;

/**
 * The "product" side data: the goods the "product" module lists.
 */
public class GoodsBean extends BaseItems<HpModuleBean.ItemsBean> {
}
