package com.galromex.bull.lib.bean;

import com.galromex.bull.lib.utils.TireUtil;

/**
 * 一条轮胎记录，以 JSON 上传。One tyre record, posted as JSON by TypeReq.
 */
public class TireDateVo {
    /**
     * 轮胎编号 1..4
     */
    private int tire;
    /**
     * 盒子 MAC
     */
    private String mac;
    /**
     * 胎压（kPa）
     */
    private float pressure;
    /**
     * 传感器电压（V）
     */
    private float voltage;
    /**
     * 温度（℃）
     */
    private int temperature;
    /**
     * 记录时间 yyyy-MM-dd HH:mm:ss
     */
    private String time;

    public TireDateVo(int tire, String mac, float pressure, float voltage, int temperature) {
        this.tire = tire;
        this.mac = mac;
        this.pressure = pressure;
        this.voltage = voltage;
        this.temperature = temperature;
        this.time = TireUtil.getTime(0);
    }
}
