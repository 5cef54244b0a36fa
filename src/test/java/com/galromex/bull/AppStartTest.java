/*
 * Robolectric tests of what the app shows on its own. They cover the privacy and location dialogs
 * at start-up, the Bluetooth prompt and blank tyre cards, redirects to login when logged out, the
 * account forms' input checks, the camera permission loop on the user page and the battery voltage
 * list. As the tests use it, Host.phone takes a Bluetooth flag and then a location flag. Dialogs,
 * toasts and started intents are read back through Robolectric shadows.
 */
package com.galromex.bull;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galromex.bull.app.TireApplication;
import com.galromex.bull.lib.dialog.BatteryVoltageDialog;
import com.galromex.bull.ui.AccountActivity;
import com.galromex.bull.ui.TireLoginActivity;
import com.galromex.bull.ui.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动、主界面、登录表单 / Start, main screen and the account forms' own checks, without box or server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Reads the text of a TextView inside a dialog; the privacy, location and permission dialogs
     * all put their message in point_text.
     */
    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsPrivacyOnceThenMainScreenWithBluetoothPrompt() {
        // Bluetooth and location are both on, so the latest dialog after launch is expected to be
        // the privacy agreement.
        Host.phone(true, true);
        TireLoginActivity activity = Host.launch(1000);
        android.app.Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.privacy_agreement), text(privacy, R.id.point_text));
        // After agreeing, the intent is read from the application's shadow, where Robolectric
        // records starts made through the application context.
        privacy.findViewById(R.id.btn_define).performClick();
        Intent help = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("http://app.vendor.example/app/user-agreements.html", help.getStringExtra("URL"));
        // With Bluetooth on, the prompt shows the connect text rather than the switch-on text that
        // bluetoothOffBlinksPromptAndBlanksCards expects.
        assertEquals(activity.getString(R.string.bluetooth_connect_point),
                ((TextView) activity.findViewById(R.id.bluetooth_switch)).getText().toString());

        // Recorded dialogs are cleared first, so a null below shows the second launch opened none
        // and the agreement is asked only once.
        ShadowDialog.reset();
        Host.launch(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void locationOffAsksForLocationSettings() {
        Host.phone(true, false);
        TireLoginActivity activity = Host.launch(1000);
        android.app.Dialog gps = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.gps_open_point), text(gps, R.id.point_text));
        gps.findViewById(R.id.btn_define).performClick();
        // The settings screen is started from the activity itself, so the activity's own shadow
        // holds this intent.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void bluetoothOffBlinksPromptAndBlanksCards() {
        Host.phone(false, true);
        TireLoginActivity activity = Host.launch(1000);
        TextView prompt = activity.findViewById(R.id.bluetooth_switch);
        assertEquals(activity.getString(R.string.bluetooth_switch_point), prompt.getText().toString());
        // Only the presence of an animation on the prompt is checked, not its kind.
        assertTrue(prompt.getAnimation() != null);
        // Without Bluetooth there is no reading, so the first tyre card shows "--" for pressure.
        assertEquals("--", ((TextView) activity.findViewById(R.id.tire_view_1).findViewById(R.id.tire_pressure)).getText().toString());
    }

    @Test
    public void accountAndTyreManagerOpenLoginWhenLoggedOut() {
        // No user is saved in this test, so getSavedUser returns null and both entries behave as
        // logged out.
        Host.phone(true, true);
        TireLoginActivity activity = Host.launch(1000);
        activity.findViewById(R.id.my_account).performClick();
        // getNextStartedActivity removes the intent it returns, so the next assertion sees only
        // the start made by the tyre manager click.
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tire_manage).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginAndSignUpFormsRejectBadInput() {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        Host.run(500);
        ((EditText) activity.findViewById(R.id.edit_mobile)).setText("2380013800");
        // "2380013800" starts with 2 and has 10 digits, so it fails the pattern of
        // StringUtil.isMobile, and the toast points at the account field.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.login_account_prompt), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_mobile)).setText("13800138000");
        ((EditText) activity.findViewById(R.id.edit_password)).setText("12345");
        // The mobile is now valid, so the five-character password is what gets rejected.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.login_password_prompt), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.register_new_user).performClick();
        Host.run(1000);
        // The sign-up page is taken as the last fragment the manager lists, the one the register
        // link just added.
        android.view.View signUp = activity.getSupportFragmentManager().getFragments()
                .get(activity.getSupportFragmentManager().getFragments().size() - 1).getView();
        ((EditText) signUp.findViewById(R.id.edit_mobile)).setText("13800138000");
        ((EditText) signUp.findViewById(R.id.edit_code)).setText("123456");
        ((EditText) signUp.findViewById(R.id.edit_password)).setText("123456");
        ((EditText) signUp.findViewById(R.id.edit_confirm)).setText("123457");
        ((Button) signUp.findViewById(R.id.btn_sign_up)).performClick();
        // The two passwords differ only in the last digit, so the confirm check is the one that
        // fails.
        assertEquals(activity.getString(R.string.confirm_password_prompt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedCameraReachesUserInfoAndAsksAgain() {
        // Saving user JSON makes getSavedUser return a user, so UserInfoActivity opens as logged
        // in; only uid and username are set.
        TireApplication.getInstance().getConfig().saveUser("{\"uid\":1,\"username\":\"13800138000\"}");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // 被打断的请求没有结果，不算允许 / an interrupted request delivers no result and grants nothing
        activity.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertEquals(activity.getString(R.string.permissions_point), text(ShadowDialog.getLatestDialog(), R.id.point_text));
        // An explicit denial also brings the permission dialog back.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        android.app.Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permissions_point), text(again, R.id.point_text));
        again.findViewById(R.id.btn_define).performClick();
        // Confirming starts a new request, so the last recorded request is a different object from
        // the first.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void batteryVoltageDialogListsEachWheel() {
        // The activity is only built, not created, so none of TireLoginActivity's start-up dialogs
        // run here.
        TireLoginActivity activity = Robolectric.buildActivity(TireLoginActivity.class).get();
        BatteryVoltageDialog dialog = new BatteryVoltageDialog(activity);
        dialog.show();
        // 2.456 is expected rounded to two decimals as 2.46, and 3.0 and 3.1 padded to 3.00 and
        // 3.10.
        dialog.setData(Arrays.asList(2.91f, 3.0f, 2.456f, 3.1f));
        ListView list = dialog.findViewById(R.id.wheel_list);
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        String[] wheels = activity.getResources().getStringArray(R.array.wheels);
        String[] volts = {"2.91", "3.00", "2.46", "3.10"};
        for (int i = 0; i < 4; i++) {
            // Each row comes straight from the adapter with no recycled view, so every row is
            // built fresh.
            android.view.View row = list.getAdapter().getView(i, null, list);
            // Row i carries the i-th entry of the wheels array, so the wheel order follows that
            // resource.
            assertEquals(wheels[i], ((TextView) row.findViewById(R.id.battery_voltage_tire)).getText().toString());
            assertEquals(volts[i], ((TextView) row.findViewById(R.id.battery_voltage_voltage)).getText().toString());
        }
    }
}
