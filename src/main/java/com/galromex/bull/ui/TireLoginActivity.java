/*
 * Main tire screen that, on first launch, shows the privacy-agreement dialog, then checks whether
 * location is on and requests location, storage and phone-state permissions, looping back through
 * dialogs and settings screens until they are granted. It overrides hooks of TireBullActivity: the
 * account and tire-management entries check the saved user and send logged-out users to
 * AccountActivity, tire data is copied and uploaded with TypeReq, and getVersion sends a
 * VersionReq whose result comes back to onParseSuccess and is posted on the EventBus as an
 * AppVersionEvent.
 */
package com.galromex.bull.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galromex.bull.R;
import com.galromex.bull.app.TireApplication;
import com.galromex.bull.bean.User;
import com.galromex.bull.interfaces.OnFragmentValueListener;
import com.galromex.bull.lib.bean.TireDateVo;
import com.galromex.bull.lib.dialog.PointDialog;
import com.galromex.bull.lib.event.AppVersionEvent;
import com.galromex.bull.lib.ui.HelpManualActivity;
import com.galromex.bull.lib.ui.TireBullActivity;
import com.galromex.bull.lib.ui.TireManageActivity;
import com.galromex.bull.lib.utils.PermissionsUtil;
import com.galromex.bull.lib.utils.TireUtil;
import com.galromex.bull.network.intel.OnFailSessionObserver;
import com.galromex.bull.network.intel.OnParseObserver;
import com.galromex.bull.request.upload.TypeReq;
import com.galromex.bull.request.version.VersionReq;
import com.galromex.bull.ui.fragment.AccountFragment;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TireLoginActivity extends TireBullActivity
        implements OnFragmentValueListener, OnFailSessionObserver, OnParseObserver<Object> {
    private static final int REQUEST_CODE_SETTING = 1;
    private static final String[] PERMISSIONS = {
            Permission.ACCESS_COARSE_LOCATION,
            Permission.ACCESS_FINE_LOCATION,
            Permission.WRITE_EXTERNAL_STORAGE,
            Permission.READ_PHONE_STATE};
    private final int GPS_REQUEST_CODE = 0x99;
    private TextView myAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myAccount = findViewById(R.id.my_account);
        myAccount.setVisibility(View.VISIBLE);
        initMore();
    }

    private void initMore() {
        // configPreference comes from the base class; when it is null the dialog is skipped. The
        // agreement is marked as seen before the dialog is shown.
        if (configPreference != null && !configPreference.getPrivacyPolicy()) {
            configPreference.setPrivacyPolicy();
            PointDialog.showPointDialog(this, R.string.point,
                    R.string.privacy_agreement, which -> HelpManualActivity.startHelpManualActivity(
                            getApplicationContext(),
                            getString(R.string.privacy_agreement),
                            "http://app.vendor.example/app/user-agreements.html"), 0);
        }
        // Permissions are requested only when location is reported on; otherwise the GPS dialog is
        // shown, and its trailing 0 matches case 0 of onPointDefineListener, which opens the
        // location settings.
        if (PermissionsUtil.isOPen(this)) {
            requestPermission(PERMISSIONS);
        } else {
            PointDialog.showDefinePointDialog(this, R.string.gps_open,
                    R.string.gps_open_point, onPointDefineListener, 0);
        }
    }

    private void requestPermission(String... permission) {
        // The check uses the full PERMISSIONS array, not the argument, so the shortcut applies
        // only when all four are held; every caller here passes PERMISSIONS anyway.
        if (AndPermission.hasPermissions(getApplicationContext(), PERMISSIONS)) {
            applyPermissionSuccess();
        } else {
            AndPermission.with(this).runtime().permission(permission).onGranted(
                    permissions -> applyPermissionSuccess()).onDenied(permissions -> {
                        // Permanently denied permissions can only be granted from system settings,
                        // so the settings dialog is shown; otherwise an explanation dialog with 1
                        // leads to case 1, which asks again.
                        if (AndPermission.hasAlwaysDeniedPermission(TireLoginActivity.this, permissions)) {
                            showSettingDialog(TireLoginActivity.this, permissions);
                        } else {
                            PointDialog.showPointDialog(TireLoginActivity.this,
                                    R.string.permissions_point,
                                    R.string.authorize, onPointDefineListener, 1);
                        }
                    }).start();
        }
    }

    /**
     * Lists the denied permissions' readable names one per line in the message; the dialog can't
     * be cancelled and its only button opens the app's permission settings under
     * REQUEST_CODE_SETTING, which onActivityResult handles.
     */
    public void showSettingDialog(Context context, final List<String> permissions) {
        List<String> permissionNames =
                Permission.transformText(context, permissions);
        String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", permissionNames));
        new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(R.string.point)
                .setMessage(message)
                .setPositiveButton(R.string.setting,
                        (dialog, which) ->
                                AndPermission.with(TireLoginActivity.this).runtime().setting().start(REQUEST_CODE_SETTING)).show();
    }

    /**
     * Shared by the GPS and permission dialogs: 0 opens location settings for a result under
     * GPS_REQUEST_CODE, 1 asks for the permissions again, and other values do nothing.
     */
    private PointDialog.OnPointDefineListener onPointDefineListener = which -> {
        switch (which) {
            case 0:
                startActivityForResult(new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        GPS_REQUEST_CODE); // 设置完成后返回到原来的界面
                break;
            case 1:
                requestPermission(PERMISSIONS);
                break;
        }
    };

    @Override
    public void myAccount() {
        super.myAccount();
        mDrawerLayout.closeDrawers();
        User user = TireApplication.getInstance().getSavedUser();
        // A uid above 0 counts as logged in: the title's drawables are cleared and the account
        // fragment opens in the main container; otherwise the login flow opens.
        if (user != null && user.getUid() > 0) {
            titleText.setCompoundDrawables(null, null, null, null);
            titleText.setText(R.string.my_account);
            mFragmentUtil.openFragment(AccountFragment.class, null);
        } else startActivity(new Intent(this, AccountActivity.class));
    }

    /**
     * Failures of the version request are ignored.
     */
    @Override
    public void onFailSession(String error, int errorCode, int requestCode, Object content) {

    }

    @Override
    public void onParseSuccess(int requestCode, Object body, boolean next, Object requestUrl) {
        // The body must be a String; any other type throws ClassCastException here.
        EventBus.getDefault().post(new AppVersionEvent((String) body));
    }

    @Override
    public void OnFragmentValue(int key, Object value) {
        // Any key from a fragment returns to the home view by replaying a click on home.
        onClickListener.onClick(home);
    }

    @Override
    public void uploadTireData(List<TireDateVo> tireDate) {
        super.uploadTireData(tireDate);
        // Copies the batch and clears the caller's list, so the request holds its own list while
        // the source can refill; TypeReq gets null observers, so no result is reported back.
        runOnUiThread( () -> {
                    List<TireDateVo> tireDates = new ArrayList<>();
                    tireDates.addAll(tireDate);
                    tireDate.clear();
                    new TypeReq(null, null, tireDates);
        });
    }

    @Override
    public void tireManage() {
        User user = TireApplication.getInstance().getSavedUser();
        if (user != null && user.getUid() > 0)
            startActivity(new Intent(this, TireManageActivity.class));
        else startActivity(new Intent(this, AccountActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the location or permission settings with any result other than RESULT_OK
        // re-runs the permission check.
        if (resultCode == RESULT_OK) return;
        if (requestCode == GPS_REQUEST_CODE || requestCode == REQUEST_CODE_SETTING)
            requestPermission(PERMISSIONS);
    }

    @Override
    public void getVersion() {
        super.getVersion();
        // The app's version code is sent as reqVersion, and this activity is both the success and
        // the failure observer.
        new VersionReq(this, this, TireUtil.getVersionCode(this));
    }
}
