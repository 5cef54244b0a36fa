/*
 * Carries one Tire kind plus optional data. Each constructor sets the kind and at most one payload
 * field, so device stays null or isBool stays false unless a setter fills it later; getTire()
 * tells which payload, if any, was supplied.
 */
package com.galromex.bull.lib.event;

import android.bluetooth.BluetoothDevice;

public class TireBullFragmentEvent {

    public TireBullFragmentEvent(Tire tire) {
        this.tire = tire;
    }

    public TireBullFragmentEvent(Tire tire, BluetoothDevice device) {
        this.tire = tire;
        this.device = device;
    }

    public TireBullFragmentEvent(Tire tire, boolean isBool){
        this.tire = tire;
        this.isBool = isBool;
    }

    public  enum Tire {
        SENSOR,
        RECONNECTION,
        SHOW_CONNECT,
        BLUETOOTH_SWITCH,
        AUTO_CONNECT,
        CONNECT_DEVICE,
        BLUETOOTH_DEVICE,
        STOP_SCAN,
        DEVICE_CONNECT
    };

    private Tire tire;
    private boolean isBool = false;
    private BluetoothDevice device;

    public Tire getTire() {
        return tire;
    }

    public void setTire(Tire tire) {
        this.tire = tire;
    }

    public boolean isBool() {
        return isBool;
    }

    public void setBool(boolean bool) {
        isBool = bool;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
}
