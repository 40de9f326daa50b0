/*
 * Shows the given text as a short toast, using App.instance as the context so callers need no
 * context of their own.
 */
package com.dorronor.common.utils;

import android.widget.Toast;

import com.dorronor.waimai.App;

public class ToastUtil {
    public static void show(String text) {
        Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show();
    }
}
