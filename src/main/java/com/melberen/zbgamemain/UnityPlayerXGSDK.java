/*
 * Provides static push-service entry points, called from Unity, that each take a Context. The
 * account and token methods compare Build.MANUFACTURER with "vivo", ignoring case. They send vivo
 * devices to the vivo PushClient and all other devices to XG push through XGPushManager and
 * XGPushConfig. InitXGSdk starts registration, and its results arrive later in listener callbacks
 * that only log. DelAccount removes the binding on the same channel, while the tag methods always
 * use XG.
 */
package com.melberen.zbgamemain;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

/**
 * 供Unity项目调用的推送接口，vivo设备走vivo push，其他设备走信鸽推送
 **/
public class UnityPlayerXGSDK
{
    /**
     * accountId becomes the vivo alias or the XG account, and the Xiaomi and Meizu ids and keys
     * are used only on the non-vivo path.
     */
    public static void InitXGSdk(final Context activityContext, final String accountId, final String xmAppid,final String xmAppkey,final String mzAppid,final String mzAppkey)
    {
        if ("vivo".equalsIgnoreCase(Build.MANUFACTURER))
        {
            PushClient.getInstance(activityContext).initialize();
            // turnOnPush reports through a listener, and the alias is bound only inside it when
            // the state is 0, so binding never starts before push is turned on.
            PushClient.getInstance(activityContext).turnOnPush(new IPushActionListener()
            {
                @Override
                public void onStateChanged(int state)
                {
                    if (state != 0)
                    {
                        Log.d("VIVO_PUSH", "打开vivo push失败");
                    }
                    else
                    {
                        Log.d("VIVO_PUSH", "打开vivo push成功");
                        PushClient.getInstance(activityContext).bindAlias(accountId, new IPushActionListener()
                        {
                            @Override
                            public void onStateChanged(int state)
                            {
                                Log.d("VIVO_PUSH", "vivo push绑定账号成功");
                            }
                        });
                    }
                }
            });
        }
        else
        {
            // Debug logging, the other-push switch and the Xiaomi and Meizu credentials are all
            // set before bindAccount registers the account.
            XGPushConfig.enableDebug(activityContext, true);

            XGPushConfig.enableOtherPush(activityContext, true);
            XGPushConfig.setMiPushAppId(activityContext, xmAppid);
            XGPushConfig.setMiPushAppKey(activityContext, xmAppkey);
            XGPushConfig.setMzPushAppId(activityContext,mzAppid);
            XGPushConfig.setMzPushAppKey(activityContext,mzAppkey);
            XGPushConfig.setHuaweiDebug(true);   //华为调试模式，用于显示华为push的日志
            XGPushManager.bindAccount(activityContext, accountId, new XGIOperateCallback()
            {
                @Override
                public void onSuccess(Object data, int flag)
                {
                    // data is logged as the device token and not stored.
                    Log.d("TPush", "注册成功，设备token为：" + data);
                }

                @Override
                public void onFail(Object data, int errCode, String msg)
                {
                    Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });
        }
    }

    public static void DelAccount(final Context activityContext, final String accountId)
    {
        if ("vivo".equalsIgnoreCase(Build.MANUFACTURER))
        {
            // No listener is passed, so the unbind result is not reported.
            PushClient.getInstance(activityContext).unBindAlias(accountId, null);
        }
        else
        {
            XGPushManager.delAccount(activityContext, accountId);
        }
    }

    /**
     * Returns the vivo registration id or the XG token, depending on the manufacturer.
     */
    public static String GetXGToken(final Context activityContext)
    {
        String token;
        if ("vivo".equalsIgnoreCase(Build.MANUFACTURER))
        {
            token = PushClient.getInstance(activityContext).getRegId();
        }
        else
        {
            token = XGPushConfig.getToken(activityContext);
        }
        return token;
    }

    /**
     * Unlike the methods above, tags go through XGPushManager on every device, with no
     * manufacturer check.
     */
    public static void SetXGTag(final Context activityContext,final String tagName)
    {
        XGPushManager.setTag(activityContext, tagName);          //设置tag
    }

    public static void DeleteXGTag(final Context activityContext, final String tagName)
    {
        XGPushManager.deleteTag(activityContext, tagName);          //tag解绑
    }
}
