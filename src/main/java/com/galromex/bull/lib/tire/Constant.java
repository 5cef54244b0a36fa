/*
 * Shared constants: default pressure and temperature thresholds, plus the GATT UUIDs
 * BluetoothLeService uses to find the data service and its read and write characteristics, and the
 * OTA service with its identify and block characteristics.
 */
package com.galromex.bull.lib.tire;

import java.util.UUID;

public interface Constant {

    int DEFAULT_MAX_PRESSURE = 310;
    int DEFAULT_MIN_PRESSURE = 200;
    int DEFAULT_TEMP = 60;


    UUID SERVICE_UUID = UUID.fromString("0000FCC0-0000-1000-8000-00805F9B34FB");
    UUID READ_UUID = UUID.fromString("FCC184CF-F7E3-55B4-6C4C-9FD140100A16");
    UUID WRITE_UUID = UUID.fromString("FCC284CF-F7E3-55B4-6C4C-9FD140100A16");

    UUID UUID_OTA_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    UUID UUID_IDENTFY	  = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    UUID UUID_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
}
