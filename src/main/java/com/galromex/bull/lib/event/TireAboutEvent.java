/*
 * Read-only message built once with all three values; input and output are the voltages that
 * DeviceInfo.getDeviceInfos turns into rows 0 and 1.
 */
package com.galromex.bull.lib.event;

/**
 * Box report for About: firmware version and input/output voltage.
 */
public class TireAboutEvent {
    private float version;
    private float input;
    private float output;

    public TireAboutEvent(float version, float input, float output) {
        this.version = version;
        this.input = input;
        this.output = output;
    }

    public float getVersion() {
        return version;
    }

    public float getInput() {
        return input;
    }

    public float getOutput() {
        return output;
    }
}
