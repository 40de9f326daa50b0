package com.dorronor.common.model;

import java.util.List;

public class HongbaoData {
    private HongBao hongbao;

    public HongBao getHongBao() {
        return hongbao;
    }

    public static class HongBao {
        public List<ItemsBean> items;

        public static class ItemsBean {
            public String title;
            public String amount;
        }
    }
}
