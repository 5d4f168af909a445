/*
 * Keeps the token, bound account and tag set only in the app's preferences and makes up a random
 * token itself, where Tencent's push SDK registers the device with its servers.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Tencent XG push's manager (a push service, served by no registry here): registers
 * the device, binds an account to it and keeps its tag set, in the app's preferences.
 */
public class XGPushManager
{
    public static void bindAccount(Context context, String account, XGIOperateCallback callback)
    {
        if (account == null || account.isEmpty())
        {
            callback.onFail(account, -1, "account is empty");
            return;
        }
        String token = XGPushConfig.getToken(context);
        if (token == null)
        {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        XGPushConfig.prefs(context).edit().putString("token", token).putString("account", account).commit();
        callback.onSuccess(token, 0);
    }

    public static void delAccount(Context context, String account)
    {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        if (account != null && account.equals(prefs.getString("account", null)))
        {
            prefs.edit().remove("account").commit();
        }
    }

    public static void setTag(Context context, String tag)
    {
        Set<String> tags = tags(context);
        tags.add(tag);
        XGPushConfig.prefs(context).edit().putStringSet("tags", tags).commit();
    }

    public static void deleteTag(Context context, String tag)
    {
        Set<String> tags = tags(context);
        tags.remove(tag);
        XGPushConfig.prefs(context).edit().putStringSet("tags", tags).commit();
    }

    private static Set<String> tags(Context context)
    {
        return new HashSet<String>(XGPushConfig.prefs(context).getStringSet("tags", new HashSet<String>()));
    }
}
