/*
 * Detects whether the device has a screen cutout by querying manufacturer-specific APIs through
 * reflection, the package manager or system properties. allowDisplayToCutout takes the current
 * Unity activity and runs the probes in a fixed order. It stops at the first probe that reports a
 * cutout and caches the answer in a static field. Every probe except the Flyme one first checks
 * Build.MANUFACTURER and returns false on other devices. Exceptions inside the reflective probes
 * are caught and end in false.
 */
package com.melberen.projectNeko;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class CutoutUtil
{
    /**
     * Null until the first call to allowDisplayToCutout, then holds its answer for as long as the
     * class stays loaded, so later calls skip every probe.
     */
    private static Boolean sAllowDisplayToCutout = null;

    /* 设备是否带缺口屏，首次检测后缓存结果 */
    public static boolean allowDisplayToCutout()
    {
        // Read on every call, even when the cached answer is returned; the probes use it only for
        // its class loader or package manager.
        Activity context = UnityPlayer.currentActivity;

        // The chain stops at the first true, so later probes never run on a device that already
        // reported a cutout; the assignment inside each return stores the result before returning
        // it.
        if (sAllowDisplayToCutout == null)
        {
            if (hasCutout_Huawei(context)) //华为
            {
                return (sAllowDisplayToCutout = true);
            }

            else if (hasCutout_OPPO(context))   //OPPO
            {
                return (sAllowDisplayToCutout = true);
            }

            else if (hasCutout_VIVO(context))   //VIVO
            {
                return (sAllowDisplayToCutout = true);
            }

            else if (hasCutout_XIAOMI(context))     //XIAOMI
            {
                return (sAllowDisplayToCutout = true);
            }

            else if (hasCutout_Flyme(context))  //魅族
            {
                return (sAllowDisplayToCutout = true);
            }

            else
            {
                // False is cached as well, so a device with no detected cutout is never probed
                // again.
                return (sAllowDisplayToCutout = false);
            }
        }

        return sAllowDisplayToCutout.booleanValue();
    }

    /**
     * Huawei has cutout
     **/
    private static boolean hasCutout_Huawei(Context context)
    {
        boolean result = false;

        if (!Build.MANUFACTURER.equalsIgnoreCase("HUAWEI"))
        {
            return false;
        }

        // Any exception, such as the class not being found, is swallowed and result stays false.
        try
        {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");

            if (null != HwNotchSizeUtil)
            {
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                // hasNotchInScreen is looked up with no parameters and invoked on the Class
                // object, and the returned Boolean is unboxed.
                result = (Boolean)get.invoke(HwNotchSizeUtil);
            }
        }
        catch (Exception e)
        {

        }

        return result;
    }

    /**
    *    OPPO has cutout
    */
    private static boolean hasCutout_OPPO(Context context)
    {
        if (!Build.MANUFACTURER.equalsIgnoreCase("oppo"))
        {
            return false;
        }

        // Asks the package manager for a manufacturer system feature; unlike the reflective
        // probes, this call has no try/catch.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
    *    VIVO has cutout
    */
    private static boolean hasCutout_VIVO(Context context)
    {
        boolean result = false;

        if (!Build.MANUFACTURER.equalsIgnoreCase("vivo"))
        {
            return false;
        }

        try
        {
            ClassLoader cl = context.getClassLoader();
            Class FtFeatureUtil = cl.loadClass("android.util.FtFeature");

            if (null != FtFeatureUtil)
            {
                Method get = FtFeatureUtil.getMethod("isFeatureSupport", int.class);

                // Invokes isFeatureSupport with the int argument 0x20 and unboxes the Boolean
                // result; exceptions leave result false.
                result = (Boolean)get.invoke(FtFeatureUtil, 0x20);
            }
        }
        catch (Exception e)
        {

        }

        return result;
    }

    /**
    *    FLYME has cutout
    */
    private static boolean hasCutout_Flyme(Context context)
    {
        boolean mHasNotch = false;

        try
        {
            // No manufacturer check here: on a device without this class, Class.forName throws,
            // and the error is logged under the tag ERROR before false is returned.
            Class mClass = Class.forName("flyme.config.FlymeFeature");
            Field cls = mClass.getDeclaredField("IS_FRINGE_DEVICE");
            // get(null) reads a static field, and its Boolean value is unboxed.
            mHasNotch = (Boolean) cls.get(null);
        }
        catch (Exception e)
        {
            Log.e("ERROR", e.toString());
        }

        return mHasNotch;
    }

    /**
     *    Xiaomi has cutout
     */
    private static boolean hasCutout_XIAOMI(Context context)
    {
        boolean result = false;

        if (!Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
        {
            return false;
        }

        try
        {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Class[] paramTypes = { String.class, int.class };
            Method get = SystemProperties.getMethod("getInt", paramTypes);

            Object[] params = { "ro.miui.notch", 0 };
            // Only a value of exactly 1 counts: a missing property yields the default 0, so result
            // stays false, and a value of 2 also gives false.
            result = 1 == (Integer) get.invoke(SystemProperties, params);
        }
        catch (Exception e)
        {

        }

        return result;
    }

}
