/*
 * Extends the vivo OpenClientPushMessageReceiver; both callbacks, for the registration id and for
 * a clicked notification, receive their data and ignore it.
 */
package com.melberen.zbgamemain;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VIVOPushMessageReceiver extends OpenClientPushMessageReceiver
{
    @Override
    public void onReceiveRegId(Context context, String regId)
    {

    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg)
    {


    }
}
