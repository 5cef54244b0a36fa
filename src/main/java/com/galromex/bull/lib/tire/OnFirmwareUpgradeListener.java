package com.galromex.bull.lib.tire;

public interface OnFirmwareUpgradeListener {

    void onFirmwareUpgrade(long progress); //进度条

    void onFirmwareInfo(String software, String hardware); //升级前返回 software, hardware

    /**
     * Called on the handler thread after each block write; false means that block failed.
     */
    void onFirmwareNext(boolean result);//决定下一个block
}
