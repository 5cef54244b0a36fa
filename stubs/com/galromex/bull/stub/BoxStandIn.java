package com.galromex.bull.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static com.galromex.bull.lib.tire.Constant.READ_UUID;
import static com.galromex.bull.lib.tire.Constant.SERVICE_UUID;
import static com.galromex.bull.lib.tire.Constant.UUID_BLOCK;
import static com.galromex.bull.lib.tire.Constant.UUID_IDENTFY;
import static com.galromex.bull.lib.tire.Constant.UUID_OTA_SERVICE;
import static com.galromex.bull.lib.tire.Constant.WRITE_UUID;
import static org.robolectric.Shadows.shadowOf;

/**
 * 胎压盒替身 / Stand-in for the Bluetooth LE tyre-pressure box, not a rebuild of it. Under Robolectric it
 * stands where the box would be through Robolectric's Bluetooth shadows: it shows up in LE scans as
 * "TPMS-…" (beside a non-TPMS device), takes the GATT connection, offers the main and OTA services,
 * answers the app's frames by the protocol in shared/GUIDE.md and takes a firmware image block by block.
 * Tyre and voltage frames go out when the test or the start asks. Create it on the main thread.
 * It sits between the GATT shadow and the app's callback, so it sees each write before passing it on.
 */
public class BoxStandIn extends BluetoothGattCallback {
    public static final String MAC = "C4:7F:51:0A:1B:2C";
    public static final int LEAK = 8;

    /** 盒子识别码（五字节）/ the box's code, five bytes in hex */
    public String code = "3c71bf0a5e";
    /** 配对会失败的轮胎（1..4，0 为无）/ the tyre whose pairing fails (1..4, 0 none) */
    public int failTyre;
    /** 固件版本：0x12 在电压帧里是 1.2，经 OTA 报为 "0012" / 0x12 reads 1.2 in voltage frames, "0012" over OTA */
    public int firmware = 0x12;
    public float input = 13.5f, output = 5.0f;
    /** 盒子记下的设置 / what the box stores: limits (0x12 payload), location (1 on, 2 off), debug */
    public int[] limits;
    public int location = 1;
    public boolean debug;
    /** 经 OTA 收到的固件 / the firmware bytes taken over the air */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();

    private final List<byte[]> written = new ArrayList<>();
    private final int[][] tyres = new int[4][];
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice box, other;
    private final BluetoothGattService main = new BluetoothGattService(SERVICE_UUID, 0);
    private final BluetoothGattService ota = new BluetoothGattService(UUID_OTA_SERVICE, 0);
    private BluetoothGattCallback app;
    private BluetoothGatt gatt;
    private boolean connected;
    private int blocks, next, newFirmware;
    private Runnable learn;

    public BoxStandIn() {
        for (int n = 1; n <= 4; n++) tyre(n, 250, 25, 0, 3.0f);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        main.addCharacteristic(new BluetoothGattCharacteristic(READ_UUID, notify, 0));
        main.addCharacteristic(new BluetoothGattCharacteristic(WRITE_UUID, write, 0));
        ota.addCharacteristic(new BluetoothGattCharacteristic(UUID_IDENTFY, write | notify, 0));
        ota.addCharacteristic(new BluetoothGattCharacteristic(UUID_BLOCK, write | notify, 0));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        box = adapter.getRemoteDevice(MAC);
        shadowOf(box).setName("TPMS-1B2C");
        shadowOf(box).setGattConnectionInterceptor(this::connect);
        other = adapter.getRemoteDevice("5C:E5:0C:33:44:55");
        shadowOf(other).setName("Speaker-01");
        // 未连接时每 0.5 秒广播一次 / advertises every 0.5 s while not connected
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                        scan.onLeScan(other, -70, new byte[0]);
                        scan.onLeScan(box, -60, new byte[0]);
                    }
                }
                handler.postDelayed(this, 500);
            }
        });
    }

    /** 设置轮胎 n（1..4）/ sets tyre n: pressure in kPa, temperature in °C, status bits, sensor volts */
    public void tyre(int n, int kPa, int temp, int status, float volts) {
        tyres[n - 1] = new int[]{Math.round(kPa / 3.14f), temp + 50, status, Math.round((volts - 1.22f) * 100)};
    }

    public void sendTyres() {
        for (int n = 1; n <= 4; n++) send(READ_UUID, frame(0x11, n, tyres[n - 1][0], tyres[n - 1][1], tyres[n - 1][2], tyres[n - 1][3]));
    }

    public void sendVoltages() {
        send(READ_UUID, frame(0x11, location == 1 ? 0xFF : 0xFE, Math.round(input * 10), Math.round(output * 10), 0, firmware));
    }

    /** 盒子断电重启 / the box drops the link as a restarting box does and advertises again */
    public void restart() {
        handler.postDelayed(() -> shadowOf(gatt).notifyDisconnection(MAC), 100);
    }

    /** 最后写入的某命令帧 / the last frame the app wrote with this command, or null */
    public synchronized byte[] last(int command) {
        for (int i = written.size() - 1; i >= 0; i--) {
            if ((written.get(i)[3] & 0xFF) == command) return written.get(i);
        }
        return null;
    }

    private void connect(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        gatt = g;
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        shadow.addDiscoverableService(main);
        shadow.addDiscoverableService(ota);
        handler.postDelayed(() -> shadow.notifyConnection(MAC), 100);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        connected = newState == BluetoothGatt.STATE_CONNECTED;
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] v = c.getValue().clone();
        app.onCharacteristicWrite(g, c, status);
        take(c.getUuid(), v);
    }

    private synchronized void take(UUID uuid, byte[] v) {
        if (uuid.equals(WRITE_UUID)) {
            written.add(v);
            answer(v);
        } else if (uuid.equals(UUID_IDENTFY) && v.length == 1) {
            send(UUID_IDENTFY, new byte[]{(byte) firmware, (byte) (firmware >> 8), 0, 0, 0, 0, 0, 0, 0x01, 0x00});
        } else if (uuid.equals(UUID_IDENTFY)) {
            // 固件头：[4..5] 版本，[6..7] 长度（四字节字）/ image header: version, length in words
            newFirmware = (v[4] & 0xFF) | (v[5] & 0xFF) << 8;
            blocks = ((v[6] & 0xFF) | (v[7] & 0xFF) << 8) * 4 / 16;
            next = 0;
            image.reset();
            send(UUID_BLOCK, new byte[]{0, 0});
        } else if (uuid.equals(UUID_BLOCK) && ((v[0] & 0xFF) | (v[1] & 0xFF) << 8) == next && next < blocks) {
            image.write(v, 2, 16);
            if (++next < blocks) {
                send(UUID_BLOCK, new byte[]{(byte) next, (byte) (next >> 8)});
            } else {
                firmware = newFirmware;
                restart();
            }
        }
    }

    private void answer(byte[] v) {
        switch (v[3] & 0xFF) {
            case 0x15:
                for (int n = 1; n <= 4; n++) send(READ_UUID, frame(0x15, n, 0xA1, 0xB2, 0xC3, n));
                break;
            case 0x16:
                int tyre = v[4];
                send(READ_UUID, frame(0x16, 0));
                learn = () -> send(READ_UUID, tyre == failTyre ? frame(0x16, 0xFF) : frame(0x16, tyre, 0xA1, 0xB2, 0xC3, tyre));
                handler.postDelayed(learn, 1000);
                break;
            case 0x17:
                handler.removeCallbacks(learn);
                send(READ_UUID, frame(0x17));
                break;
            case 0x12:
                limits = new int[5];
                for (int i = 0; i < 5; i++) limits[i] = v[4 + i] & 0xFF;
                send(READ_UUID, frame(0x12, limits));
                break;
            case 0x13:
                location = v[4];
                send(READ_UUID, frame(0x13));
                break;
            case 0x99:
                debug = v[4] == 1;
                break;
            case 0x21:
                byte[] got = Arrays.copyOfRange(v, 4, 9), mine = new byte[5];
                for (int i = 0; i < 5; i++) mine[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
                if (Arrays.equals(got, new byte[5])) {
                    send(READ_UUID, frame(0x21, mine[0], mine[1], mine[2], mine[3], mine[4]));
                } else {
                    send(READ_UUID, Arrays.equals(got, mine) ? frame(0x22) : frame(0x22, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF));
                }
                break;
        }
    }

    private static byte[] frame(int command, int... payload) {
        byte[] f = {0x55, (byte) 0xAA, 0x0A, (byte) command, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < payload.length; i++) f[4 + i] = (byte) payload[i];
        for (int i = 0; i < 9; i++) f[9] ^= f[i];
        return f;
    }

    /** 通知（像真盒子一样稍后到达）/ a notification, arriving a moment later as from a real box */
    private void send(UUID uuid, byte[] value) {
        BluetoothGatt to = gatt;
        handler.post(() -> {
            if (!connected || to != gatt) return;
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c);
        });
    }
}
