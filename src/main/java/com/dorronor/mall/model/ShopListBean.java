package com.dorronor.mall.model;

/**
 * The "mall" side data: the mall shops the "shop" module lists.
 */
public class ShopListBean extends BaseItems<HpModuleBean.ItemsBean> {
}
