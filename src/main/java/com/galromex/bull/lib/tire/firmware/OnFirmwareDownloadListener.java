package com.galromex.bull.lib.tire.firmware;

public interface OnFirmwareDownloadListener {
  /**
   * 下载固件
   * @param bytes 字节
   */
  void onFirmwareDownload(byte[] bytes);

  /**
   * 查询新版本
   * @param version 版本
   */
  void onQueryVersion(String version);
}
