/*
 * Handles changing a password: it checks that the original and new passwords are filled in and
 * that the new one matches its confirmation, then sends a PasswordReq with itself as both result
 * observers. Any success dismisses the loading dialog and leaves the screen through
 * popBackStack(), which pops the fragment back stack or finishes the activity when the stack is
 * empty; a failure only dismisses the dialog and shows the server message, keeping the form for
 * another try.
 */
package com.galromex.bull.ui.fragment.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.galromex.bull.R;
import com.galromex.bull.lib.dialog.LoadingDinlog;
import com.galromex.bull.network.intel.OnFailSessionObserver;
import com.galromex.bull.network.intel.OnParseObserver;
import com.galromex.bull.request.user.PasswordReq;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener, OnParseObserver<Object>, OnFailSessionObserver {
    private View containerView;
    private LoadingDinlog loadingDinlog;
    private EditText editOriginal, editNew, editConfirm;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached, so init() runs once per fragment instance even if the view is
        // requested again.
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.fragment_change_password, container, false);
            init();
        }
        return containerView;
    }

    private void init() {
        editOriginal = containerView.findViewById(R.id.edit_original);
        editNew = containerView.findViewById(R.id.edit_new);
        editConfirm = containerView.findViewById(R.id.edit_confirm);
        containerView.findViewById(R.id.btn_define).setOnClickListener(this);
        containerView.findViewById(R.id.image_cancel).setOnClickListener(this);
        loadingDinlog = new LoadingDinlog(getContext());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_define:
                String original = editOriginal.getText().toString();
                String newPassword = editNew.getText().toString();
                // Only emptiness is checked here, and the order of the checks decides which single
                // prompt is shown.
                if (TextUtils.isEmpty(original)) {
                    showToast(R.string.original_password_point);
                    return;
                }
                if (TextUtils.isEmpty(newPassword)) {
                    showToast(R.string.login_password_prompt);
                    return;
                }
                // The confirmation must match the new password exactly, compared as text.
                if (!TextUtils.equals(newPassword, editConfirm.getText().toString())) {
                    showToast(R.string.confirm_password_prompt);
                    return;
                }
                // The dialog stays up until one of the two callbacks dismisses it.
                loadingDinlog.show();
                new PasswordReq(this, this, original, newPassword);
                break;
            case R.id.image_cancel:
                popBackStack();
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
        // requestCode is not inspected, since PasswordReq is the only request this fragment sends.
        loadingDinlog.dismiss();
        popBackStack();
    }

    /**
     * Returns true when a back-stack entry was popped, false when the activity was finished
     * instead.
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
