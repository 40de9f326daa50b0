package com.dorronor.common.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.dorronor.waimai.App;
import com.dorronor.waimai.activity.WebViewActivity;

/**
 * Opens an app link. Links are web pages, shown in WebViewActivity.
 */
public class JHRoute {
    public static void route(String link) {
        if (TextUtils.isEmpty(link)) return;
        Intent intent = new Intent(App.instance, WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL, link);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.instance.startActivity(intent);
    }
}
