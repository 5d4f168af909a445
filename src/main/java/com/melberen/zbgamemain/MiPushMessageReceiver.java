/*
 * Subclasses the Xiaomi PushMessageReceiver unchanged, keeping all of the library's callbacks.
 */
package com.melberen.zbgamemain;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushMessageReceiver extends PushMessageReceiver
{
}
