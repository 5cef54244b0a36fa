package com.galromex.bull.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TireUtil {

    /**
     * SimpleDateFormat keeps mutable state, which is why getTime is synchronized around this
     * shared instance.
     */
    private static final SimpleDateFormat GET_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        // getPackageInfo returns null when the lookup throws, and this dereference then throws
        // NullPointerException.
        return getPackageInfo(context).versionName;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * 获取包信息
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * 获取图片，并缩放
     *
     * @param context
     * @param resId
     * @return
     */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Bounds are set to the minimum size because some consumers draw a drawable only within
        // preset bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * 获取压力单位
     *
     * @param unit
     * @param pressure
     * @return
     */
    public static String getUnitPressure(String unit, float pressure) {
        // The factors fit a kPa input: 250 gives "2.50" for "Bar", "36.25" for "Psi", and "250"
        // for any other unit.
        int decimals = 0;
        if (TextUtils.equals(unit, "Bar")) {
            decimals = 2;
            pressure /= 100f;
        } else if (TextUtils.equals(unit, "Psi")) {
            decimals = 2;
            pressure *= 0.145f;
        } else decimals = 0;
        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%." + decimals + "f", pressure);
    }

    /**
     * 获取温度单位
     *
     * @param unit
     * @param temp
     * @return
     */
    public static int getUnitTemp(String unit, int temp) {
        // Converts Celsius to Fahrenheit and truncates toward zero: 25 gives 77, 21 gives 69 (from
        // 69.8); other units pass through.
        if (TextUtils.equals(unit, "\u2109")) {
            temp = (int) (temp * 1.8 + 32);
        }
        return temp;
    }

    /**
     * 获取时间
     *
     * @param time
     * @return
     */
    public static synchronized String getTime(long time) {
        Date date = new Date();
        // A time of 0 means the current time.
        if (time != 0) {
            date.setTime(time);
        }
        return GET_TIME_FORMAT.format(date);
    }

    /**
     * 跳转到应用商店
     *
     * @param context     上下文
     * @param packageName 需要跳转到应用商店的应用包名
     */
    public static void toMarket(Context context, String packageName) {
        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // With no app for the market scheme, the web download page opens instead; a failure
            // there propagates.
            context.startActivity(intent);
        } catch (Exception e) {
            // 没有应用商店时跳转到下载页
            e.printStackTrace();
            marketUri = Uri.parse("http://app.tirevendor.example/app/download.html");
            context.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
        }
    }

    /**
     * Return whether device use CN lang or not.
     *
     * @return true_: yes<br>
     * false: no
     */
    public static boolean isCN() {
        String lang = getLanguage();
        return !TextUtils.isEmpty(lang) && (lang.contains("ZH") || lang.contains("zh") || lang.contains("CN") || lang.contains("cn"));
    }

    /**
     * Return the language of the current phone.
     *
     * @return STRING
     */
    public static String getLanguage() {
        String language;

        // From API 24 this reads the first system locale rather than the process default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    /**
     * build uint16 from two bytes - assumes LE byte order
     *
     * @param hi,lo the hi and lo bytes to build the uint16 from
     * @return uint16
     */

    public static long buildUint16(byte hi, byte lo)
    {
        long result = 0;

        // Masking with 0xFF stops sign extension of negative bytes; both branches give hi*256+lo,
        // e.g. 0x12,0x34 gives 4660 and (byte)0x80,0x01 gives 32769.
        if((hi & 0x80) == 0x80){
            result = (0x8000 | ((((long)hi) & 0x7F) << 8) | (((long)lo) & 0xFF));
        }else{
            result = ((0xFFFFFFFF & (((long)lo) & 0xFF)) |((0xFFFFFFFF & (((long)hi) & 0xFF)) << 8));
        }
        return result;
    }

    /**
     * get the hi byte of a uint16 value - assumes LE byte order
     *
     * @param a uint16 value
     * @return hi byte of uint16
     */

    public static byte hiUint16(long  a)
    {
        // Bits above 15 are dropped: 0x1234 gives 0x12, and loUint16 gives 0x34.
        return ((byte)((a >> 8) & 0xFF ));
    }

    /**
     * get the lo byte of a uint16 value - assumes LE byte order
     *
     * @param a uint16 value
     * @return lo byte of uint16
     */

    public static byte loUint16(long a)
    {
        return ((byte)(a & 0xFF));
    }

}
