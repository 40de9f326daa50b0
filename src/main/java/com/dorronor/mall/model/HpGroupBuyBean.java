/*
 * The group-buy home module; it adds nothing to HpModuleBean's title and items.
 */
package com.dorronor.mall.model;

public class HpGroupBuyBean extends HpModuleBean {
}
