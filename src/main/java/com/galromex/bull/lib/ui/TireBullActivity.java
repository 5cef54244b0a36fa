/*
 * Main tire-pressure screen: it binds BluetoothLeService, receives its callbacks through
 * OnBluetoothListener, and turns them into TireBullFragmentEvent posts on EventBus for the hosted
 * fragments. A side drawer switches the content area between TireBullFragment,
 * SystemProgramFragment and TireAboutFragment. The drawer stays locked closed until a device
 * connects, and it locks again when Bluetooth is switched off. Shared flags link the steps:
 * isSwitch holds the last Bluetooth on/off report, isShowConnect postpones a connect prompt until
 * Bluetooth comes on, and isSensor records whether TireBullFragment is in sensor-matching mode.
 * PointDialog results come back through OnPointDefine as integer types.
 */
package com.galromex.bull.lib.ui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.bean.TireDateVo;
import com.galromex.bull.lib.dialog.PointDialog;
import com.galromex.bull.lib.event.TireAboutEvent;
import com.galromex.bull.lib.event.TireBullFragmentEvent;
import com.galromex.bull.lib.preferences.TireConfigPreference;
import com.galromex.bull.lib.tire.BluetoothLeService;
import com.galromex.bull.lib.tire.OnBluetoothListener;
import com.galromex.bull.lib.tire.firmware.FirmwareUpgradeUtil;
import com.galromex.bull.lib.ui.fragment.SystemProgramFragment;
import com.galromex.bull.lib.ui.fragment.TireAboutFragment;
import com.galromex.bull.lib.ui.fragment.TireBullFragment;
import com.galromex.bull.lib.utils.FragmentUtil;
import com.galromex.bull.lib.utils.TtsUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TireBullActivity extends FragmentActivity implements View.OnClickListener, OnBluetoothListener
        , PointDialog.OnPointDefineListener {
    protected FragmentUtil mFragmentUtil;
    private BluetoothLeService mService;
    /**
     * True while TireBullFragment is open for sensor matching rather than as the home pressure
     * view; the back key reads it to choose between leaving the app and going home.
     */
    private boolean isSensor = false;

    /**
     * Non-null only after onServiceConnected, so initBluetooth uses it to avoid binding a second
     * time.
     */
    private BluetoothLeService.LocalBinder mBinder;
    private BluetoothConnection mConnection;
    protected TextView titleText;
    protected DrawerLayout mDrawerLayout;
    private View moreSettings;

    private CheckBox checkVoice;
    protected TireConfigPreference configPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tire_bull);
        /***
         *屏幕常亮
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // init runs before initBluetooth because the service connection callback opens a fragment
        // through mFragmentUtil, which init creates.
        init();
        initClick();
        initBluetooth();
    }

    protected TextView home;
    protected TextView about;

    private void init() {
        titleText = findViewById(R.id.title_text);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        moreSettings = findViewById(R.id.more_settings_view);
        checkVoice = findViewById(R.id.check_voice);
        home = findViewById(R.id.home);
        about = findViewById(R.id.about);
        mFragmentUtil = FragmentUtil.newInstance(this, R.id.fragment_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        checkVoice.setOnClickListener(this);
        // Subclasses may set configPreference before init runs; a new instance is made only when
        // none exists yet.
        if (configPreference == null)
            configPreference = new TireConfigPreference(this);
        checkVoice.setChecked(configPreference.isVoice());
    }

    /**
     * Called once permissions are granted: it initialises text-to-speech, and it asks for an
     * automatic connection only if the service is already bound, since fragments need mService to
     * connect.
     */
    public void applyPermissionSuccess() {
        TtsUtil.getInstance().init(this);
        if (mService != null) {
            /***
             * 申请连接蓝牙
             */
            EventBus.getDefault().post(new TireBullFragmentEvent(TireBullFragmentEvent.Tire.AUTO_CONNECT));
        }
    }

    private void initClick() {
        findViewById(R.id.home).setOnClickListener(onClickListener);
        findViewById(R.id.bind_new_device).setOnClickListener(onClickListener);
        findViewById(R.id.sensor_matching).setOnClickListener(onClickListener);
        findViewById(R.id.system_program).setOnClickListener(onClickListener);
        findViewById(R.id.about).setOnClickListener(onClickListener);
        findViewById(R.id.my_account).setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on resume so the checkbox matches a voice setting that another screen, such as
        // DebugModeActivity, changed meanwhile.
        checkVoice.setChecked(configPreference.isVoice());
    }

    /**
     * Binding with BIND_AUTO_CREATE starts the service if needed; the service becomes usable only
     * in BluetoothConnection.onServiceConnected, not when this method returns.
     */
    private void initBluetooth() {
        if (mBinder == null) {
            Intent service = new Intent(this, BluetoothLeService.class);
            mConnection = new BluetoothConnection();
            bindService(service, mConnection, Context.BIND_AUTO_CREATE);
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tire_more) {
            if (mDrawerLayout.isDrawerOpen(moreSettings)) {
                mDrawerLayout.closeDrawer(moreSettings);
            } else {
                mDrawerLayout.openDrawer(moreSettings);
            }
        } else if (view.getId() == R.id.check_voice) {
            configPreference.setVoice(checkVoice.isChecked());
            TtsUtil.getInstance().stopSpeaking();
            // SystemProgramFragment keeps its own voice state, so it is told to refresh when it is
            // the fragment on screen.
            if (mFragmentUtil.getFragment() instanceof SystemProgramFragment) {
                SystemProgramFragment programFragment = (SystemProgramFragment) mFragmentUtil.getFragment();
                programFragment.setVoice();
            }
        }
    }

    public void setAbout() {
        // Any connection state other than connected shows the connect-device prompt instead of
        // opening About.
        if (mService.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            // Dialog type 0 sends the result to OnPointDefine case 0, which clears the bound
            // device and prompts for a new connection.
            PointDialog.showPointDialog(this, R.string.connect_device, R.string.more_point, this, 0);
            return;
        }
        // Reuses the drawer click handler so About opens with the same title change and
        // firmware-programming guard as a drawer tap.
        onClickListener.onClick(about);
    }

    public void setHome() {
        onClickListener.onClick(home);
    }

    /**
     * Shared handler for every drawer item; setAbout, setHome and the back key also call it
     * directly with the stored home or about view.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // While firmware programming runs on SystemProgramFragment, every navigation is
            // blocked so the upgrade screen cannot be replaced mid-transfer.
            if (mFragmentUtil.getFragment() instanceof SystemProgramFragment && FirmwareUpgradeUtil.getInstance().isProgramming()) {
                PointDialog.showPointDialog(TireBullActivity.this, R.string.firmware_upgrade, R.string.firmware_upgrade_point);
                return;
            }
            // Sensor matching and system program also require the connected state.
            if ((view.getId() == R.id.sensor_matching || view.getId() == R.id.system_program) && mService.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
                PointDialog.showPointDialog(TireBullActivity.this, R.string.connect_device, R.string.more_point);
                return;
            }
            // Home and sensor matching share TireBullFragment; for example, tapping
            // sensor_matching sets isSensor to true, shows the sensor title, and posts SENSOR with
            // true so the fragment switches mode.
            if (view.getId() == R.id.home || view.getId() == R.id.sensor_matching) {
                isSensor = view.getId() == R.id.sensor_matching;
                titleText.setText(isSensor ? R.string.sensor_matching : R.string.tire_pressure_name);
                mDrawerLayout.closeDrawers();
                mFragmentUtil.openFragment(TireBullFragment.class, null);
                EventBus.getDefault().post(new TireBullFragmentEvent(TireBullFragmentEvent.Tire.SENSOR, isSensor));
            } else if (view.getId() == R.id.bind_new_device) {
                mDrawerLayout.closeDrawers();
                mFragmentUtil.openFragment(TireBullFragment.class, null);
                // TireBullFragment is opened before the dialog so that confirming (type 0) leaves
                // the connect prompt on the pressure screen.
                PointDialog.showPointDialog(TireBullActivity.this, R.string.bind_new_device, R.string.binding_device_point, TireBullActivity.this::OnPointDefine, 0);
            } else if (view.getId() == R.id.system_program) {
                titleText.setText(R.string.system_program);
                mDrawerLayout.closeDrawers();
                mFragmentUtil.openFragment(SystemProgramFragment.class, null);
            } else if (view.getId() == R.id.about) {
                titleText.setText(R.string.about);
                mDrawerLayout.closeDrawers();
                Bundle bundle = new Bundle();
                // The About fragment receives the version and voltage values last cached by
                // setTireVoltage; they are 0 until that method has run.
                bundle.putFloat("VERSION", version);
                bundle.putFloat("INPUT", input);
                bundle.putFloat("OUTPUT", output);
                mFragmentUtil.openFragment(TireAboutFragment.class, bundle);
            } else if (view.getId() == R.id.my_account) {
                myAccount();
            }
        }
    };


    private class BluetoothConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is set before init, so any callback that init raises already reaches
            // this activity.
            mBinder = (BluetoothLeService.LocalBinder) service;
            mService = mBinder.getService();
            mService.setOnBluetoothListener(TireBullActivity.this);
            mService.init();
            mFragmentUtil.openFragment(TireBullFragment.class, null);
            // FirmwareUpgradeUtil needs the bound service, so it can only be initialised here,
            // after binding has finished.
            FirmwareUpgradeUtil.getInstance().init(TireBullActivity.this, mService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    public BluetoothLeService getService() {
        return mService;
    }

    /**
     * Last Bluetooth on/off state reported by the service; onBluetoothConnect and OnPointDefine
     * use it to decide whether Bluetooth must be enabled first.
     */
    public boolean isSwitch;

    @Override
    public void onBluetoothSwitch(boolean isSwitch) {
        this.isSwitch = isSwitch;
        if (!isSwitch) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // A connect prompt that OnPointDefine postponed while Bluetooth was off is shown on the
        // next switch report, and then cleared so it fires only once.
        if (isShowConnect) {
            isShowConnect = false;
            EventBus.getDefault().post(new TireBullFragmentEvent(TireBullFragmentEvent.Tire.SHOW_CONNECT));
        }
        EventBus.getDefault().post(new TireBullFragmentEvent(TireBullFragmentEvent.Tire.BLUETOOTH_SWITCH, isSwitch));
    }

    @Override
    public void onBluetoothScan(BluetoothDevice device) {
        // Only devices whose trimmed name begins with the TPMS prefix are forwarded to the
        // fragments as scan results; nameless devices are skipped.
        if (device.getName() != null && device.getName().trim().startsWith("TPMS")) {
            EventBus.getDefault().post(new TireBullFragmentEvent(TireBullFragmentEvent.Tire.BLUETOOTH_DEVICE, device));
        }
    }

    @Override
    public void onBluetoothStopScan() {
        EventBus.getDefault().post(new TireBullFragmentEvent(TireBullFragmentEvent.Tire.STOP_SCAN));
    }

    @Override
    public void onBluetoothConnect(boolean connected) {
        // Connection reports that arrive while Bluetooth is marked off are ignored, so a
        // disconnect caused by switching off does not reopen the home screen.
        if (!isSwitch) return;
        if (connected) {
            mService.stopScan();
            // A new connection clears the upgrade flag, so a later disconnect is not taken as the
            // end of an upgrade.
            FirmwareUpgradeUtil.getInstance().setUpgrade(false);
            EventBus.getDefault().post(new TireBullFragmentEvent(TireBullFragmentEvent.Tire.DEVICE_CONNECT, true));
            if (connected) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        } else {
            // With the upgrade flag set, a disconnect is read as the device restarting after a
            // finished firmware upgrade, so success is shown before the reconnection.
            if (FirmwareUpgradeUtil.getInstance().isUpgrade()) {
                FirmwareUpgradeUtil.getInstance().setUpgrade(false);
                Toast.makeText(this, R.string.update_success, Toast.LENGTH_LONG).show();
            }
            // Any disconnect sends the user back to the pressure screen and asks the fragment to
            // reconnect.
            mFragmentUtil.openFragment(TireBullFragment.class, null);
            titleText.setText(R.string.tire_pressure_name);
            EventBus.getDefault().post(new TireBullFragmentEvent(TireBullFragmentEvent.Tire.RECONNECTION));
        }
    }

    @Override
    public void onNotSupportBluetooth() {
        PointDialog.showPointDialog(this, R.string.point, R.string.not_support_bluetooth);
    }

    /**
     * Set when a rebind has to enable Bluetooth first; onBluetoothSwitch reads and clears it.
     */
    private boolean isShowConnect = false;

    public  void uploadTireData(List<TireDateVo> vos) {
    }

    public void myAccount() {
    }

    public void tireManage() {

    }

    /**
     * Type values: 1 asks the fragment to connect a device, 0 forgets the bound device and starts
     * a new pairing, and 3 ends the process; any other value does nothing.
     */
    @Override
    public void OnPointDefine(int type) {
        switch (type) {
            case 1:
                EventBus.getDefault().post(new TireBullFragmentEvent(TireBullFragmentEvent.Tire.CONNECT_DEVICE));
                break;
            case 0:
                configPreference.cleanMac();
                // With Bluetooth off, the connect prompt has to wait for the on-switch callback;
                // with it on, the current link is dropped and the prompt is shown at once.
                if (!isSwitch) {
                    mService.enable();
                    isShowConnect = true;
                } else {
                    mService.disconnect();
                    EventBus.getDefault().post(new TireBullFragmentEvent(TireBullFragmentEvent.Tire.SHOW_CONNECT));
                }
                break;
            case 3:
                System.exit(0);
                break;
        }
    }
    private float version;
    private float input;
    private float output;
    private boolean isFirmware = false;
    /**
     * Caches the device readings for the About bundle, starts the firmware upgrade check only on
     * the first call, and posts every reading to an About fragment that may already be open.
     */
    public void setTireVoltage(float input, float output, float version) {
        this.version = version;
        this.input = input;
        this.output = output;
        if (!isFirmware) {
            isFirmware = true;
            FirmwareUpgradeUtil.getInstance().startUpgrade(true);
        }
        EventBus.getDefault().post(new TireAboutEvent(version, input, output));
    }

    public void getVersion() {

    }


    /**
     * Lets fragments bring the drawer checkbox back in line after they change the voice setting.
     */
    public void setVoice() {
        checkVoice.setChecked(configPreference.isVoice());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the home pressure view, back sends the user to the launcher with a home intent,
            // so the activity is kept instead of finished.
            if (!isSensor && mFragmentUtil.getFragment() instanceof TireBullFragment) {
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                startActivity(homeIntent);
                return true;
            } else if (mFragmentUtil.getFragment() instanceof SystemProgramFragment && FirmwareUpgradeUtil.getInstance().isProgramming()) {
                PointDialog.showPointDialog(TireBullActivity.this, R.string.firmware_upgrade, R.string.firmware_upgrade_point);
                return false;
            }
            // From any other fragment, back returns to the home view through the drawer handler
            // instead of leaving the screen.
            onClickListener.onClick(home);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unbinding here ends this activity's use of mService; text-to-speech is released together
        // with it.
        unbindService(mConnection);
        TtsUtil.getInstance().destroy();
        super.onDestroy();
    }

}
