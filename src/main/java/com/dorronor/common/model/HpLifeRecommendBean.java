package com.dorronor.common.model;

import com.dorronor.mall.model.HpModuleBean;

public class HpLifeRecommendBean extends HpModuleBean {
}
