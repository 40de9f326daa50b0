/*
 * Static helpers that open the login screen from any context, load a URL image into an ImageView
 * through Glide, and parse a colour string with or without its leading hash.
 */
package com.dorronor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorronor.waimai.activity.LoginActivity;

public class Utils {
    public static void goLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Only an Activity has a task to start into, so any other context, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK for startActivity to work.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void LoadUrlImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Takes colours with or without the leading '#'.
     */
    public static int parseColor(String color) {
        // For example, "FF4D5B" becomes "#FF4D5B" before parsing, and "#FF4D5B" passes through
        // unchanged.
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }
}
