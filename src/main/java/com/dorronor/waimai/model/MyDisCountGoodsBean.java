/*
 * Subclasses HpModuleBean with no members of its own, so it carries exactly the same data.
 */
package com.dorronor.waimai.model;

import com.dorronor.mall.model.HpModuleBean;

public class MyDisCountGoodsBean extends HpModuleBean {
}
