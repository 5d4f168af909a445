package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for vivo push's client (a push service, served by no registry here): one per app. Push
 * turns on once initialized and gives the device a reg id; an alias binds while push is on. Reg id
 * and alias are kept in the app's preferences.
 */
public class PushClient
{
    private static PushClient instance;

    private final Context context;
    private boolean initialized;
    private boolean pushOn;

    private PushClient(Context context)
    {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context)
    {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
        {
            instance = new PushClient(app);
        }
        return instance;
    }

    private SharedPreferences prefs()
    {
        return context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
    }

    public void initialize()
    {
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener)
    {
        if (!initialized)
        {
            listener.onStateChanged(1);
            return;
        }
        if (getRegId() == null)
        {
            prefs().edit().putString("reg_id", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        pushOn = true;
        listener.onStateChanged(0);
    }

    public void bindAlias(String alias, IPushActionListener listener)
    {
        if (!pushOn)
        {
            listener.onStateChanged(1);
            return;
        }
        prefs().edit().putString("alias", alias).commit();
        listener.onStateChanged(0);
    }

    public void unBindAlias(String alias, IPushActionListener listener)
    {
        if (alias != null && alias.equals(prefs().getString("alias", null)))
        {
            prefs().edit().remove("alias").commit();
        }
        if (listener != null)
        {
            listener.onStateChanged(0);
        }
    }

    /** Null until push has been turned on. */
    public String getRegId()
    {
        return prefs().getString("reg_id", null);
    }
}
