/*
 * Hosts the user-info fragment and asks for camera permission on start through PermissionsUtil,
 * which reports back to onPermissionsSuccess or onPermissionsFail. On failure a dialog is shown
 * whose callback asks again, so the request repeats until it is granted. System permission results
 * must be forwarded to PermissionsUtil in onRequestPermissionsResult for this loop to reach its
 * callbacks. Key 0 from a fragment opens the change-password page.
 */
package com.galromex.bull.ui;

import android.Manifest;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galromex.bull.R;
import com.galromex.bull.interfaces.OnFragmentValueListener;
import com.galromex.bull.lib.dialog.PointDialog;
import com.galromex.bull.lib.interfaces.OnPermissionListener;
import com.galromex.bull.lib.utils.FragmentUtil;
import com.galromex.bull.lib.utils.PermissionsUtil;
import com.galromex.bull.ui.fragment.user.ChangePasswordFragment;
import com.galromex.bull.ui.fragment.user.UserInfoFragment;

public class UserInfoActivity extends FragmentActivity implements OnPermissionListener,
        PointDialog.OnPointDefineListener, OnFragmentValueListener {
    private FragmentUtil mFragmentUtil;
    private PermissionsUtil permissionsUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        init();
    }

    private void init() {
        mFragmentUtil = FragmentUtil.newInstance(this, R.id.frame_layout);
        mFragmentUtil.setCustomAnimations(
                new int[]{R.anim.push_left_in,
                        R.anim.push_left_out,
                        R.anim.push_right_in,
                        R.anim.push_right_out});
        mFragmentUtil.openFragment(UserInfoFragment.class, null
        );
        // The activity serves as both context and listener, and the request is made after the
        // user-info fragment has been opened.
        permissionsUtil = new PermissionsUtil(this, this);
        permissionsUtil.requestPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Nothing is needed once the camera is granted.
     */
    @Override
    public void onPermissionsSuccess() {

    }

    @Override
    public void onPermissionsFail() {
        PointDialog.showDefinePointDialog(this, R.string.authorize,
                R.string.permissions_point, this, 2);
    }

    @Override
    public void OnPointDefine(int which) {
        permissionsUtil.requestPermissions(Manifest.permission.CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding PermissionsUtil never learns the outcome and neither callback
        // fires.
        permissionsUtil.requestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void OnFragmentValue(int key, Object value) {
        // 0: open the change-password page
        if (key == 0) {
            mFragmentUtil.openAnimatorFragment(ChangePasswordFragment.class, null);
        }
    }
}
