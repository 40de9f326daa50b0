package com.dorronor.common.model;

public class PrivacyProtocolInfoBean {
    public String intro;
    /** The user agreement's page. */
    public String link;
    /** The privacy policy's page. */
    public String privacy_policy;
}
