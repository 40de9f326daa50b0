package com.dorronor.mall.model;

public class HpBarrageBean {
    /** "1" shows the buyer's face beside the text. */
    public String show_face;
}
