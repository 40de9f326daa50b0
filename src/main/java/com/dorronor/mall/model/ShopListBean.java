/*
 * Mall shops as HpModuleBean items; parseShop lists them after the waimai shops.
 */
package com.dorronor.mall.model;

public class ShopListBean extends BaseItems<HpModuleBean.ItemsBean> {
}
