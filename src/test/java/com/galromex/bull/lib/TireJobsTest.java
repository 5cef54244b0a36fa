package com.galromex.bull.lib;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.galromex.bull.Host;
import com.galromex.bull.lib.dialog.ConnectDeviceDialog;
import com.galromex.bull.lib.dialog.UpdateFirmwartDialog;
import com.galromex.bull.lib.preferences.TireConfigPreference;
import com.galromex.bull.lib.ui.DebugModeActivity;
import com.galromex.bull.lib.utils.TtsUtil;
import com.galromex.bull.stub.BoxStandIn;
import com.galromex.bull.stub.ServerReplacement;
import com.galromex.bull.ui.TireLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 胎压各项功能 / The tyre jobs against the box stand-in, through TireLoginActivity as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class TireJobsTest {
    private BoxStandIn box;
    /**
     * Built on the test application, so tests can preset and check stored settings such as the
     * device MAC, the box code and the pressure limits.
     */
    private TireConfigPreference config;
    private ActivityController<TireLoginActivity> controller;

    @Before
    public void setUp() {
        Application app = Host.phone(true, true);
        box = new BoxStandIn();
        config = new TireConfigPreference(app);
        // Set before any activity starts, so the start reads it.
        config.setPrivacyPolicy();
    }

    @After
    public void tearDown() {
        // Every test calls start, directly or through connected or restart, so controller holds
        // the last activity built; a test that failed before that would leave it null here.
        controller.pause().stop().destroy();
    }

    private TireLoginActivity start() {
        controller = Robolectric.buildActivity(TireLoginActivity.class).setup();
        // The three-second run happens before the activity is handed back, so each test begins
        // after the start has settled.
        Host.run(3000);
        return controller.get();
    }

    /** 盒子早先已选过 / the box was picked before */
    private TireLoginActivity connected() {
        config.setDeviceMac(BoxStandIn.MAC);
        // With both the device MAC and the box code stored, the start goes to the box without the
        // connect dialog.
        config.setMac(box.code);
        return start();
    }

    /** 重启应用：服务解绑时断开盒子，再关掉界面 / a restart: the unbound service drops the box, the screen closes */
    private TireLoginActivity restart() {
        controller.get().getService().onUnbind(null);
        Host.run(100);
        controller.pause().stop().destroy();
        // Host.phone binds a fresh BluetoothLeService for the next start, since the old one was
        // unbound.
        Host.phone(true, true);
        // Clears the dialog record, so getLatestDialog gives null unless the new start shows a
        // dialog.
        ShadowDialog.reset();
        return start();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void connectThroughDialogThenAutoConnectAfterRestart() {
        TireLoginActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View more = activity.findViewById(R.id.more_settings_view);
        // Before a box is connected, the more-settings drawer is locked shut; it unlocks once the
        // box is connected.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(more));

        activity.findViewById(R.id.image_cat).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_next).performClick();
        Host.run(2000);
        ListView list = dialog.findViewById(R.id.device_list);
        // Exactly one device must be listed, with a name beginning with TPMS.
        assertEquals(1, list.getCount());
        assertTrue(((BluetoothDevice) list.getItemAtPosition(0)).getName().startsWith("TPMS"));
        list.performItemClick(null, 0, 0);
        Host.run(3000);
        // After the device is picked, the switch must read connected, and both the MAC and the box
        // code must be stored.
        assertEquals(activity.getString(R.string.connection_succeeded), text(activity.findViewById(R.id.bluetooth_switch)));
        assertEquals(BoxStandIn.MAC, config.getDeviceMac());
        assertEquals(box.code, config.getMac());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(more));

        activity = restart();
        assertEquals(activity.getString(R.string.connection_succeeded), text(activity.findViewById(R.id.bluetooth_switch)));
        // After a restart with these stored values, the app reconnects with no dialog shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void boxCheckShowsVerifyDialogOnWrongCodeAndSendsDebugFlagOnRight() {
        config.setDeviceMac(BoxStandIn.MAC);
        // A code that differs from box.code makes the box check fail on start.
        config.setMac("0102030405");
        TireLoginActivity activity = start();
        Dialog verify = ShadowDialog.getLatestDialog();
        // The verify dialog's text is the verify_device_point format filled with 30.
        assertEquals(String.format(activity.getString(R.string.verify_device_point), 30), text(verify.findViewById(R.id.point_text)));
        // 关掉它，倒计时的文字便不再更新 / closed, so the countdown no longer reaches the screen
        verify.findViewById(R.id.btn_define).performClick();

        // With the right code and the debug setting on, the restart must pass the check without a
        // dialog and send the debug flag.
        config.setMac(box.code);
        config.setDebug(true);
        restart();
        assertNull(ShadowDialog.getLatestDialog());
        // Byte 4 of the last frame the box got under 0x99 must be 1, and the box must have debug
        // on.
        assertEquals(1, box.last(0x99)[4]);
        assertTrue(box.debug);
    }

    @Test
    public void liveDataShowsCardsAlertAndAsksForClips() {
        TireLoginActivity activity = connected();
        // TtsUtil 是单例，前面的测试可能让它还在播 / a singleton that earlier tests may have left playing
        TtsUtil.getInstance().stopSpeaking();
        box.tyre(2, 150, 31, BoxStandIn.LEAK, 2.95f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // System.out is swapped for a buffer while the tyres are sent, and restored in finally
        // even if a call throws, so later output goes to the console again.
        System.setOut(new PrintStream(out, true));
        try {
            box.sendTyres();
            Host.run(500);
        } finally {
            System.setOut(console);
        }
        View front = activity.findViewById(R.id.tire_view_1), right = activity.findViewById(R.id.tire_view_2);
        // Tyre 1 shows its pressure in Bar with two decimals and its temperature in Celsius; tyre
        // 2, set up as leaking, shows 1.51 Bar.
        assertEquals("2.51 Bar", text(front.findViewById(R.id.tire_pressure)));
        assertEquals("25  ℃", text(front.findViewById(R.id.tire_temp)));
        assertEquals("1.51 Bar", text(right.findViewById(R.id.tire_pressure)));
        // The alert line joins the low-pressure and leak strings with one space.
        assertEquals(activity.getString(R.string.pressure_too_low) + " " + activity.getString(R.string.leak),
                text(right.findViewById(R.id.text_alert)));
        // TtsUtil 列出它要播放的片段 / TtsUtil prints the clips it prepares
        assertTrue(out.toString(), out.toString().contains("asset:///right/before/low-pressure"));
        assertTrue(out.toString().contains("asset:///right/before/air-leak"));
    }

    @Test
    public void boxVoltagesReachAbout() {
        TireLoginActivity activity = connected();
        // The voltages are sent before the power page opens, and the page must then show them.
        box.sendVoltages();
        Host.run(500);
        activity.findViewById(R.id.power_manage).performClick();
        Host.run(500);
        assertEquals("V1.2", text(activity.findViewById(R.id.firmware_version)));
        GridView grid = activity.findViewById(R.id.info_grid);
        // The first two grid cells show 13.5V and 5.0V.
        assertEquals("13.5V", text(grid.getChildAt(0).findViewById(R.id.info_content)));
        assertEquals("5.0V", text(grid.getChildAt(1).findViewById(R.id.info_content)));
    }

    @Test
    public void systemProgramUnitsThresholdsDefaultsAndLocation() {
        TireLoginActivity activity = connected();
        activity.findViewById(R.id.system_program).performClick();
        Host.run(500);
        GridView units = activity.findViewById(R.id.tire_unit_grid);
        // The second unit cell switches pressure to Psi, and the front range must follow.
        units.getChildAt(1).findViewById(R.id.radio_unit).performClick();
        assertEquals("29.00-44.95Psi", text(activity.findViewById(R.id.front_monitor_scope)));
        // Tyres are sent again so the card redraws in the new unit.
        box.sendTyres();
        Host.run(500);
        assertEquals("36.42 Psi", text(activity.findViewById(R.id.tire_view_1).findViewById(R.id.tire_pressure)));

        // 把前轮下限拖到最左 / drag the front lower thumb to the left end (10, that is 100 kPa)
        View front = activity.findViewById(R.id.front_seek);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Each event sits at x 0, y 10 of the seek bar, so down, move and up all land at its
            // left end.
            front.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 10, 0));
        }
        Host.run(500);
        assertEquals(100, config.getFlPressure());
        // At 0.145 Psi per kPa, 100 kPa gives 14.50 Psi, while the upper 44.95 Psi, which is 310
        // kPa, is unchanged.
        assertEquals("14.50-44.95Psi", text(activity.findViewById(R.id.front_monitor_scope)));
        // The second entry of the box's limits follows the front lower limit: 10 after the drag,
        // and 20 after the defaults are restored.
        assertArrayEquals(new int[]{31, 10, 31, 20, 60}, box.limits);

        activity.findViewById(R.id.automatic_location).performClick();
        Host.run(500);
        // Automatic location sets the box's location value to 2; restoring the defaults sets it
        // back to 1.
        assertEquals(2, box.location);

        activity.findViewById(R.id.btn_default_setting).performClick();
        // The default-settings button asks for confirmation first; the reset is applied only by
        // btn_define in that dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_define).performClick();
        Host.run(500);
        assertEquals("2.00-3.10Bar", text(activity.findViewById(R.id.front_monitor_scope)));
        assertArrayEquals(new int[]{31, 20, 31, 20, 60}, box.limits);
        assertEquals(1, box.location);
    }

    @Test
    public void fiveQuickTapsOpenDebugModeWhoseSwitchWrites0x99() {
        TireLoginActivity activity = connected();
        activity.findViewById(R.id.system_program).performClick();
        Host.run(500);
        // Five taps 300 ms apart must start DebugModeActivity.
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.debug_mode).performClick();
            Host.run(300);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DebugModeActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built from the started intent, because Robolectric only records the
        // start.
        DebugModeActivity debug = Robolectric.buildActivity(DebugModeActivity.class, next).setup().get();
        // This switch must write byte 4 as 1 under 0x99 and turn the box's debug flag on.
        debug.findViewById(R.id.frame_packet_test).performClick();
        Host.run(500);
        assertEquals(1, box.last(0x99)[4]);
        assertTrue(box.debug);
    }

    @Test
    public void sensorMatchingShowsIdsPairsInQuickOrderMarksFailureAndExits() {
        TireLoginActivity activity = connected();
        activity.findViewById(R.id.sensor_matching).performClick();
        Host.run(500);
        View first = activity.findViewById(R.id.tire_view_1), second = activity.findViewById(R.id.tire_view_2);
        // Sensor ids show with the ID： prefix for tyres 1 and 4.
        assertEquals("ID：a1b2c301", text(first.findViewById(R.id.sensor_id)));
        assertEquals("ID：a1b2c304", text(activity.findViewById(R.id.tire_view_4).findViewById(R.id.sensor_id)));
        // 学习中的动画让时钟一直走到学习结束 / the learning animation runs the clock on until learning ends
        box.failTyre = 2;
        first.findViewById(R.id.tire_content_view).performClick();
        Host.run(100);
        assertEquals(activity.getString(R.string.learning_success), text(first.findViewById(R.id.learn_status)));
        // Once learned, the id text shows without its prefix.
        assertEquals("a1b2c301", text(first.findViewById(R.id.sensor_id)));
        // 快速匹配接着学右前轮，它失败了 / quick match went on to the front right tyre, which failed
        assertEquals(2, box.last(0x16)[4]);
        assertEquals(activity.getString(R.string.learning_fail), text(second.findViewById(R.id.learn_status)));

        // Going home sends 0x17 to the box and must clear both learn-status texts.
        activity.findViewById(R.id.home).performClick();
        Host.run(100);
        assertTrue(box.last(0x17) != null);
        assertEquals("", text(first.findViewById(R.id.learn_status)));
        assertEquals("", text(second.findViewById(R.id.learn_status)));
    }

    @Test
    public void bindNewDeviceForgetsBoxAndShowsConnectDialog() {
        TireLoginActivity activity = connected();
        activity.findViewById(R.id.bind_new_device).performClick();
        // Confirming must leave an empty device MAC and show a ConnectDeviceDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_define).performClick();
        Host.run(500);
        assertEquals("", config.getDeviceMac());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectDeviceDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void disconnectReturnsHomeAndReconnects() {
        TireLoginActivity activity = connected();
        activity.findViewById(R.id.system_program).performClick();
        box.sendVoltages();
        Host.run(500);
        box.restart();
        Host.run(500);
        // This disconnect must not bring the update-success toast.
        assertNotEquals(activity.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        // The app returns home and shows the Bluetooth switch with the connect prompt.
        assertEquals(activity.getString(R.string.tire_pressure_name), text(activity.findViewById(R.id.title_text)));
        assertTrue(activity.findViewById(R.id.bluetooth_switch).isShown());
        assertEquals(activity.getString(R.string.bluetooth_connect_point), text(activity.findViewById(R.id.bluetooth_switch)));
        // Within three more seconds it must be connected again.
        Host.run(3000);
        assertEquals(activity.getString(R.string.connection_succeeded), text(activity.findViewById(R.id.bluetooth_switch)));
    }

    @Test
    public void firmwareUpgradeSendsAllBlocksInOrder() throws Exception {
        ServerReplacement server = new ServerReplacement();
        // Offers firmware 0013 and starts before the app connects, so the offer can appear once
        // voltages arrive.
        server.setFirmware("0013", null);
        server.start();
        try {
            TireLoginActivity activity = connected();
            box.sendVoltages();
            // Waits until the latest dialog has a point_text view, which tells the offer apart
            // from a dialog without one.
            Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.point_text) != null);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.new_firmware_point), text(offer.findViewById(R.id.point_text)));
            offer.findViewById(R.id.btn_define).performClick();
            byte[] image = server.firmwareImage();
            // Blocks go out from the app's own thread, so the wait ends when the box holds as many
            // bytes as the image.
            Host.await(() -> box.image.size() == image.length);
            // A short run lets the progress dialog reach 100%.
            Host.run(100);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof UpdateFirmwartDialog);
            assertEquals("100%", text(progress.findViewById(R.id.progress_text)));
            // The box must have received the image bytes exactly and in order.
            assertArrayEquals(image, box.image.toByteArray());
            Host.run(3000);
            assertEquals(activity.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally, so a failing check does not leave the server running.
            server.stop();
        }
    }
}
