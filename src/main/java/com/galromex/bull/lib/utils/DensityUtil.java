/*
 * Reads screen size from the context's display metrics and turns dimension strings such as "15dip"
 * or "12sp" into whole pixels.
 */
package com.galromex.bull.lib.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {

    /**
     * 屏幕宽度（px）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dip 转 px, e.g. "15dip"
     */
    public static int dip2px(Context context, String dip) {
        return toPx(context, TypedValue.COMPLEX_UNIT_DIP, dip);
    }

    /**
     * sp 转 px, e.g. "12sp"
     */
    public static int sp2px(Context context, String sp) {
        return toPx(context, TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private static int toPx(Context context, int unit, String value) {
        // Every character other than digits and dots is dropped, so "15dip" becomes 15; a string
        // left empty, or with two dots, makes parseFloat throw NumberFormatException.
        float number = Float.parseFloat(value.replaceAll("[^0-9.]", ""));
        // Adding 0.5 before the cast rounds to the nearest pixel: 15dip at density 1.5 is 22.5,
        // which gives 23.
        return (int) (TypedValue.applyDimension(unit, number, context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
