package com.galromex.bull.lib.tire;

/**
 * Receives parsed device data. Parsing starts on the GATT callback thread, so UI updates here may
 * need posting to the main thread.
 */
public interface OnTireDataListener {

    /**
     * 实时数据回调 主要用于Main界面的数据显示
     * @param errorInfo 错误信息
     */
    void onTireData(int position, float pressure
            , int temperature, float value, int[] errorInfo);


    void onTireSensorLearn(byte result, String uuid);
    /**
     * 传感器ID 返回
     * @param status 状态
     * @param s ID字符串
     */
    void onTireSensorId(int status, String s, byte[] bytes);

    /**
     * 退出传感器ID配对的回调
     */
    void onTireExitPairing();

    void onTireVoltage(boolean lowPower, float fr,float fl,float bat);

    void onTireMacs(String s);

    void onTireThreshold(int maxPressure, int minPressure, int maxTemp, int warning, int low);

    void onTireMacVerify(boolean verify);

}
