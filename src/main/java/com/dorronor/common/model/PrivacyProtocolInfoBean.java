package com.dorronor.common.model;

public class PrivacyProtocolInfoBean {
    public String intro;
    public String link;
    public String privacy_policy;
}
