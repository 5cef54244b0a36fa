package com.galromex.bull.lib.bean;

import android.content.Context;

import com.galromex.bull.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the About grid: a box voltage with its unit and a line that says what it is.
 */
public class DeviceInfo {
    private float content;
    private String unit;
    private String introduce;

    public DeviceInfo(float content, String unit, String introduce) {
        this.content = content;
        this.unit = unit;
        this.introduce = introduce;
    }

    /**
     * 第 0 行为输入电压，第 1 行为输出电压。Row 0 is the input voltage, row 1 the output.
     */
    public static List<DeviceInfo> getDeviceInfos(Context context, float input, float output) {
        List<DeviceInfo> infos = new ArrayList<>();
        infos.add(new DeviceInfo(input, "V", context.getString(R.string.input_voltage)));
        infos.add(new DeviceInfo(output, "V", context.getString(R.string.output_voltage)));
        return infos;
    }

    public float getContent() {
        return content;
    }

    public void setContent(float content) {
        this.content = content;
    }

    public String getUnit() {
        return unit;
    }

    public String getIntroduce() {
        return introduce;
    }
}
