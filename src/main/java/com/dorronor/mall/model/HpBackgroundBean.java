/*
 * The home background settings: a colour string and a background value, both kept as text.
 */
package com.dorronor.mall.model;

public class HpBackgroundBean {
    public String background_color;
    public String background;
}
