/*
 * Drives the login screen: it checks the typed mobile number and password, sends a LoginReq with
 * itself as both result observers, and on success stores the returned User as Gson JSON in the
 * application config and closes the host activity. The host activity must implement
 * OnFragmentValueListener, through which the register and retrieve-password links are handed off
 * with the same index and a boolean flag. A LoadingDinlog is shown before each request and
 * dismissed in both the success and failure callbacks, so every request path has to end in one of
 * them.
 */
package com.galromex.bull.ui.fragment.account;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.galromex.bull.R;
import com.galromex.bull.app.TireApplication;
import com.galromex.bull.bean.User;
import com.galromex.bull.interfaces.OnFragmentValueListener;
import com.galromex.bull.lib.dialog.LoadingDinlog;
import com.galromex.bull.network.intel.OnFailSessionObserver;
import com.galromex.bull.network.intel.OnParseObserver;
import com.galromex.bull.request.user.LoginReq;
import com.galromex.bull.utils.StringUtil;

public class LoginFragment extends Fragment implements View.OnClickListener, OnParseObserver<Object>, OnFailSessionObserver {
    private View containerView;
    private LoadingDinlog loadingDinlog;
    private OnFragmentValueListener fragmentValueListener;
    private EditText editMobile, editPassword;
    private CheckBox checkPassword;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement
        // OnFragmentValueListener, so this fragment can only be attached to such an activity.
        this.fragmentValueListener = (OnFragmentValueListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so init() binds the listeners and
        // creates the dialog only once per fragment instance.
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.fragment_login, container, false);
            init();
        }
        return containerView;
    }

    private void init() {
        editMobile = containerView.findViewById(R.id.edit_mobile);
        editPassword = containerView.findViewById(R.id.edit_password);
        checkPassword = containerView.findViewById(R.id.check_password);
        containerView.findViewById(R.id.retrieve_password).setOnClickListener(this);
        containerView.findViewById(R.id.register_new_user).setOnClickListener(this);
        containerView.findViewById(R.id.btn_login).setOnClickListener(this);
        containerView.findViewById(R.id.image_cancel).setOnClickListener(this);
        checkPassword.setOnClickListener(this);
        loadingDinlog = new LoadingDinlog(getContext());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_cancel:
                getActivity().finish();
                break;
            case R.id.register_new_user:
                // Register and retrieve both send index 0 and differ only in the boolean; what is
                // shown next is decided by the host.
                fragmentValueListener.OnFragmentValue(0, false);
                break;
            case R.id.retrieve_password:
                fragmentValueListener.OnFragmentValue(0, true);
                break;
            case R.id.btn_login:
                String mobile = editMobile.getText().toString();
                String password = editPassword.getText().toString();
                // The mobile check runs first, so an invalid number gets its own prompt even when
                // the password is also bad.
                if (!StringUtil.isMobile(mobile)) {
                    showToast(R.string.login_account_prompt);
                    return;
                }
                // Passwords shorter than six characters are rejected locally; for example "12345"
                // shows the prompt and no request is sent.
                if (TextUtils.isEmpty(password) || password.length() < 6) {
                    showToast(R.string.login_password_prompt);
                    return;
                }
                // The dialog stays up until onParseSuccess or onFailSession dismisses it.
                loadingDinlog.show();
                new LoginReq(this, this, mobile, password);
                break;
            case R.id.check_password:
                editPassword.setInputType(checkPassword.isChecked() ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Changing the input type moves the cursor, so it is put back at the end of the
                // text.
                editPassword.setSelection(editPassword.getText().length());
                break;
        }
    }

    private void showToast(@StringRes int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailSession(String msg, int errorCode, int requestCode, Object object) {
        loadingDinlog.dismiss();
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onParseSuccess(int requestCode, Object result, boolean next, Object object) {
        loadingDinlog.dismiss();
        // The result is cast without a check, so this observer expects the login reply to be a
        // User.
        User user = (User) result;
        // The saved JSON is what the rest of the app reads back as the current user before the
        // activity closes.
        TireApplication.getInstance().getConfig().saveUser(new Gson().toJson(user));
        getActivity().finish();
    }
}
