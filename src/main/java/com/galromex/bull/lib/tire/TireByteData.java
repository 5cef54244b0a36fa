/*
 * Decodes 10-byte frames from the tire-pressure receiver and builds the 10-byte command frames
 * sent to it, through one lazily created shared instance. analyze switches on the command byte at
 * index 3. It converts payload bytes with getTemBase, byteToHex, toInt and getStatus, and passes
 * the results to whichever listeners were set beforehand. upgradeAnalyze does the same for
 * firmware-update notifications, keyed by characteristic UUID. Every builder writes the three sync
 * bytes, a command byte, five payload bytes and an XOR checksum, using the same command codes
 * analyze switches on (0x12, 0x13, 0x15, 0x16, 0x17, 0x21).
 */
package com.galromex.bull.lib.tire;

import android.text.TextUtils;

import com.galromex.bull.lib.utils.TireUtil;

import java.nio.ByteBuffer;
import java.util.UUID;

public class TireByteData {
  private static TireByteData instance;
  private OnTireDataListener onTireDataListener;
  private OnSystemProgramListener onSystemProgramListener;
  private OnFirmwareUpgradeListener onFirmwareUpgradeListener;
  /**
   * Scratch array reused by several analyze cases to hold the slice copied out of a frame; it only
   * ever holds the most recent slice.
   */
  private byte[] bytes;
  /**
   * When true, case 0x11 reads temperature as two big-endian bytes and pressure unscaled, and
   * reports voltage as -1 and status as null. It changes only through setDebug; debug(boolean)
   * builds the device command but leaves this flag alone.
   */
  private boolean isDebug = false;

  public OnFirmwareUpgradeListener getOnFirmwareUpgradeListener() {
    return onFirmwareUpgradeListener;
  }

  public void setOnTireDataListener(OnTireDataListener onTireDataListener) {
    this.onTireDataListener = onTireDataListener;
  }

  public void setDebug(boolean debug) {
    isDebug = debug;
  }

  public void setOnSystemProgramListener(OnSystemProgramListener onSystemProgramListener) {
    this.onSystemProgramListener = onSystemProgramListener;
  }

  public void setOnFirmwareUpgradeListener(OnFirmwareUpgradeListener onFirmwareUpgradeListener) {
    this.onFirmwareUpgradeListener = onFirmwareUpgradeListener;
  }

  /**
   * Creates the instance on the first call and returns the same object afterwards, so listeners
   * set once apply to every later frame.
   */
  public static TireByteData getInstance(){
    if(instance == null){
      instance = new TireByteData();
    }
    return instance;
  }

  /**
   * Expects a whole frame with the command code at index 3 and payload from index 4; codes not
   * listed fall through untouched. Listeners are called on the caller's thread.
   */
  public void analyze(byte[] data) {
    switch (data[3]) {
      // 阈值
      case 0x12:
        // FHP keeps the raw front-high byte between calls. A non-zero value means the frame
        // carries thresholds, scaled by 10 to undo settingThreshold (raw 25 gives 250);
        // temperature is passed unscaled. A zero value is reported as a system-program event
        // instead.
        FHP = getTemBase(data[4]);
        if (FHP > 0) {
          onTireDataListener.onTireThreshold(FHP * 10, getTemBase(data[5]) * 10, getTemBase(data[6]) * 10, getTemBase(data[7]) * 10, getTemBase(data[8]));
        } else {
          onSystemProgramListener.onSystemProgram();
        }
        break;
      // 自动定位启动结果
      case 0x13:
        if (onSystemProgramListener != null) {
          onSystemProgramListener.onSystemProgram();
        }
        break;
      // 传感器信息
      case 0x15:
        // Sensor number 0 is skipped; otherwise bytes 5–8 become the sensor ID as lowercase hex,
        // and the whole frame is passed along as well.
        if (getTemBase(data[4]) > 0) {
          bytes = new byte[4];
          System.arraycopy(data, 5, bytes, 0, bytes.length);
          onTireDataListener.onTireSensorId(getTemBase(data[4]), byteToHex(bytes), data);
        }
        break;
      // 传感器增删
      case 0x16:
        id = "";
        // A sensor byte of 0xFF (-1 as a signed byte) or 0 reports an empty ID; any other number
        // carries a four-byte ID in bytes 5–8. The sensor byte is passed on signed, as read.
        if (data[4] != -1 && data[4] != 0x00) {
          bytes = new byte[4];
          System.arraycopy(data, 5, bytes, 0, bytes.length);
          id = byteToHex(bytes);
        }
        onTireDataListener.onTireSensorLearn(data[4], id);
        break;
      // 退出配对
      case 0x17:
        onTireDataListener.onTireExitPairing();
        break;
      // 加速传感器状态
      case 0x11:
        // 输入输出电压与固件版本
        if (data[4] == -1 || data[4] == -2) {
          onTireDataListener.onTireVoltage(data[4] == -1, getTemBase(data[5]) * 0.1f, getTemBase(data[6]) * 0.1f, Integer.valueOf(String.format("%02X", data[8])) / 10.0f);
        } else {
          // Byte 8 is an offset from 1.22 in hundredths: raw 30 gives 1.22 + 0.30 = 1.52.
          voltage = getTemBase(data[8]);
          voltage = 1.22f + voltage * 0.01f;
          // Debug frames carry temperature as big-endian bytes 6–7 ({0x01, 0x2C} gives 300);
          // normal frames hold one byte offset by 50, so raw 75 means 25.
          if (isDebug) {
            bytes = new byte[2];
            System.arraycopy(data, 6, bytes, 0, bytes.length);
            // 温度
            temp = toInt(bytes);
          } else {
            // 温度
            temp = getTemBase(data[6]) - 50;
          }
          // 轮胎编号
          int tire = getTemBase(data[4]);
          // 胎压
          float pressure = getTemBase(data[5]);
          if (isDebug) {
            pressure = pressure * 1;
          } else {
            pressure = pressure * 3.14f;
          }
          // Listeners must accept -1 voltage and a null status array whenever debug mode is on.
          onTireDataListener.onTireData(tire, pressure, temp, isDebug ? -1 : voltage, isDebug ? null : getStatus(data[7]));
        }
        break;
      // macs响应
      case 0x21:
        // Bytes 4–8 carry a five-byte value, handed on as ten lowercase hex characters.
        bytes = new byte[5];
        System.arraycopy(data, 4, bytes, 0, bytes.length);
        onTireDataListener.onTireMacs(byteToHex(bytes));
        break;
      // 加密
      case 0x22:
        bytes = new byte[5];
        System.arraycopy(data, 4, bytes, 0, bytes.length);
        // Reports true only when all five returned bytes are zero.
        onTireDataListener.onTireMacVerify(TextUtils.equals(byteToHex(bytes), "0000000000"));
        break;
    }
  }

  private int FHP = 0;
  private int temp;
  private String version;
  private String rom;
  private String id;
  private float voltage;

  public void upgradeAnalyze(UUID uuid, byte[] data) {
    if (uuid.equals(Constant.UUID_IDENTFY)) {
      // Version and rom are byte pairs read high byte first as uppercase hex: data[0] = 0x03 and
      // data[1] = 0x01 give "0103". Both branches need the upgrade listener, which
      // FirmwareUpgradeUtil.init registers.
      version = String.format("%02X", data[1]) + String.format("%02X", data[0]);
      rom = String.format("%02X", data[9]) + String.format("%02X", data[8]);
      onFirmwareUpgradeListener.onFirmwareInfo(version, rom);
    } else if (uuid.equals(Constant.UUID_BLOCK)) {
      // The block index is built by TireUtil.buildUint16 from bytes 1 and 0, passed in that order.
      onFirmwareUpgradeListener.onFirmwareUpgrade(TireUtil.buildUint16(data[1], data[0]));
    }
  }

  /**
   * Emits two lowercase hex digits per byte, zero-padded, so {0x0A, 0xFF} gives "0aff"; an empty
   * array gives an empty string.
   */
  public static String byteToHex(byte[] b) {
    String hs = "";
    String stmp = "";
    for (int n = 0; n < b.length; n++) {
      stmp = (java.lang.Integer.toHexString(b[n] & 0xFF));
      if (stmp.length() == 1)
        hs = hs + "0" + stmp;
      else
        hs = hs + stmp;
    }
    return hs.trim();
  }

  /**
   * Decodes each pair of characters as one byte; Integer.decode yields 0–255 and the cast wraps
   * high values, so "ff" becomes -1. A trailing odd character is dropped because len rounds down.
   */
  public static byte[] hexToByte(String hexString) {
    int len = hexString.length() / 2;
    byte[] result = new byte[len];
    for (int i = 0; i < len; i++)

    {
      int h = i * 2;
      result[i] = Byte.valueOf((byte) Integer.decode("0x" + hexString.substring(h, h + 1) + hexString.substring(h + 1, h + 2)).intValue());
    }
    return result;
  }

  public byte[] queryIdByte() {
    // All builders share this layout: bytes 0–2 sync, 3 command, 4–8 payload, 9 checksum. The XOR
    // runs over the whole array while index 9 is still zero, so it equals the XOR of bytes 0–8.
    ByteBuffer buffer = ByteBuffer.allocate(10);
    buffer.put(sync);
    buffer.put((byte) 0x15);
    for (int i = 0; i < 5; i++) {
      buffer.put((byte) 0x00);
    }
    byte xor = getXor(buffer.array());
    buffer.put(xor);
    return buffer.array();
  }

  /**
   * Only the low eight bits of tire fit into byte 4.
   */
  public byte[] sensorPairing(int tire) {
    ByteBuffer buffer = ByteBuffer.allocate(10);
    buffer.put(sync);
    buffer.put((byte) 0x16);
    buffer.put((byte) tire);
    for (int i = 0; i < 4; i++) {
      buffer.put((byte) 0x00);
    }
    byte xor = getXor(buffer.array());
    buffer.put(xor);
    return buffer.array();
  }

  public byte[] exitPairing() {
    ByteBuffer buffer = ByteBuffer.allocate(10);
    buffer.put(sync);
    buffer.put((byte) 0x17);
    for (int i = 0; i < 5; i++) {
      buffer.put((byte) 0x00);
    }
    byte xor = getXor(buffer.array());
    buffer.put(xor);
    return buffer.array();
  }

  /**
   * Pressures are sent in tens and truncated, so 255 is sent as 25 and reads back as 250 in
   * analyze case 0x12; temperature goes unscaled.
   */
  public byte[] settingThreshold(int frontHigh, int frontLow, int rearHigh, int rearLow, int temperature) {
    ByteBuffer buffer = ByteBuffer.allocate(10);
    buffer.put(sync);
    buffer.put((byte) 0x12);
    buffer.put((byte) (frontHigh / 10));
    buffer.put((byte) (frontLow / 10));
    buffer.put((byte) (rearHigh / 10));
    buffer.put((byte) (rearLow / 10));
    buffer.put((byte) (temperature));
    byte xor = getXor(buffer.array());
    buffer.put(xor);
    return buffer.array();
  }

  public byte[] automaticLocation(boolean state) {
    ByteBuffer buffer = ByteBuffer.allocate(10);
    buffer.put(sync);
    buffer.put((byte) 0x13);
    buffer.put((byte) (state ? 1 : 2));
    for (int i = 0; i < 4; i++) {
      buffer.put((byte) 0x00);
    }
    byte xor = getXor(buffer.array());
    buffer.put(xor);
    return buffer.array();
  }

  public byte[] debug(boolean enable) {
    ByteBuffer buffer = ByteBuffer.allocate(10);
    buffer.put(sync);
    buffer.put((byte) 0x99);
    buffer.put((byte) (enable ? 1 : 0));
    for (int i = 0; i < 4; i++) {
      buffer.put((byte) 0x00);
    }
    byte xor = getXor(buffer.array());
    buffer.put(xor);
    return buffer.array();
  }

  /**
   * A non-empty mac must be at most ten hex digits so its bytes fit in 4–8 and leave index 9 for
   * the checksum; a shorter one leaves trailing zeros. A null or empty mac sends five zero bytes.
   */
  public byte[] verifyMac(String mac) {
    ByteBuffer buffer = ByteBuffer.allocate(10);
    buffer.put(sync);
    buffer.put((byte) 0x21);
    if (!TextUtils.isEmpty(mac)) {
      buffer.put(hexToByte(mac));
    } else {
      for (int i = 0; i < 5; i++) {
        buffer.put((byte) 0x00);
      }
    }
    byte xor = getXor(buffer.array());
    buffer.put(xor);
    return buffer.array();
  }

  /**
   * Leading three bytes of every outgoing frame.
   */
  private byte[] sync = new byte[]{(byte) 0x55, (byte) 0xAA, (byte) 0x0A};

  /**
   * XOR of every byte; zero bytes leave it unchanged, which is why builders can include the
   * still-empty checksum slot.
   */
  public byte getXor(byte[] datas) {

    byte xor = 0;

    for (int i = 0; i < datas.length; i++) {
      xor ^= datas[i];
    }

    return xor;

  }

  /**
   * Copies bits 3, 4 and 5 of the byte into slots 0, 1 and 2, each 0 or 1: 0x18 (00011000) gives
   * {1, 1, 0}.
   */
  public int[] getStatus(byte d) {
    int[] status = new int[3];
    String value = toFullBinaryString(d);
    status[0] = Integer.valueOf(value.substring(4, 5));
    status[1] = Integer.valueOf(value.substring(3, 4));
    status[2] = Integer.valueOf(value.substring(2, 3));
    return status;
  }

  /**
   * Writes the low eight bits most significant first, so -1 and 255 both give "11111111"; the
   * final substring keeps all eight characters.
   */
  public String toFullBinaryString(int num) {
    String t;
    char[] chs = new char[Byte.SIZE];
    for (int i = 0; i < chs.length; i++) {
      chs[chs.length - 1 - i] = (char) (((num >> i) & 1) + '0');
    }
    t = new String(chs);
    t = t.substring(t.length() - 8);
    return t;
  }

  /**
   * Returns the byte as unsigned 0–255 by formatting it as two hex digits and parsing them back:
   * -1 becomes "FF", then 255.
   */
  public int getTemBase(byte t) {
    return Integer.parseInt(String.format("%02X", t), 16);
  }

  /**
   * Big-endian unsigned conversion: each byte is weighted by 256 raised to its distance from the
   * end, so {0x01, 0x2C} gives 256 + 44 = 300.
   */
  public int toInt(byte[] data) {
    int value = 0;
    double tempValue;
    int len = data.length;
    for (int i = len - 1; i >= 0; i--) {
      tempValue = data[i] & 0xFF;
      tempValue *= Math.pow(0x100, (len - i - 1));
      value += tempValue;
    }
    return value;
  }

}
