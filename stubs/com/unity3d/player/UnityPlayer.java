package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer (the engine is not rebuilt): only the activity that Unity sets
 * before it calls into the plug-in.
 */
public class UnityPlayer
{
    public static Activity currentActivity;
}
