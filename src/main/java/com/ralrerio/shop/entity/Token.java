/*
 * Reads, writes and clears the login token through SPHelper under one key; an unset key reads as
 * the default "", the same as a cleared one.
 */
package com.ralrerio.shop.entity;

import com.android.library.kit.SPHelper;

/**
 * 保存登录令牌；空字符串表示没有令牌
 */
public class Token {

    private static final String KEY_TOKEN = "token";

    public static String getToken() {
        return (String) SPHelper.get(KEY_TOKEN, "");
    }

    public static void setToken(String token) {
        SPHelper.put(KEY_TOKEN, token);
    }

    public static void clearToken() {
        SPHelper.put(KEY_TOKEN, "");
    }
}
