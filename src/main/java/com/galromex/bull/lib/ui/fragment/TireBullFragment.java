/*
 * Runs the tire-pressure screen: four tire views, Bluetooth device picking and connecting,
 * sensor-ID pairing, and a periodic upload of readings. Parsed readings come in through the
 * TireByteData listener callbacks, and the fragment drives BluetoothLeService in return. UI
 * changes from those callbacks are posted through containerView, so they run on the main thread.
 * EventBus events from elsewhere switch modes and connection state. deviceMac, isLearn, position
 * and isSensor are shared by these paths. onAttach must run before onCreateView so that init can
 * use the activity's service.
 */
package com.galromex.bull.lib.ui.fragment;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.bean.TireDateVo;
import com.galromex.bull.lib.dialog.ConnectDeviceDialog;
import com.galromex.bull.lib.dialog.PointDialog;
import com.galromex.bull.lib.event.DebugModeEvent;
import com.galromex.bull.lib.event.TireBullFragmentEvent;
import com.galromex.bull.lib.preferences.TireConfigPreference;
import com.galromex.bull.lib.tire.BluetoothLeService;
import com.galromex.bull.lib.tire.OnTireDataListener;
import com.galromex.bull.lib.tire.TireByteData;
import com.galromex.bull.lib.ui.TireBullActivity;
import com.galromex.bull.lib.utils.DensityUtil;
import com.galromex.bull.lib.utils.TireUtil;
import com.galromex.bull.lib.view.TireView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("FieldCanBeLocal")
public class TireBullFragment extends Fragment implements View.OnClickListener,
        ConnectDeviceDialog.OnConnectDeviceListener, OnTireDataListener, PointDialog.OnPointDefineListener, DialogInterface.OnDismissListener {

    /**
     * Inflated once and then reused, so init runs only once per fragment instance even if
     * onCreateView is called again.
     */
    private View containerView;
    private FrameLayout tireBullView;
    private TextView bluetoothSwitch;
    private AlphaAnimation alphaAnimation;
    private TireConfigPreference configPreference;
    private ConnectDeviceDialog mConnectDeviceDialog;
    private BluetoothLeService mService;
    private String deviceMac;
    private TireBullActivity activity;
    /**
     * Filled in init from tire_view_1 to tire_view_4, so index 0..3 stands for tire number 1..4.
     */
    private List<TireView> tireViews = new ArrayList<>();
    /**
     * Last voltage per tire, written only for readings above -1. An entry stays null until a tire
     * reports one.
     */
    private Float[] voltages = new Float[4];
    /**
     * onTireData appends to this list. The upload loop in sendTireData hands it to the activity
     * and then clears it.
     */
    List<TireDateVo> tireDateVos = Collections.synchronizedList(new ArrayList<>());
    /**
     * Carries only the self-rescheduling upload loop, which is cancelled on disconnect and in
     * onDestroy.
     */
    private Handler mHandler = new Handler();
    private ImageView imageCat;
    private int catWidth;
    private LinearLayout quickMatchView;
    private TextView sensorQuickMatch;
    /**
     * Set by deviceLearn and cleared by a learn failure, a learn success or an exit from pairing.
     * While it is true, a tire click cannot start another pairing.
     */
    private boolean isLearn = false;
    /**
     * Zero-based index of the tire being paired, or -1 before any pairing has started.
     */
    private int position = -1;
    private List<Integer> learnSuccess = new ArrayList<>();
    private String mac;
    private boolean isCorrect;
    PointDialog pointDialog;
    private ViewStub quickMatchStub;
    private CheckBox sensorMatch;
    /**
     * The clicked view's tag must hold an Integer index into tireViews. A tire in learn status 1
     * cancels pairing when clicked; any other tire starts pairing only when none is running.
     */
    private View.OnClickListener tireClickListener = view -> {
        int index = (int) view.getTag();
        if (tireViews.get(index).getLearnStatus() == 1) {
            mService.exitPairing();
        } else if (!isLearn) {
            deviceLearn(index);
        }
    };
    /**
     * Pixel sizes computed on the first setOrientation call. Zero means they are not yet computed.
     */
    private int dp_15 = 0;
    private int dp_5;
    private int paddingLeft = 0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (TireBullActivity) context;
        mService = activity.getService();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.fragment_tire_bull, container, false);
            init();
        }
        return containerView;
    }

    private void init() {
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        configPreference = new TireConfigPreference(getContext());
        tireBullView = containerView.findViewById(R.id.tire_bull_view);
        bluetoothSwitch = containerView.findViewById(R.id.bluetooth_switch);
        quickMatchStub = containerView.findViewById(R.id.quick_match_stub);
        imageCat = containerView.findViewById(R.id.image_cat);
        containerView.findViewById(R.id.power_manage).setOnClickListener(this);
        containerView.findViewById(R.id.tire_manage).setOnClickListener(this);
        imageCat.setOnClickListener(this);
        // Looks up the ids tire_view_1 to tire_view_4 by name, in order.
        for (int i = 1; i < 5; i++) {
            TireView tireView = containerView.findViewById(getResources().getIdentifier("tire_view_" + i, "id", getContext().getPackageName()));
            tireView.setOnClickListener(tireClickListener);
            tireViews.add(tireView);
        }
        // Makes this fragment the receiver of the parser's tire callbacks.
        TireByteData.getInstance().setOnTireDataListener(this);
        if (mService != null){
            mService.initIalize();
        }
        // Lays out for the current orientation. Later changes come through onConfigurationChanged.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        setOrientation(orientation);
    }

    private void setDimenCat(int orientation) {
        // The image is catWidth wide and twice as tall. A landscape screen height of 1080 gives
        // 216x432 px; a portrait width of 1080 gives 360x720 px.
        catWidth = orientation == Configuration.ORIENTATION_LANDSCAPE
                ? DensityUtil.getHeight(getContext()) / 5 : DensityUtil.getWidth(getContext()) / 3;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(catWidth, catWidth * 2);
        layoutParams.gravity = Gravity.CENTER;
        imageCat.setLayoutParams(layoutParams);
    }

    public void showConnectDeviceDialog() {
        // A new dialog is made on each call. Its dismissal reaches onDismiss, which restarts
        // scanning.
        mConnectDeviceDialog = new ConnectDeviceDialog(getContext(), this);
        mConnectDeviceDialog.setOnDismissListener(this);
        mConnectDeviceDialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.image_cat) {
            // The picker does not open without a service, or while the state is -1 or connected.
            if (mService == null || mService.getConnectionState() == -1 ||
                    mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED)
                return;
            showConnectDeviceDialog();
        } else if (id == R.id.sensor_match) {
            configPreference.setSensorMatch(sensorMatch.isChecked());
        } else if (id == R.id.power_manage) {
            activity.setAbout();
        } else if (id == R.id.tire_manage) {
            activity.tireManage();
        }
    }

    @Override
    public void onSearchAgain() {
        if (mService != null) {
            mService.renewScan();
            mService.delayedStopScan();
        }
    }

    public void connectDevice() {
        // Connects only with a known address, with the activity's isSwitch set, and with a state
        // below 1. States -1 and 0 pass; a connected state of 2 is skipped.
        if (!TextUtils.isEmpty(deviceMac) && activity.isSwitch && mService.getConnectionState() < 1) {
            mService.connect(deviceMac);
        }
    }

    public void autoConnect() {
        // Only scans. The connection follows when a BLUETOOTH_DEVICE event reports the saved
        // address.
        if (!TextUtils.isEmpty(deviceMac)) {
            mService.startScan();
        }
    }

    @Override
    public void onConnectDevice(BluetoothDevice device) {
        // Stops scanning and takes the picked address. Forcing state 0 lets connectDevice's
        // below-1 check pass.
        mService.stopScan();
        deviceMac = device.getAddress();
        mService.setConnectionState(0);
        connectDevice();
    }

    @Override
    public void onTireData(int tire, float pressure, int temperature, float voltage, int[] errorFrames) {
        // Readings are ignored until a device address is known.
        if (TextUtils.isEmpty(deviceMac))
            return;
        // Records are kept for upload even when the tire number has no matching tire view.
        tireDateVos.add(new TireDateVo(tire, deviceMac, pressure, voltage, temperature));
        containerView.post(() -> {
            // The first reading hides the connection prompt.
            if (bluetoothSwitch.getVisibility() == View.VISIBLE)
                bluetoothSwitch.setVisibility(View.INVISIBLE);
            // Tire numbers 1..4 map to tireViews indexes 0..3.
            if (tire > 0 && tire < 5) {
                tireViews.get(tire - 1).setContent(tire, pressure, temperature, errorFrames, voltage);
                if (voltage > -1) {
                    voltages[tire - 1] = voltage;
                }
            }
        });
    }

    @Override
    public void onTireVoltage(boolean location, float input, float output, float version) {
        if (TextUtils.isEmpty(deviceMac)) {
            return;
        }
        containerView.post(() -> {
            // Checked when the post runs, so voltages arriving after the state leaves connected
            // are dropped.
            if (mService.getConnectionState() != BluetoothProfile.STATE_CONNECTED)
                return;
            if (bluetoothSwitch.getVisibility() == View.VISIBLE) {
                bluetoothSwitch.setVisibility(View.INVISIBLE);
            }
            // Hands the input and output voltages and the version to the activity, then saves the
            // location flag.
            activity.setTireVoltage(input,output,version);
            configPreference.setLocation(location);
        });
    }

    @Override
    public void onTireThreshold(int frontHigh, int frontLow, int rearHigh, int rearLow, int temperature) {
        // Ignored when no device address is known.
        if (TextUtils.isEmpty(deviceMac))
            return;
        // The preference takes each low limit before its high one, so the argument order differs
        // from the callback.
        configPreference.setThreshold(frontLow, frontHigh, rearLow, rearHigh, temperature);
    }

    @Override
    public void onTireMacs(String macs) {
        // Stores the reported MACs both in the field and in preferences. The verify result comes
        // back through onTireMacVerify.
        mac = macs;
        configPreference.setMac(macs);
        mService.verifyMac(macs);
    }

    @Override
    public void onTireMacVerify(boolean isCorrect) {
        this.isCorrect = isCorrect;
        containerView.post(() -> {
            if (!isCorrect){
                if (pointDialog == null || !pointDialog.isShowing()){
                    pointDialog = PointDialog.showVerifyPointDialog(getContext(), this);
                }
            }else{
                if (pointDialog != null && pointDialog.isShowing()) {
                    pointDialog.dismiss();
                }
                TireByteData.getInstance().setDebug(configPreference.isDebug());
                mService.debug(configPreference.isDebug());
            }
        });
    }

    @Override
    public void onTireSensorId(int index, String sensorId, byte[] result) {
        // Applied after 100 ms. Only tire numbers 1..4 have views; result is not used here.
        containerView.postDelayed(() -> {
            if (index > 0 && index < 5) {
                tireViews.get(index - 1).setSensorId(sensorId);
            }
        },100);
    }

    @Override
    public void onTireSensorLearn(byte id, String result) {
        containerView.post(() -> {
            if (id == -1) {
                isLearn = false;
                if (position >= 0 && position < 4) {
                    tireViews.get(position).setLearnStatus(3, result);
                }
            } else if (id == 0x00) {
                tireViews.get(position).setLearnStatus(1, result);
            } else {
                int tire = TireByteData.getInstance().getTemBase(id);
                if (tire > 0 && tire < 5) {
                    isLearn = false;
                    learnSuccess.add(tire - 1);
                    tireViews.get(tire - 1).setLearnStatus(2, result);
                    sensorMatch(tire - 1);
                }
            }
        });
    }

    // Quick match pairs the tires in the order 0 -> 1 -> 3 -> 2.
    private void sensorMatch(int index) {
        // With quick match off, each success ends pairing. With it on, success on index 0 starts
        // pairing index 1, then 3, then 2. Success on index 2 shows a toast and returns the
        // activity home.
        if (configPreference.isSensorMatch()){
            if (index == 0){
                deviceLearn(1);
            }else if(index == 1){
                deviceLearn(3);
            }else if(index == 3){
                deviceLearn(2);
            }else if(index == 2){
                Toast.makeText(getContext(), R.string.learning_success, Toast.LENGTH_SHORT).show();
                activity.setHome();
            }
        }else{
            mService.exitPairing();
        }
    }

    @Override
    public void onTireExitPairing() {
        containerView.post(() -> {
            isLearn = false;
            learnSuccess.clear();
            for (TireView tireView : tireViews) {
                tireView.setLearnStatus(0, "");
            }
        });
    }

    /**
     * True while the screen is in sensor mode. setBluetoothSwitch does nothing then, so the prompt
     * stays hidden.
     */
    private boolean isSensor = false;

    public void setBluetoothSwitch(boolean on) {
        if (isSensor)
            return;
        // The prompt is shown in both branches, even if readings had hidden it.
        bluetoothSwitch.setVisibility(View.VISIBLE);
        // With Bluetooth on, it shows a static prompt, reloads the saved address and scans for it.
        if (on) {
            bluetoothSwitch.clearAnimation();
            bluetoothSwitch.setCompoundDrawables(null, null, null, null);
            bluetoothSwitch.setTextColor(Color.BLACK);
            bluetoothSwitch.setText(R.string.bluetooth_connect_point);
            deviceMac = configPreference.getDeviceMac();
            if (!TextUtils.isEmpty(deviceMac))
                autoConnect();
        } else {
            bluetoothSwitch.setCompoundDrawables(TireUtil.getDrawable(getContext(), R.mipmap.ic_tire_bluetooth), null, null, null);
            bluetoothSwitch.setTextColor(ContextCompat.getColor(getContext(), R.color.c_2653ef));
            bluetoothSwitch.setText(R.string.bluetooth_switch_point);
            // Built once and reused. It fades the prompt from full opacity to 0.1 each second
            // without end, until Bluetooth comes on and clearAnimation stops it.
            if (alphaAnimation == null) {
                alphaAnimation = new AlphaAnimation(1, 0.1f);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                alphaAnimation.setDuration(1000);
                alphaAnimation.setRepeatCount(Animation.INFINITE);
                alphaAnimation.setRepeatMode(Animation.RESTART);
            }
            bluetoothSwitch.startAnimation(alphaAnimation);
            // With Bluetooth off, the tire views are reset to their default state.
            revertTire();
        }
    }

    // Uploads the collected tire data every three minutes.
    public void sendTireData() {
        // The delay is 1000*60*3 = 180000 ms. Each run reschedules itself, so the loop lasts until
        // mHandler's callbacks are removed on disconnect or in onDestroy.
        mHandler.postDelayed(() -> {
            activity.uploadTireData(tireDateVos);
            tireDateVos.clear();
            sendTireData();
        }, 1000 * 60 * 3);
    }

    public void revertTire() {
        // Assumes init has filled all four tire views.
        for (int i = 0; i < 4; i++) {
            tireViews.get(i).revert();
        }
    }

    @Override
    public void OnPointDefine(int where) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mService.stopScan();
        if (!TextUtils.isEmpty(deviceMac))
            mService.startScan();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            if (sensorMatch != null){
                sensorMatch.setChecked(configPreference.isSensorMatch());
            }
        }else if (isSensor){
            mService.exitPairing();
        }
    }

    private void deviceLearn(int position){
        // The service takes tire numbers 1..4, so a zero-based position of 2 is sent as 3.
        this.position = position;
        isLearn = true;
        mService.sensorPairing(position + 1);
    }

    private void setOrientation(int orientation){
        // Landscape side padding is a sixth of the screen height, computed once; a height of 1080
        // gives 180 px. Portrait uses 15dip at the sides and bottom and 50dip on top.
        if (dp_15 <= 0) {
            dp_15 = DensityUtil.dip2px(getContext(), "15dip");
            dp_5 = DensityUtil.dip2px(getContext(), "5dip");
        }
        setDimenCat(orientation);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
            if (paddingLeft <= 0){
                paddingLeft = DensityUtil.getHeight(getContext()) / 6;
            }
            tireBullView.setPadding(paddingLeft, dp_5, paddingLeft, dp_5);
            // The quick-match view exists only after sensor mode has inflated it. Until then, only
            // the padding and tire views are changed.
            if (quickMatchView != null){
                quickMatchView.setOrientation(LinearLayout.VERTICAL);
                sensorQuickMatch.setGravity(Gravity.RIGHT);
            }
        }else{
            tireBullView.setPadding(dp_15, DensityUtil.dip2px(getContext(), "50dip"), dp_15, dp_15);
            if (quickMatchView != null){
                quickMatchView.setOrientation(LinearLayout.HORIZONTAL);
                sensorQuickMatch.setGravity(Gravity.LEFT);
            }
        }
        for (TireView tireView : tireViews){
            tireView.setTireOrientation(orientation);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setOrientation(newConfig.orientation);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onTireBullFragmentEvent(TireBullFragmentEvent fragmentEvent) {
        switch (fragmentEvent.getTire()) {
            case RECONNECTION:
                // Leaves sensor mode and shows the disconnected state. It rescans after 2 s if an
                // address is known.
                setTireSensor(false);
                setDeviceConnect(false);
                if (!TextUtils.isEmpty(deviceMac)){
                    containerView.postDelayed(() -> autoConnect(),2000);
                }
                break;
            case SHOW_CONNECT:
                // Clearing the address means closing the picker without a choice does not restart
                // scanning.
                deviceMac = "";
                showConnectDeviceDialog();
                break;
            case BLUETOOTH_SWITCH:
                setBluetoothSwitch(fragmentEvent.isBool());
                break;
            case AUTO_CONNECT:
                autoConnect();
                break;
            case CONNECT_DEVICE:
                connectDevice();
                break;
            case BLUETOOTH_DEVICE:
                // While the picker is open, found devices go to its list. Otherwise, a device with
                // the saved address is connected to when the state is below 1.
                if (mConnectDeviceDialog != null && mConnectDeviceDialog.isShowing()) {
                    mConnectDeviceDialog.addDevice(fragmentEvent.getDevice());
                }else if (fragmentEvent.getDevice().getAddress().equals(deviceMac) && mService.getConnectionState() < 1){
                    onConnectDevice(fragmentEvent.getDevice());
                }
                break;
            case STOP_SCAN:
                if (mConnectDeviceDialog != null && mConnectDeviceDialog.isShowing())
                    mConnectDeviceDialog.stopScan();
                break;
            case DEVICE_CONNECT:
                setDeviceConnect(fragmentEvent.isBool());
                break;
            case SENSOR:
                setTireSensor(fragmentEvent.isBool());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDebugModeEvent(DebugModeEvent modeEvent) {
        mService.debug(modeEvent.isChecked());
    }

    public void setTireSensor(boolean sensor) {
        // Repeated calls with the same value do nothing. This keeps the query and exit commands
        // from being sent twice.
        if (isSensor == sensor){
            return;
        }
        isSensor = sensor;
        if (isSensor) {
            bluetoothSwitch.setVisibility(View.GONE);
            // The stub is inflated on the first entry to sensor mode. The checkbox is wired up and
            // loaded from preferences once.
            if (quickMatchView == null){
                quickMatchView = (LinearLayout) quickMatchStub.inflate();
                sensorMatch = quickMatchView.findViewById(R.id.sensor_match);
                sensorQuickMatch = quickMatchView.findViewById(R.id.sensor_quick_match);
                sensorMatch.setOnClickListener(this);
                sensorMatch.setChecked(configPreference.isSensorMatch());
            }
            quickMatchView.setVisibility(View.VISIBLE);
            // Asks for sensor IDs; the answers arrive through onTireSensorId.
            mService.queryID();
        } else {
            if (quickMatchView != null)
                quickMatchView.setVisibility(View.GONE);
            bluetoothSwitch.setVisibility(View.INVISIBLE);
            mService.exitPairing();
        }
        // Each tire view gets the mode and its own index.
        for (int i = 0; i < tireViews.size(); i++) {
            tireViews.get(i).setTireType(isSensor, i);
        }
    }

    public void setDeviceConnect(boolean connected) {
        // On connect with a known address, it saves that address and starts the upload loop. After
        // 2 s it also verifies the MAC stored in preferences. A connect report without an address
        // changes nothing.
        if (connected && !TextUtils.isEmpty(deviceMac)) {
            bluetoothSwitch.setText(getString(R.string.connection_succeeded));
            configPreference.setDeviceMac(deviceMac);
            containerView.postDelayed(() -> {
                mac = configPreference.getMac();
                mService.verifyMac(mac);
            },2000);
            sendTireData();
        } else if (!connected) {
            // Stops the upload loop. Delays posted on containerView are not affected.
            mHandler.removeCallbacksAndMessages(null);
            revertTire();
            bluetoothSwitch.setVisibility(View.VISIBLE);
            bluetoothSwitch.setText(R.string.bluetooth_connect_point);
            onTireExitPairing();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the EventBus registration made in init and stops the upload loop.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
