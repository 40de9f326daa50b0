package com.dorronor.waimai.model;

/**
 * The member's profile of client/member/info, as the mine tab shows it.
 */
public class MineProfileBean {
    public String face;
    public String nickname;
    public String mobile;
    public String money;
    public String hongbao_count;
    public String coupon_count;
    public String gold;
    public String jifen;
    public String jifen_url;
    public String allow_tixian;
    public String hongbao_url;
    public String coupon_url;
    public String gold_link;
    public String msg_new_count;
}
