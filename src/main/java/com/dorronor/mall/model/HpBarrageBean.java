/*
 * Barrage settings, holding a single text field, show_face.
 */
package com.dorronor.mall.model;

public class HpBarrageBean {
    public String show_face;
}
