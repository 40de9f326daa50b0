package com.dorronor.mall.model;

public class HpBackgroundBean {
    /** Without the leading '#'. */
    public String background_color;
    public String background;
}
