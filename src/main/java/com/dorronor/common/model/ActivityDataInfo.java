package com.dorronor.common.model;

import com.dorronor.mall.model.HpModuleBean;

import java.util.List;

public class ActivityDataInfo {
    private Huodong huodong;

    public Huodong getHuodong() {
        return huodong;
    }

    public static class Huodong {
        private List<HpModuleBean.ItemsBean> items;

        public List<HpModuleBean.ItemsBean> getItems() {
            return items;
        }
    }
}
