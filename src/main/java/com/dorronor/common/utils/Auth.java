package com.dorronor.common.utils;

import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

/**
 * The login token, kept in Hawk under "token".
 */
public class Auth {
    private static final String TOKEN = "token";

    public static boolean hasLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public static String getToken() {
        return Hawk.get(TOKEN, "");
    }

    public static void setToken(String token) {
        Hawk.put(TOKEN, token);
    }

    public static void logout() {
        Hawk.delete(TOKEN);
    }
}
