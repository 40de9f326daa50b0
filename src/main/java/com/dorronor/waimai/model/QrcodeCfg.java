/*
 * Only five public string fields: status, icon, title, intro and qrcode.
 */
package com.dorronor.waimai.model;

public class QrcodeCfg {
    public String status;
    public String icon;
    public String title;
    public String intro;
    public String qrcode;
}
