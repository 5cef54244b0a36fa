/*
 * Keeps the running application in a static field set by onCreate, together with one config
 * preference shared by the whole app; getInstance and getConfig return null until onCreate has
 * run.
 */
package com.galromex.bull.app;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galromex.bull.bean.User;
import com.galromex.bull.lib.preferences.TireConfigPreference;

/**
 * 应用
 */
public class TireApplication extends Application {
    private static TireApplication instance;
    private TireConfigPreference config;

    public static TireApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        config = new TireConfigPreference(this);
    }

    /**
     * 配置，全应用共用一个
     */
    public TireConfigPreference getConfig() {
        return config;
    }

    /**
     * 已保存的用户，未登录时为null
     * A new User is read from the stored JSON on every call.
     */
    public User getSavedUser() {
        String json = config.getUset();
        // A null or empty JSON string gives null; otherwise Gson builds a User from it.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, User.class);
    }
}
