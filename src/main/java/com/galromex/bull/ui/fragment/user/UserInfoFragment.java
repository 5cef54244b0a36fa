/*
 * Shows and edits the saved user's avatar and nickname. The User comes from
 * TireApplication.getSavedUser() and is changed in place when an AvatarReq or NickNameReq
 * succeeds; onDestroyView writes it back to the config as Gson JSON so edits outlive the screen.
 * Avatar changes run through activity results: requests 8193 and 8194 pass an image from two
 * sources to ImageUtils.cutPhoto with a new file, and request 8195 uploads that file. Nickname
 * edits arrive from EditNameDialog through onEditName, and the password row is handed to the host
 * through OnFragmentValueListener, which the host activity must implement.
 */
package com.galromex.bull.ui.fragment.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.galromex.bull.R;
import com.galromex.bull.app.TireApplication;
import com.galromex.bull.bean.User;
import com.galromex.bull.dialog.EditNameDialog;
import com.galromex.bull.image.FileUtils;
import com.galromex.bull.image.ImageShowUtils;
import com.galromex.bull.image.ImageUtils;
import com.galromex.bull.interfaces.OnFragmentValueListener;
import com.galromex.bull.lib.dialog.LoadingDinlog;
import com.galromex.bull.network.intel.OnFailSessionObserver;
import com.galromex.bull.network.intel.OnParseObserver;
import com.galromex.bull.request.user.AvatarReq;
import com.galromex.bull.request.user.NickNameReq;
import com.galromex.bull.window.PopupPhotoWindow;

import java.io.File;

public class UserInfoFragment extends Fragment implements View.OnClickListener, EditNameDialog.OnEditNameListner, OnParseObserver<Object>, OnFailSessionObserver {
    private View containerView;
    private ImageView userAvatar;
    private TextView nickName, userName;
    private OnFragmentValueListener fragmentValueListener;
    private LoadingDinlog loadingDinlog;
    private PopupPhotoWindow popupPhotoWindow;
    private User user;
    /**
     * File created for the latest 8193 or 8194 result; the 8195 branch uploads it.
     */
    private File file;
    /**
     * Nickname of the pending NickNameReq, applied to the user only when that request succeeds.
     */
    private String name;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement
        // OnFragmentValueListener.
        this.fragmentValueListener = (OnFragmentValueListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.fragment_user_info, container, false);
            init();
        }
        return containerView;
    }

    private void init() {
        userAvatar = containerView.findViewById(R.id.user_avatar);
        nickName = containerView.findViewById(R.id.nick_name);
        userName = containerView.findViewById(R.id.user_name);
        // getSavedUser() must return a non-null User. This same object is edited in place by the
        // success handler.
        user = TireApplication.getInstance().getSavedUser();
        ImageShowUtils.getInstance().loadCirclePicture(user.getAvatar(), userAvatar);
        nickName.setText(user.getNickname());
        userName.setText(user.getUsername());
        containerView.findViewById(R.id.image_cancel).setOnClickListener(this);
        containerView.findViewById(R.id.nick_name_view).setOnClickListener(this);
        containerView.findViewById(R.id.password_view).setOnClickListener(this);
        userAvatar.setOnClickListener(this);
        loadingDinlog = new LoadingDinlog(getContext());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_cancel:
                getActivity().finish();
                break;
            case R.id.password_view:
                // Passes index 0 with a null value; the host chooses the next screen.
                fragmentValueListener.OnFragmentValue(0, null);
                break;
            case R.id.user_avatar:
                // The popup is created on first tap and reused, and onActivityResult reads its
                // file for request 8194.
                if (popupPhotoWindow == null) {
                    popupPhotoWindow = new PopupPhotoWindow(this);
                }
                popupPhotoWindow.showAtBottom(getActivity());
                break;
            case R.id.nick_name_view:
                new EditNameDialog(getContext(), user.getNickname(), this).show();
                break;
        }
    }

    @Override
    public void onEditName(String nickname) {
        name = nickname;
        // An unchanged nickname sends no request and shows no dialog, though name is still
        // overwritten.
        if (!TextUtils.equals(nickname, user.getNickname())) {
            loadingDinlog.show();
            new NickNameReq(this, this, nickname);
        }
    }

    @Override
    public void onFailSession(String msg, int errorCode, int requestCode, Object object) {
        loadingDinlog.dismiss();
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onParseSuccess(int requestCode, Object result, boolean next, Object object) {
        loadingDinlog.dismiss();
        switch (requestCode) {
            case AvatarReq.HASH_CODE:
                // The String result becomes the new avatar and the image is reloaded from it.
                user.setAvatar((String) result);
                ImageShowUtils.getInstance().loadCirclePicture(user.getAvatar(), userAvatar);
                break;
            case NickNameReq.HASH_CODE:
                // The stored name is applied rather than the result, as set by onEditName before
                // the request was sent.
                user.setNickname(name);
                nickName.setText(name);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are dropped, leaving file unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Both source branches make a fresh file in the image directory and pass 200 with it
            // to cutPhoto; they differ only in where the source Uri comes from.
            case 8194:
                file = new File(FileUtils.createImageFilename(FileUtils.getImageDir(getContext())));
                // The source is the file held by popupPhotoWindow, so the popup must already have
                // been created by a tap on the avatar.
                ImageUtils.cutPhoto(FileUtils.getUri(getContext(), popupPhotoWindow.getFile()), 200, file, this);
                break;
            case 8193:
                file = new File(FileUtils.createImageFilename(FileUtils.getImageDir(getContext())));
                // Here the source Uri is taken from the returned Intent.
                ImageUtils.cutPhoto(data.getData(), 200, file, this);
                break;
            case 8195:
                loadingDinlog.show();
                // Uploads the file made by the last 8193 or 8194 result in this fragment instance.
                new AvatarReq(this, this, file);
                break;
        }
    }


    @Override
    public void onDestroyView() {
        // Saved before the view goes away so avatar and nickname edits made here reach the config;
        // when nothing changed the same user is written back as it was.
        TireApplication.getInstance().getConfig().saveUser(new Gson().toJson(user));
        super.onDestroyView();
    }
}
