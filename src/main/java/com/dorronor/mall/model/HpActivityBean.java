/*
 * The activity home module; it adds nothing to HpModuleBean's title and items.
 */
package com.dorronor.mall.model;

public class HpActivityBean extends HpModuleBean {
}
