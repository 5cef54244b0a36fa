/*
 * Callback interface with one argument-free notification method, onSystemProgram.
 */
package com.galromex.bull.lib.tire;

public interface OnSystemProgramListener {

    /**
     * 走到高级设置的回调；注意主线程的卡顿
     */
    void onSystemProgram();

}
