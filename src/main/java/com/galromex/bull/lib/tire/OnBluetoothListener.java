package com.galromex.bull.lib.tire;

import android.bluetooth.BluetoothDevice;

/**
 * Only onBluetoothConnect is posted to the service handler; the others run on the calling or
 * receiver thread.
 */
public interface OnBluetoothListener {

    /**
     * 蓝牙连接的回调
     * @param connect
     */
    void onBluetoothConnect(boolean connect);

    /**
     * 扫描回调
     * @param device
     */
    void onBluetoothScan(BluetoothDevice device);

    /**
     * 停止扫描回调
     */
    void onBluetoothStopScan();

    /**
     * 当前机型不支持低功耗蓝牙
     */
    void onNotSupportBluetooth();

    /**
     * 系统蓝牙开关状态监听
     * @param on
     */
    void onBluetoothSwitch(boolean on);

}
