/*
 * Callback interface that delivers parsed tire data: live readings for each position, sensor
 * learning and ID results, pairing exit, voltage and version readings, MAC strings, MAC
 * verification and the current pressure and temperature thresholds.
 */
package com.galromex.bull.lib.tire;

public interface OnTireDataListener {

    /**
     * 实时数据回调 主要用于Main界面的数据显示
     * @param errorInfo 错误信息
     */
    void onTireData(int position, float pressure
            , int temperature, float voltage, int[] errorInfo);


    void onTireSensorLearn(byte result, String uuid);
    /**
     * 传感器ID 返回
     * @param tire 轮胎编号
     * @param sensorId ID字符串
     */
    void onTireSensorId(int tire, String sensorId, byte[] frame);

    /**
     * 退出传感器ID配对的回调
     */
    void onTireExitPairing();

    void onTireVoltage(boolean location, float input,float output,float version);

    void onTireMacs(String s);

    void onTireThreshold(int frontHigh, int frontLow, int rearHigh, int rearLow, int temperature);

    void onTireMacVerify(boolean verify);

}
