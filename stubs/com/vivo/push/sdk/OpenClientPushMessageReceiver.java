package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

/**
 * Stand-in for vivo push's receiver base (a push service, served by no registry here): a
 * broadcast that carries a reg_id goes to onReceiveRegId, any other to onNotificationMessageClicked.
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String regId = intent.getStringExtra("reg_id");
        if (regId != null)
        {
            onReceiveRegId(context, regId);
        }
        else
        {
            onNotificationMessageClicked(context, new UPSNotificationMessage());
        }
    }

    public abstract void onReceiveRegId(Context context, String regId);

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage msg);
}
