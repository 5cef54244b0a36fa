/*
 * Wraps runtime permission requests for one Activity and reports the outcome through an
 * OnPermissionListener. The varargs requestPermissions filters the given permissions down to those
 * not yet granted. If none remain it reports success at once; otherwise it asks the Activity using
 * PERMISSION_CODE. The Activity must forward its permission result to requestPermissionsResult,
 * which turns the result into a success or failure callback. Two static helpers check whether
 * location providers are on and send a broadcast intent aimed at the system settings.
 */
package com.galromex.bull.lib.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.galromex.bull.lib.interfaces.OnPermissionListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {
    private Activity activity;
    private OnPermissionListener onPermissionListener;
    /**
     * Rebuilt on each matching result and holds the permissions reported as DENIED in that result.
     */
    private List<String> refuses;

    public final int PERMISSION_CODE = 0x111;

    public PermissionsUtil(Activity activity, OnPermissionListener onPermissionListener) {
        this.activity = activity;
        this.onPermissionListener = onPermissionListener;
    }

    public void requestPermissions(String... permissions) {
        // Below API 23, or when everything is already granted, this is null, so the listener gets
        // success without any dialog.
        String[] denied = getDeniedPermissions(activity, permissions);
        if (denied != null && denied.length > 0) {
            requestPermissions(denied, PERMISSION_CODE);
        } else {
            onPermissionListener.onPermissionsSuccess();
        }
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        // Runtime requests only exist from API 23, so on older devices this does nothing and no
        // result callback follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            if (deniedPermissions.size() > 0) {
                return deniedPermissions.toArray(new String[deniedPermissions.size()]);
            }
        }
        // Null stands for both "pre-API 23" and "nothing denied"; callers must treat it like an
        // empty array.
        return null;
    }

    public boolean requestPermissionsResult(int requestCode, String[] permissions,
                                            int[] grantResults) {
        if (requestCode == PERMISSION_CODE) {
            boolean rationale = false;
            refuses = new ArrayList<>();
            // The loop stops at the first permission that still needs a rationale, so later
            // entries are not added to refuses. For example, grants of [GRANTED, DENIED] with no
            // rationale give refuses = [second permission], which ends in failure.
            for (int i = 0; i < grantResults.length; i++) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    rationale = true;
                    break;
                }
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    refuses.add(permissions[i]);
                }
            }
            // Success needs a result, no pending rationale and no DENIED result; an interrupted
            // request delivers none.
            if (rationale) {
                onPermissionListener.onPermissionsFail();
            } else if (refuses.size() == 0 && grantResults.length > 0) {
                onPermissionListener.onPermissionsSuccess();
            } else {
                onPermissionListener.onPermissionsFail();
            }
            // True means the request code matched and the result was handled here, whatever the
            // outcome.
            return true;
        }
        return false;
    }

    /**
     * True when either the GPS provider or the network provider is enabled.
     */
    public static final boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS定位是否开启
        boolean bGPS = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 判断网络定位是否开启
        boolean bNetwork = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (bGPS || bNetwork) {
            return true;
        } else {
            return false;
        }
    }

    public static final void openGPS(final Context context) {
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            // Wraps the intent as a broadcast PendingIntent and sends it at once; if it is
            // cancelled, that is only logged.
            PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

}
