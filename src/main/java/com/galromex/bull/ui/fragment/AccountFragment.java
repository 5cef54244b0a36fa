/*
 * Shows the saved user's avatar, nickname and username, and offers log-out and an entry to the
 * user-info screen. The host activity must implement OnFragmentValueListener; log-out clears the
 * stored user and reports key 0 to it. The view is inflated once and reused across onCreateView
 * calls, while onResume refreshes the fields from the saved user each time the fragment comes
 * back.
 */
package com.galromex.bull.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galromex.bull.R;
import com.galromex.bull.app.TireApplication;
import com.galromex.bull.bean.User;
import com.galromex.bull.image.ImageShowUtils;
import com.galromex.bull.interfaces.OnFragmentValueListener;
import com.galromex.bull.ui.UserInfoActivity;

public class AccountFragment extends Fragment implements View.OnClickListener {
    private View containerView;
    private TextView userName, niceName;
    private ImageView userAvatar;
    private OnFragmentValueListener fragmentValueListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement the listener.
        fragmentValueListener = (OnFragmentValueListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps init from running again, so the views and click listeners
        // bound there stay in place.
        if (null == containerView) {
            containerView = inflater.inflate(R.layout.fragment_account, container, false);
            init();
        }
        return containerView;
    }

    private void init() {
        userAvatar = containerView.findViewById(R.id.image_user_avatar);
        userName = containerView.findViewById(R.id.user_name);
        niceName = containerView.findViewById(R.id.account_nick_name);
        containerView.findViewById(R.id.btn_logo_out).setOnClickListener(this);
        containerView.findViewById(R.id.user_info_view).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        User user = TireApplication.getInstance().getSavedUser();
        // With no saved user the fields keep whatever they showed before.
        if (user != null) {
            ImageShowUtils.getInstance().loadRoundedPicture(user.getAvatar(),
                    userAvatar, 20);
            userName.setText(user.getNickname());
            niceName.setText(user.getUsername());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logo_out:
                // The user is cleared before the host is notified, so any check of the saved user
                // that follows sees a logged-out state.
                TireApplication.getInstance().getConfig().cleanUser();
                fragmentValueListener.OnFragmentValue(0, null);
                break;
            case R.id.user_info_view:
                startActivity(new Intent(getContext(), UserInfoActivity.class));
                break;

        }
    }
}
