/*
 * Hosts the account screens in R.id.frame_layout: it opens the login fragment on creation and,
 * when a fragment reports key 0 through OnFragmentValue, pushes the sign-up fragment with slide
 * animations, passing the fragment's value along as the RETRIEVE flag.
 */
package com.galromex.bull.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galromex.bull.R;
import com.galromex.bull.interfaces.OnFragmentValueListener;
import com.galromex.bull.lib.utils.FragmentUtil;
import com.galromex.bull.ui.fragment.account.LoginFragment;
import com.galromex.bull.ui.fragment.account.SignUpFragment;

public class AccountActivity extends FragmentActivity implements OnFragmentValueListener {
    private FragmentUtil mFragmentUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        init();
    }

    private void init() {
        mFragmentUtil = FragmentUtil.newInstance(this, R.id.frame_layout);
        mFragmentUtil.openFragment(LoginFragment.class, null);
        // The slide animations are registered after the login fragment has already been opened.
        mFragmentUtil.setCustomAnimations(
                new int[]{R.anim.push_left_in,
                        R.anim.push_left_out,
                        R.anim.push_right_in,
                        R.anim.push_right_out});
    }

    @Override
    public void OnFragmentValue(int key, Object value) {
        // 0: open the sign-up page
        if (key == 0) {
            Bundle bundle = new Bundle();
            // value must be a non-null Boolean: another type throws ClassCastException, and null
            // throws on unboxing into putBoolean.
            bundle.putBoolean("RETRIEVE", (Boolean) value);
            // Keys other than 0 are ignored.
            mFragmentUtil.openAnimatorFragment(SignUpFragment.class, bundle);
        }
    }
}
