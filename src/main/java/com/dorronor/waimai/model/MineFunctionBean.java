package com.dorronor.waimai.model;

import java.util.List;

/**
 * The mine tab's function entries of client/app/info: customModule rows, sign-in and gold mode.
 */
public class MineFunctionBean {
    public List<List<ItemBean>> customModule;
    public String have_signin;
    public String signin_link;
    public String have_gold;

    public static class ItemBean {
        public String photo;
        public String title;
        public String link;
    }
}
