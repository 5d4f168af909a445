package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Tencent XG push's configuration (a push service, served by no registry here): keeps
 * what is set for the app in the app's preferences, and gives the token that registration
 * (XGPushManager.bindAccount) gave this device.
 */
public class XGPushConfig
{
    private static boolean huaweiDebug;

    static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
    }

    public static void enableDebug(Context context, boolean debug)
    {
        prefs(context).edit().putBoolean("debug", debug).commit();
    }

    public static void enableOtherPush(Context context, boolean enable)
    {
        prefs(context).edit().putBoolean("other_push", enable).commit();
    }

    public static void setMiPushAppId(Context context, String appId)
    {
        prefs(context).edit().putString("mi_app_id", appId).commit();
    }

    public static void setMiPushAppKey(Context context, String appKey)
    {
        prefs(context).edit().putString("mi_app_key", appKey).commit();
    }

    public static void setMzPushAppId(Context context, String appId)
    {
        prefs(context).edit().putString("mz_app_id", appId).commit();
    }

    public static void setMzPushAppKey(Context context, String appKey)
    {
        prefs(context).edit().putString("mz_app_key", appKey).commit();
    }

    public static void setHuaweiDebug(boolean debug)
    {
        huaweiDebug = debug;
    }

    /** Null until the device has registered. */
    public static String getToken(Context context)
    {
        return prefs(context).getString("token", null);
    }
}
