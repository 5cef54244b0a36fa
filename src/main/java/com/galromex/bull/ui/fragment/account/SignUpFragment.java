/*
 * Runs one screen in two modes chosen by the RETRIEVE argument: new-account sign-up or password
 * reset. Both modes share the form and a verification-code link; tapping the link sends a CodeReq,
 * and its success starts a 60-second countdown driven by a Timer whose background ticks are posted
 * to a Handler for the label updates. Submitting validates the form and sends either
 * ResetPasswordReq or SignUpReq; onParseSuccess tells the three replies apart by their HASH_CODE
 * request codes. The loading dialog shown before each request is dismissed in both callbacks.
 */
package com.galromex.bull.ui.fragment.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.galromex.bull.R;
import com.galromex.bull.app.TireApplication;
import com.galromex.bull.bean.User;
import com.galromex.bull.lib.dialog.LoadingDinlog;
import com.galromex.bull.network.intel.OnFailSessionObserver;
import com.galromex.bull.network.intel.OnParseObserver;
import com.galromex.bull.request.user.CodeReq;
import com.galromex.bull.request.user.ResetPasswordReq;
import com.galromex.bull.request.user.SignUpReq;
import com.galromex.bull.utils.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SignUpFragment extends Fragment implements View.OnClickListener, OnParseObserver<Object>, OnFailSessionObserver {
    private View containerView;
    private TextView verificationCode;
    private LoadingDinlog loadingDinlog;
    private Button btnSignUp;
    private EditText editMobile, editCode, editPassword, editConfirm;
    private Timer timer;
    /**
     * Seconds left in the countdown; written by the timer thread and read by mHandler.
     */
    private int number;
    /**
     * Last mobile number read from the form, refreshed by both the code link and submit().
     */
    private String mobile;
    private boolean isRetrieve = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.fragment_sign_up, container, false);
            init();
        }
        return containerView;
    }

    private void init() {
        btnSignUp = containerView.findViewById(R.id.btn_sign_up);
        verificationCode = containerView.findViewById(R.id.verification_code);
        editMobile = containerView.findViewById(R.id.edit_mobile);
        editCode = containerView.findViewById(R.id.edit_code);
        editPassword = containerView.findViewById(R.id.edit_password);
        editConfirm = containerView.findViewById(R.id.edit_confirm);
        // getArguments() must be non-null here; without a RETRIEVE entry the screen defaults to
        // sign-up mode.
        isRetrieve = getArguments().getBoolean("RETRIEVE", false);
        // Reset mode hides the logo, sign_view and image_sign_cancel, shows the title bar and
        // renames the button; only the chosen mode's exit controls get a listener.
        if (isRetrieve) {
            containerView.findViewById(R.id.image_logo).setVisibility(View.GONE);
            containerView.findViewById(R.id.sign_view).setVisibility(View.GONE);
            containerView.findViewById(R.id.image_sign_cancel).setVisibility(View.GONE);
            containerView.findViewById(R.id.title_view).setVisibility(View.VISIBLE);
            containerView.findViewById(R.id.image_cancel).setOnClickListener(this);
            btnSignUp.setText(R.string.retrieve_password);
        } else {
            containerView.findViewById(R.id.image_sign_cancel).setOnClickListener(this);
            containerView.findViewById(R.id.log_in_immediately).setOnClickListener(this);
        }
        containerView.findViewById(R.id.btn_sign_up).setOnClickListener(this);
        verificationCode.setOnClickListener(this);
        loadingDinlog = new LoadingDinlog(getContext());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // All three exits pop back; the ones not wired in the current mode never reach this
            // switch.
            case R.id.image_cancel:
            case R.id.image_sign_cancel:
            case R.id.log_in_immediately:
                popBackStack();
                break;
            case R.id.verification_code:
                mobile = editMobile.getText().toString();
                if (!StringUtil.isMobile(mobile)) {
                    showToast(R.string.login_account_prompt);
                    return;
                }
                // The code link is made clickable again by resend(), when the countdown ends, or
                // when the code request fails.
                verificationCode.setClickable(false);
                loadingDinlog.show();
                new CodeReq(this, this, mobile);
                break;
            case R.id.btn_sign_up:
                submit();
                break;
        }
    }

    private void submit() {
        mobile = editMobile.getText().toString();
        String code = editCode.getText().toString();
        String password = editPassword.getText().toString();
        if (!StringUtil.isMobile(mobile)) {
            showToast(R.string.login_account_prompt);
            return;
        }
        // The code must be at least six characters; for example "1234" is rejected before the
        // password is looked at.
        if (TextUtils.isEmpty(code) || code.length() < 6) {
            showToast(R.string.sign_up_verification_prompt);
            return;
        }
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            showToast(R.string.login_password_prompt);
            return;
        }
        // The confirmation is compared only after the length check, so a mismatch is reported only
        // for a password that is long enough.
        if (!TextUtils.equals(password, editConfirm.getText().toString())) {
            showToast(R.string.confirm_password_prompt);
            return;
        }
        loadingDinlog.show();
        // Both requests take the same fields; only the mode decides which one is sent.
        if (isRetrieve) {
            new ResetPasswordReq(this, this, mobile, code, password);
        } else {
            new SignUpReq(this, this, mobile, code, password);
        }
    }

    private void showToast(@StringRes int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailSession(String msg, int errorCode, int requestCode, Object object) {
        loadingDinlog.dismiss();
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        // Only a failed code request re-enables the link, since sign-up and reset failures never
        // disabled it.
        if (requestCode == CodeReq.HASH_CODE) verificationCode.setClickable(true);
    }

    @Override
    public void onParseSuccess(int requestCode, Object result, boolean next, Object object) {
        loadingDinlog.dismiss();
        switch (requestCode) {
            case ResetPasswordReq.HASH_CODE:
                // After a reset the user returns to the previous screen instead of being signed
                // in.
                popBackStack();
                break;
            case SignUpReq.HASH_CODE:
                User user = (User) result;
                TireApplication.getInstance().getConfig().saveUser(new Gson().toJson(user));
                getActivity().finish();
                break;
            case CodeReq.HASH_CODE:
                initTimer();
                break;
        }
    }

    private void initTimer() {
        timer = new Timer();
        // Starting at 61 with no initial delay, the first tick shows "60 s" and the tick 60
        // seconds later brings number to 0 and triggers resend().
        number = 61;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's thread, so the UI changes are sent through mHandler
                // rather than done here.
                number--;
                if (number <= 0) {
                    mHandler.sendEmptyMessage(0);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * Message 0 ends the countdown and message 1 refreshes the label; the Handler is built with
     * the fragment and handles messages on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    resend();
                    break;
                case 1:
                    // number is read when the message is handled, so the label shows the value
                    // current at that moment.
                    verificationCode.setText(number + " s");
                    break;
            }
        }
    };

    /**
     * Cancels and purges the timer so no further ticks arrive, then restores the link for another
     * request.
     */
    private void resend() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        verificationCode.setClickable(true);
        verificationCode.setText(R.string.resend);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no ticks are posted after the fragment is destroyed.
        if (timer != null) timer.cancel();
    }

    /**
     * Pops the top back-stack entry when there is one, otherwise finishes the activity; returns
     * true only when it popped.
     */
    public boolean popBackStack() {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
            return true;
        } else {
            getActivity().finish();
            return false;
        }
    }
}
