/*
 * The recommended-products module; it adds nothing to HpModuleBean's title and items.
 */
package com.dorronor.mall.model;

public class HpRecommendProduct extends HpModuleBean {
}
