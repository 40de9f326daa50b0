package com.dorronor.common.model;

public class AppVersionBean {
    public int version_code;
    public String download;
}
