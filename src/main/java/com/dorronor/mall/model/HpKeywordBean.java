/*
 * The keyword home module; it adds nothing to HpModuleBean's title and items.
 */
package com.dorronor.mall.model;

public class HpKeywordBean extends HpModuleBean {
}
