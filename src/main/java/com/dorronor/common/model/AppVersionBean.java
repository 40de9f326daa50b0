package com.dorronor.common.model;

/**
 * The answer of client/app/version (new): the served version code and its apk's URL.
 */
public class AppVersionBean {
    public int version_code;
    public String download;
}
