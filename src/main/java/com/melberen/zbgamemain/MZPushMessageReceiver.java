/*
 * Receives Meizu push SDK callbacks by extending MzPushMessageReceiver. Every override has an
 * empty body, so messages, registration and unregistration results, switch status, and tag and
 * alias results are all accepted and dropped.
 */
package com.melberen.zbgamemain;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MZPushMessageReceiver extends MzPushMessageReceiver
{

    @Override
    public void onMessage(Context context, String message)
    {

    }

    @Override
    public void onUnRegister(Context context, boolean success)
    {

    }

    /**
     * The push id is not stored here; GetXGToken reads tokens from the push SDKs instead.
     */
    @Override
    public void onRegister(Context context, String pushId)
    {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus)
    {

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus)
    {

    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus)
    {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus)
    {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus)
    {

    }
}
