package com.galromex.bull;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.galromex.bull.lib.tire.BluetoothLeService;
import com.galromex.bull.ui.TireLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 手机替身 / The phone around the app under Robolectric, for the start and the tests: BLE feature,
 * permissions, Bluetooth and location switches, the bound BluetoothLeService, and the launcher.
 */
public class Host {

    public static Application phone(boolean bluetooth, boolean location) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, location);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Robolectric 把绑定交给服务本身 / bindService reaches the service's own binder
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        return app;
    }

    /** Starts the launcher activity and runs the main looper for the given time. */
    public static TireLoginActivity launch(long millis) {
        TireLoginActivity activity = Robolectric.buildActivity(TireLoginActivity.class).setup().get();
        run(millis);
        return activity;
    }

    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** 等应用自己的线程（网络、固件发送），最多约 20 秒 / waits for the app's own threads (network, block sender) */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            run(10);
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }
}
