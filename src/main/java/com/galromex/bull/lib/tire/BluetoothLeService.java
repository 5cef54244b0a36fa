/*
 * Runs one Bluetooth LE link to the tire device as a bound service. Clients bind, call
 * setOnBluetoothListener, then init to watch the system Bluetooth switch and initIalize to resolve
 * the adapter, and after that they scan, connect and send commands. connect opens a GATT client
 * whose callback tracks CONNECTION_STATE, discovers the data service, turns on notifications for
 * its read characteristic and hands incoming bytes to TireByteData for parsing. Command methods
 * take frames built by TireByteData and send them through writeByte; firmware data goes out over a
 * separate OTA service. Listener calls are not null-checked, so the listener must be set before
 * any other call.
 */
package com.galromex.bull.lib.tire;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.galromex.bull.lib.preferences.TireConfigPreference;

import java.lang.reflect.Method;

import static com.galromex.bull.lib.tire.Constant.READ_UUID;
import static com.galromex.bull.lib.tire.Constant.SERVICE_UUID;
import static com.galromex.bull.lib.tire.Constant.UUID_BLOCK;
import static com.galromex.bull.lib.tire.Constant.UUID_IDENTFY;
import static com.galromex.bull.lib.tire.Constant.UUID_OTA_SERVICE;
import static com.galromex.bull.lib.tire.Constant.WRITE_UUID;

public class BluetoothLeService extends Service {

    private static final String TAG = BluetoothLeService.class.getSimpleName();

    private BluetoothManager mBluetoothManager;
    /**
     * Null until initIalize resolves it; while it is null, connect reports no support and enable
     * and startScan do nothing.
     */
    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothLeScanner mBluetoothLeScanner;

    /**
     * Non-null only between registerBluetoothReceiver and unregisterBluetoothReceiver, so calling
     * init more than once registers the receiver once.
     */
    private BluetoothSwitchReceiver mBluetoothSwitchReceiver;

    /**
     * Set when discovery succeeds and cleared on disconnect or when the adapter turns off;
     * onConnectionStateChange schedules discovery only while this is null.
     */
    private BluetoothGattService mBluetoothGattService;

    /**
     * Both come from the data service in onServicesDiscovered; writeByte sends nothing until
     * mWriteCharacteristic is set.
     */
    private BluetoothGattCharacteristic mReadCharacteristic;
    private BluetoothGattCharacteristic mWriteCharacteristic;

    /**
     * writeOTAByte looks up mOtaService and mOtaWrite on first use, and writeOTABlock looks up
     * mOtaBlock; mOtaService and mOtaBlock are cleared on disconnect and on adapter off, so the
     * next connection looks them up again.
     */
    private BluetoothGattService mOtaService;
    private BluetoothGattCharacteristic mOtaBlock;
    private BluetoothGattCharacteristic mOtaWrite;

    private OnBluetoothListener onBluetoothListener;

    public void setOnBluetoothListener(OnBluetoothListener onBluetoothListener){
        this.onBluetoothListener = onBluetoothListener;
    }

    /**
     * Gives in-process clients the running service instance so they can call its methods directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a new binder, and each one returns this same service.
        return new BluetoothLeService.LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Teardown order: stop watching the switch, ask the device to disconnect, then release the
        // client.
        unregisterBluetoothReceiver();
        disconnect();
        close();
        return super.onUnbind(intent);
    }

    public void init(){
        registerBluetoothReceiver();
    }

    /**
     * Reports no support and stops if the device lacks the BLE feature; otherwise it caches the
     * manager and resolves the adapter.
     */
    public void initIalize(){
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            onBluetoothListener.onNotSupportBluetooth();
            return;
        }

        if (mBluetoothManager == null){
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }

        initAdapter();
    }

    /**
     * Does work only while no adapter is cached, so the switch state is reported just once after
     * the adapter is found; a null adapter leaves the field null, so a later call tries again.
     */
    private void initAdapter(){
        if (mBluetoothAdapter == null){
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter != null){
                onBluetoothListener.onBluetoothSwitch(mBluetoothAdapter.isEnabled());

                if (!mBluetoothAdapter.isEnabled()){
                    // -1 lies outside the BluetoothProfile states and marks the adapter as off;
                    // the receiver sets the same value on STATE_OFF.
                    CONNECTION_STATE = -1;
                }

            }else{
                onBluetoothListener.onNotSupportBluetooth();
            }
        }
    }

    /**
     * Only asks the system to turn Bluetooth on; the result comes back as a STATE_ON broadcast,
     * which the receiver reports.
     */
    public void enable(){
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()){
            mBluetoothAdapter.enable();
        }
    }

    /**
     * Address of the most recent connection attempt, written only by connect.
     */
    private String macAddress = "";

    public void connect(String address){
        // Set before the checks, so a caller polling getConnectionState sees CONNECTING at once;
        // the empty-address and null-device branches set it back to DISCONNECTED.
        CONNECTION_STATE = BluetoothProfile.STATE_CONNECTING;
        if (mBluetoothAdapter == null){
            onBluetoothListener.onNotSupportBluetooth();
            return;
        }

        if (TextUtils.isEmpty(address)){
            onBluetoothListener.onBluetoothConnect(false);
            CONNECTION_STATE = BluetoothProfile.STATE_DISCONNECTED;
            return;
        }

        // A malformed address makes getRemoteDevice throw IllegalArgumentException instead of
        // returning null.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null){
            CONNECTION_STATE = BluetoothProfile.STATE_DISCONNECTED;
            onBluetoothListener.onBluetoothConnect(false);
            return;
        }

        // A client left from an earlier attempt is closed before the new one replaces it.
        close();
        // From API 23 the LE transport is requested explicitly so a dual-mode device is not
        // reached over classic Bluetooth; autoConnect false makes a direct, one-time attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            mBluetoothGatt = device.connectGatt(BluetoothLeService.this,false,mGattCallback,BluetoothDevice.TRANSPORT_LE);
        }else{
            mBluetoothGatt = device.connectGatt(BluetoothLeService.this,false,mGattCallback);
        }

        macAddress = address;
        // If no connection-state callback arrives within 15000 ms, connectTimeoutRunnable
        // disconnects; onConnectionStateChange cancels it.
        mHandler.postDelayed(connectTimeoutRunnable,15000);
    }

    /**
     * Also runs when the connection times out and when discovery fails; clearing the GATT cache
     * first makes the next discovery read the services again.
     */
    public void disconnect(){
        if (mBluetoothGatt == null){
            return;
        }
        refreshGattCache(mBluetoothGatt);
        mBluetoothGatt.disconnect();
    }

    /**
     * Releases the client but keeps the reference, so only the adapter-off path sets
     * mBluetoothGatt to null.
     */
    private void close(){
        Log.e(TAG,"close");
        if (mBluetoothGatt == null){
            return;
        }
        mBluetoothGatt.close();

    }

    /**
     * 清理本地蓝牙缓存数据
     * @param gatt
     * @return
     */
    public static boolean refreshGattCache(BluetoothGatt gatt){
        boolean result = false;
        try {
            if (gatt != null) {
                // Found by reflection because refresh is not public API; if lookup or invocation
                // throws, the empty catch leaves result false, as does a null gatt.
                Method refresh = BluetoothGatt.class.getMethod("refresh");
                if (refresh != null) {
                    refresh.setAccessible(true);
                    result = (boolean) refresh.invoke(gatt);
                }
            }
        }catch (Exception e){ }

        return result;
    }

    /**
     * The current client, replaced on every connect.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * 30 * 1000 = 30000 ms, the scan length used by delayedStopScan.
     */
    private long SCAN_PERIOD = 30 * 1000;

    /**
     * Holds BluetoothProfile STATE_ values, or -1 while the adapter is off; writeByte sends only
     * when it equals STATE_CONNECTED.
     */
    private int CONNECTION_STATE = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Connection results and write acknowledgements are posted to mHandler so the listeners run on
     * the handler's thread; notifications go straight to TireByteData on the callback thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // Any state change, success or failure, ends the pending 15-second timeout.
            if (mHandler.hasCallbacks(connectTimeoutRunnable)){
                mHandler.removeCallbacks(connectTimeoutRunnable);
            }

            if (newState == BluetoothProfile.STATE_CONNECTED){
                CONNECTION_STATE = BluetoothProfile.STATE_CONNECTED;
                mHandler.post(() -> onBluetoothListener.onBluetoothConnect(true));

                if (mBluetoothGattService == null){
                    // Discovery starts 500 ms after connecting and only when no data service is
                    // cached; its result arrives in onServicesDiscovered.
                    mHandler.postDelayed(() -> {gatt.discoverServices(); },500);
                }

            }else if (newState == BluetoothProfile.STATE_DISCONNECTED){
                CONNECTION_STATE = BluetoothProfile.STATE_DISCONNECTED;
                mHandler.post(() -> onBluetoothListener.onBluetoothConnect(false));

                // Closing frees this client; clearing the service references makes the next
                // connection run discovery and the OTA lookup again.
                close();

                mOtaService = null;
                mOtaBlock = null;
                mBluetoothGattService = null;

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            if (status != BluetoothGatt.GATT_SUCCESS){
                // A failed discovery disconnects, and the resulting DISCONNECTED callback closes
                // the client.
                disconnect();
                return;
            }

            mBluetoothGattService = gatt.getService(SERVICE_UUID);
            // A device without the data service keeps no characteristics, so writeByte stays
            // inactive.
            if (mBluetoothGattService == null){
                return;
            }
            mReadCharacteristic = mBluetoothGattService.getCharacteristic(READ_UUID);
            mWriteCharacteristic = mBluetoothGattService.getCharacteristic(WRITE_UUID);

            int charaProp = mReadCharacteristic.getProperties();
            if((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0){
                gatt.setCharacteristicNotification(mReadCharacteristic, true);
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Notifications from the read characteristic carry tire data; any other
            // characteristic, such as the OTA ones, goes to upgradeAnalyze along with its UUID.
            if (characteristic.getUuid().equals(READ_UUID)) {
                TireByteData.getInstance().analyze(characteristic.getValue());
            } else {
                TireByteData.getInstance().upgradeAnalyze(characteristic.getUuid(), characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            // Only no-response writes to the block characteristic, as writeOTABlock makes them,
            // trigger onFirmwareNext, which tells the upgrade listener whether to send the next
            // block.
            if (characteristic.getUuid().equals(UUID_BLOCK) && characteristic.getWriteType() == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
                    mHandler.post(() ->
                            TireByteData.getInstance().getOnFirmwareUpgradeListener().onFirmwareNext(status == BluetoothGatt.GATT_SUCCESS));

            }
        }
    };

    /**
     * Bound to the looper of the thread that creates the service, normally the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Posted by delayedStopScan to end the scan once the period has passed.
     */
    private Runnable mScanRunnable = () -> {
      stopScan();
    };


    public Runnable connectTimeoutRunnable = () -> disconnect();

    /**
     * Devices that advertise no name are never passed to the listener.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (!TextUtils.isEmpty(device.getName())){
                onBluetoothListener.onBluetoothScan(device);
            }
        }
    };

    /**
     * Has no time limit of its own; pair it with delayedStopScan or stopScan.
     */
    public void startScan(){
        if (mBluetoothAdapter != null){
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    /**
     * Every call posts another copy; stopScan removes all pending copies at once.
     */
    public void delayedStopScan(){
        mHandler.postDelayed(mScanRunnable,SCAN_PERIOD);
    }

    /**
     * Stops the scan, cancels any pending automatic stop and notifies the listener; an exception
     * skips the remaining steps without reaching the caller.
     */
    public void stopScan(){
        try{
            if (mBluetoothAdapter != null){
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }

            if (mScanRunnable != null && mHandler.hasCallbacks(mScanRunnable)){
                mHandler.removeCallbacks(mScanRunnable);
            }

            onBluetoothListener.onBluetoothStopScan();
        }catch (Exception e){ }
    }

    /**
     * Restarts the scan after a 500 ms gap.
     */
    public void renewScan(){
        stopScan();
        mHandler.postDelayed(() -> startScan(),500);
    }

    /**
     * Keeps CONNECTION_STATE in step with the system Bluetooth switch: turning on marks the link
     * DISCONNECTED so connect can run again, and turning off marks it -1.
     */
    private class BluetoothSwitchReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action){
                case BluetoothAdapter.ACTION_STATE_CHANGED:

                    // When the extra is missing, the default 0 matches no case, so nothing
                    // happens.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:

                            break;

                        case BluetoothAdapter.STATE_ON:

                            CONNECTION_STATE = BluetoothProfile.STATE_DISCONNECTED;
                            onBluetoothListener.onBluetoothSwitch(true);

                            break;

                        case BluetoothAdapter.STATE_TURNING_OFF:


                            break;

                        case BluetoothAdapter.STATE_OFF:
                            onBluetoothListener.onBluetoothSwitch(false);

                            CONNECTION_STATE = -1;
                            // The client is closed and dropped, so writes return early until a
                            // new connect; the service references are cleared as on a disconnect.
                            close();
                            mBluetoothGatt = null;
                            mOtaService = null;
                            mOtaBlock = null;
                            mBluetoothGattService = null;

                            break;
                    }

                    break;
            }

        }
    }

    private void registerBluetoothReceiver(){
        if (mBluetoothSwitchReceiver == null) {
            mBluetoothSwitchReceiver = new BluetoothSwitchReceiver();
            IntentFilter switchFilter = new IntentFilter();
            switchFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mBluetoothSwitchReceiver, switchFilter);
        }
    }

    private void unregisterBluetoothReceiver(){
        if (mBluetoothSwitchReceiver != null) {
            unregisterReceiver(mBluetoothSwitchReceiver);
            mBluetoothSwitchReceiver = null;
        }
    }

    /**
     * Each command method has TireByteData build a frame and sends it with writeByte, so the
     * command is dropped without notice when not connected or when the builder returns null.
     */
    public void queryID(){
        writeByte(TireByteData.getInstance().queryIdByte());
    }

    public void sensorPairing(int tire){
        writeByte(TireByteData.getInstance().sensorPairing(tire));
    }

    public void exitPairing(){
        writeByte(TireByteData.getInstance().exitPairing());
    }

    /**
     * Passes the preference's four pressure values and its temperature in the order shown.
     */
    public void settingThreshold(TireConfigPreference configPreference){
        writeByte(TireByteData.getInstance().settingThreshold(
                configPreference.getFhPressure()
                ,configPreference.getFlPressure()
                ,configPreference.getRhPressure()
                ,configPreference.getRlPressure()
                ,configPreference.getTemp()));
    }

    public void automaticLocation(boolean check){
        writeByte(TireByteData.getInstance().automaticLocation(check));
    }

    public void debug(boolean check){
        writeByte(TireByteData.getInstance().debug(check));
    }

    public void verifyMac(String mac){
        writeByte(TireByteData.getInstance().verifyMac(mac));
    }

    /**
     * Returns without sending if there is no client, no write characteristic, no connection or no
     * value; the write itself is asynchronous, and its result is not returned here.
     */
    public void writeByte(byte[] value){
        if (mBluetoothGatt == null){
            return;
        }
        if (mWriteCharacteristic == null){
            return;
        }

        if (CONNECTION_STATE != BluetoothProfile.STATE_CONNECTED){
            return;
        }

        if (value == null){
            return;
        }

        mWriteCharacteristic.setValue(value);
        mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
    }

    /**
     * The first call resolves the OTA service, enables notifications on its identify and block
     * characteristics and picks identify as the target; later calls reuse them until a disconnect
     * clears mOtaService.
     */
    public void writeOTAByte(byte[] value) {
        if (mBluetoothGatt == null){
            return;
        }

        // Resolve the OTA service and enable its notifications on first use
        if (mOtaService == null) {
            mOtaService = mBluetoothGatt.getService(UUID_OTA_SERVICE);
            mBluetoothGatt.setCharacteristicNotification(mOtaService.getCharacteristic(UUID_IDENTFY), true);
            mBluetoothGatt.setCharacteristicNotification(mOtaService.getCharacteristic(UUID_BLOCK), true);

            mOtaWrite = mOtaService.getCharacteristic(UUID_IDENTFY);
        }

        // No-response writes finish without waiting for a device acknowledgement.
        mOtaWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOtaWrite.setValue(value);

        mBluetoothGatt.writeCharacteristic(mOtaWrite);
    }

    /**
     * Needs mOtaService, which writeOTAByte sets; it returns whether the write was queued, and the
     * completion reaches onFirmwareNext through onCharacteristicWrite.
     */
    public boolean writeOTABlock(byte[] value)
    {
        if (mOtaBlock == null) {
            mOtaBlock = mOtaService.getCharacteristic(UUID_BLOCK);
        }

        mOtaBlock.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mOtaBlock.setValue(value);

        return mBluetoothGatt.writeCharacteristic(mOtaBlock);
    }

    /**
     * Returns a BluetoothProfile STATE_ value, or -1 while the adapter is off.
     */
    public int getConnectionState(){
        return CONNECTION_STATE;
    }

    /**
     * Overrides the tracked state directly, and with it the writeByte gate.
     */
    public void setConnectionState(int connectionState){
        CONNECTION_STATE = connectionState;
    }



}
