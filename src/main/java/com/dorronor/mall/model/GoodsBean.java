/*
 * An items list of HpModuleBean.ItemsBean, which parseGoods turns into its goods rows.
 */
package com.dorronor.mall.model;

public class GoodsBean extends BaseItems<HpModuleBean.ItemsBean> {
}
