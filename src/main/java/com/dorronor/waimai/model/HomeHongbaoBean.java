/*
 * Only public string fields: open, plus a list of content entries, each with a banner and an
 * advlink.
 */
package com.dorronor.waimai.model;

import java.util.List;

public class HomeHongbaoBean {
    public String open;
    public List<ContentBean> content;

    public static class ContentBean {
        public String banner;
        public String advlink;
    }
}
