package com.dorronor.waimai.model;

public class QrcodeCfg {
    /** "1" shows the QR icon. */
    public String status;
    public String icon;
    public String title;
    public String intro;
    public String qrcode;
}
