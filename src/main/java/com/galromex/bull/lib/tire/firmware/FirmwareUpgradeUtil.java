/*
 * Runs a firmware update through BluetoothLeService: a server version check, a download, then a
 * block-by-block transfer. init must come first, since it registers this object with TireByteData
 * and creates the downloader. Firmware info from TireByteData reaches onFirmwareInfo, which
 * queries the server. onQueryVersion and onFirmwareDownload then compare versions; if they differ,
 * handleFirmwareFile writes the image header and starts OadTask. Block notifications set the index
 * through onFirmwareUpgrade and acknowledgements arrive in onFirmwareNext, while mLock guards
 * progInfo and canGo, which the worker thread shares.
 */
package com.galromex.bull.lib.tire.firmware;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galromex.bull.lib.R;
import com.galromex.bull.lib.dialog.PointDialog;
import com.galromex.bull.lib.dialog.UpdateFirmwartDialog;
import com.galromex.bull.lib.tire.BluetoothLeService;
import com.galromex.bull.lib.tire.OnFirmwareUpgradeListener;
import com.galromex.bull.lib.tire.TireByteData;
import com.galromex.bull.lib.utils.TireUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FirmwareUpgradeUtil implements OnFirmwareUpgradeListener, OnFirmwareDownloadListener {
  public static FirmwareUpgradeUtil instance;
  private Activity activity;
  private BluetoothLeService mService;
  private FirmwareDownloadUtils downloadUtils;
  private UpdateFirmwartDialog updateFirmwartDialog;
  /**
   * Read by OadTask's thread; clearing it ends the transfer loop.
   */
  private volatile boolean mProgramming;// 升级状态
  private long length;
  private static final int HAL_FLASH_WORD_SIZE = 0x04;// Flash字大小
  private static final int OAD_BLOCK_SIZE = 16;// 块大小
  private static final int FILE_BUFFER_SIZE = 0x40000;// 文件缓冲区大小
  private static final int OAD_BUFFER_SIZE = 2 + OAD_BLOCK_SIZE;// OAD缓冲大小
  /**
   * Preallocated, but replaced by the downloaded image in onFirmwareDownload.
   */
  private byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];// 文件缓冲区
  private byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];// OAD缓冲区
  private ProgInfo progInfo;
  private volatile boolean blockRequested = false;
  /**
   * True when the next block may be written; OadTask clears it after each write and onFirmwareNext
   * sets it again, so one block is outstanding at a time.
   */
  private boolean canGo = false;
  /**
   * Set when a transfer starts and cleared only through setUpgrade.
   */
  private boolean isUpgrade = false;
  private final Lock mLock = new ReentrantLock();
  private Handler mHandler = new Handler();
  /**
   * When true, a newer version is confirmed by the user before downloading, and a same-version
   * result stays silent.
   */
  private boolean isQuery = false;
  private String rom;
  private String version;

  public static FirmwareUpgradeUtil getInstance() {
    if (instance == null) {
      instance = new FirmwareUpgradeUtil();
    }
    return instance;
  }

  public void init(Activity activity, BluetoothLeService mService) {
    this.activity = activity;
    this.mService = mService;
    TireByteData.getInstance().setOnFirmwareUpgradeListener(this);
    if (downloadUtils == null) {
      downloadUtils = new FirmwareDownloadUtils(activity, this);
    }
  }

  /**
   * Clearing blockRequested makes OadTask wait for a fresh block notification before sending
   * anything.
   */
  public void startUpgrade(boolean query) {
    isQuery = query;
    blockRequested = false;
    mService.writeOTAByte(new byte[]{0x00});
  }

  @Override
  public void onFirmwareInfo(String version, String rom) {
    this.version = version;
    this.rom = rom;
    activity.runOnUiThread(() -> downloadUtils.queryVersion("http://firmware-server.example/firmware"));
  }

  @Override
  public void onFirmwareNext(boolean isNext) {
    // Acknowledgements outside a transfer are ignored. canGo is set even when isNext is false,
    // which lets OadTask write the current block again.
    if (!mProgramming) {
      return;
    }
    mLock.lock();
    canGo = true;
    if (isNext) {
      progInfo.iBlocks += 1;
      progInfo.iBytes += OAD_BLOCK_SIZE;
      if (updateFirmwartDialog != null) {
        updateFirmwartDialog.setProgress((int) progInfo.iBlocks);
      }
      // After the last block the dialog closes one second later.
      if (progInfo.iBlocks == progInfo.nBlocks) {
        if (updateFirmwartDialog != null && updateFirmwartDialog.isShowing()) {
          mHandler.postDelayed(() -> updateFirmwartDialog.dismiss(), 1000);
        }
      }
    }
    mLock.unlock();
  }

  @Override
  public void onFirmwareUpgrade(long iBlock) {
    // Runs on the UI thread and moves progress to the requested block, so the next write starts
    // there: iBlock 5 gives iBytes 80. Setting blockRequested is what lets OadTask begin sending.
    activity.runOnUiThread(() -> {
      blockRequested = true;
      mLock.lock();
      progInfo.iBlocks = iBlock;
      progInfo.iBytes = iBlock * OAD_BLOCK_SIZE;
      mLock.unlock();
    });
  }

  // 处理固件本地文件
  private void handleFirmwareFile() {
    // Header bytes 7 and 6 give the length, which reset divides by HAL_FLASH_WORD_SIZE into
    // 16-byte blocks: 4096 gives 1024 blocks, covering 16384 bytes.
    length = TireUtil.buildUint16(mFileBuffer[7], mFileBuffer[6]);
    mProgramming = true;
    isUpgrade = true;
    canGo = true;
    byte[] bytes = new byte[16];
    System.arraycopy(mFileBuffer, 0, bytes, 0, bytes.length);
    // The first 16 bytes go out before any block; progInfo must be reset before the dialog reads
    // nBlocks and before OadTask starts.
    mService.writeOTAByte(bytes);
    if (progInfo == null) {
      progInfo = new ProgInfo();
    }
    progInfo.reset();
    mHandler.post(() -> {
      updateFirmwartDialog = new UpdateFirmwartDialog(activity);
      updateFirmwartDialog.show();
      updateFirmwartDialog.setMaxProgress((int) progInfo.nBlocks);
    });
    new Thread(new OadTask()).start();// 升级线程
  }

  @Override
  public void onQueryVersion(String latestVersion) {
    // Matching versions show the same-firmware dialog only for a non-query start; a newer version
    // either asks first (query) or downloads at once.
    if (TextUtils.equals(version, latestVersion)) {
      if (!isQuery) {
        PointDialog.showPointDialog(activity, R.string.firmware_upgrade, R.string.same_firmware_point);
      }
    } else {
      if (isQuery) {
        PointDialog.showPointDialog(activity, R.string.firmware_upgrade, R.string.new_firmware_point, R.string.upgrade_now, i -> downloadUtils.download(), 0);
      } else {
        downloadUtils.download();
      }
    }
  }

  @Override
  public void onFirmwareDownload(byte[] bytes) {
    // The image version sits in bytes 5 and 4, formatted like TireByteData's version so the two
    // strings compare directly.
    String imageVersion = String.format("%02X", bytes[5]) + String.format("%02X", bytes[4]);
    if (TextUtils.equals(version, imageVersion)) {
      if (!isQuery) {
        PointDialog.showPointDialog(activity, R.string.firmware_upgrade, R.string.same_firmware_point);
      }
    } else {
      mFileBuffer = bytes;
      handleFirmwareFile();
    }
  }

  private class OadTask implements Runnable {
    @Override
    public void run() {
      // Each pass handles up to four block requests. Each request sleeps 10 ms, then under the
      // lock puts the index bytes from loUint16 and hiUint16 before the 16 image bytes at iBytes,
      // and writes them only if canGo. Once iBlocks reaches nBlocks, mProgramming is cleared and
      // the thread ends.
      while (mProgramming) {
        int i = 0;
        while ((i < 4) & mProgramming) {
          if (blockRequested) {
            SystemClock.sleep(10);
            mLock.lock();
            if (progInfo.iBlocks < progInfo.nBlocks) {// 传送
              mOadBuffer = new byte[OAD_BUFFER_SIZE];
              mOadBuffer[0] = TireUtil.loUint16(progInfo.iBlocks);
              mOadBuffer[1] = TireUtil.hiUint16(progInfo.iBlocks);
              System.arraycopy(mFileBuffer, (int) progInfo.iBytes, mOadBuffer, 2, OAD_BLOCK_SIZE);
              if (canGo) {
                mService.writeOTABlock(mOadBuffer);
                canGo = false;
              }
            } else {
              mProgramming = false;
            }
            mLock.unlock();
            i++;
          }
        }
      }
    }
  }

  private class ProgInfo {
    long iBytes = 0;
    long iBlocks = 0;
    long nBlocks = 0;

    void reset() {
      iBytes = 0;
      iBlocks = 0;
      // nBlocks comes from the outer length field, so length must be set before reset is called.
      nBlocks = length / HAL_FLASH_WORD_SIZE;
    }
  }

  public boolean isProgramming() {
    return mProgramming;
  }

  public boolean isUpgrade() {
    return isUpgrade;
  }

  public void setUpgrade(boolean upgrade) {
    isUpgrade = upgrade;
  }

  public boolean isQuery() {
    return isQuery;
  }
}
