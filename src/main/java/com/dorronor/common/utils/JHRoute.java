package com.dorronor.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorronor.common.activity.ChatActivity;
import com.dorronor.mall.activity.CommonActivityListActivity;
import com.dorronor.waimai.App;
import com.dorronor.waimai.activity.WebViewActivity;

/**
 * Opens a link. App links name the screen as host and give its values as query:
 * waimai://chat?cate_id=1 opens the customer-service chat of that cate_id, and
 * waimai://activity_list?type=groupBuy&cate_id=1 the mall activity list of that type (groupBuy,
 * rushToBuy or bargainList; cate_id may be left out). Every other link is a web page, shown in
 * WebViewActivity.
 */
public class JHRoute {
    public static void route(String link) {
        if (TextUtils.isEmpty(link)) return;
        Uri uri = Uri.parse(link);
        String host = "waimai".equals(uri.getScheme()) ? uri.getHost() : null;
        Intent intent;
        if ("chat".equals(host)) {
            intent = ChatActivity.Companion.buildIntent(App.instance, param(uri, "cate_id"));
        } else if ("activity_list".equals(host)) {
            intent = CommonActivityListActivity.buildIntent(App.instance, param(uri, "type"), uri.getQueryParameter("cate_id"));
        } else {
            intent = new Intent(App.instance, WebViewActivity.class);
            intent.putExtra(WebViewActivity.URL, link);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.instance.startActivity(intent);
    }

    private static String param(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        return value == null ? "" : value;
    }
}
