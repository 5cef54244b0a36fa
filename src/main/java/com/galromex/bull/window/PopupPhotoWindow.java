/*
 * Bottom popup offering camera, album or cancel. Every tap closes it first. The camera choice
 * creates a new timestamped file and asks a camera app to write to it through a FileProvider Uri.
 * The album choice opens the picker on external images. The fragment handles the results and reads
 * getFile after code 8194 to find where the photo was written.
 */
package com.galromex.bull.window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.galromex.bull.R;
import com.galromex.bull.image.FileUtils;

import java.io.File;

/**
 * 选择头像的弹出框：拍照、相册、取消
 * Results come back to the fragment's onActivityResult: 8194 camera, 8193 album.
 */
public class PopupPhotoWindow extends PopupWindow implements View.OnClickListener {
    private Fragment fragment;
    private File file;

    public PopupPhotoWindow(Fragment fragment) {
        // The last argument true makes the popup focusable, so it takes key focus and Back
        // dismisses it.
        super(LayoutInflater.from(fragment.getContext()).inflate(R.layout.popup_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.fragment = fragment;
        View view = getContentView();
        view.findViewById(R.id.take_photo).setOnClickListener(this);
        view.findViewById(R.id.photo_album).setOnClickListener(this);
        view.findViewById(R.id.photo_cancel).setOnClickListener(this);
    }

    /**
     * 显示在窗口底部
     */
    public void showAtBottom(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 拍照保存的文件
     */
    public File getFile() {
        return file;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // photo_cancel has no case; the dismiss above is all it does.
        switch (view.getId()) {
            case R.id.take_photo:
                // Each photo goes into a new file in the image folder.
                Context context = fragment.getContext();
                // file is replaced on each camera tap, so getFile names the latest capture target,
                // even when that capture was cancelled.
                file = new File(FileUtils.createImageFilename(FileUtils.getImageDir(context)));
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUri(context, file));
                fragment.startActivityForResult(camera, 8194);
                break;
            case R.id.photo_album:
                Intent album = new Intent(Intent.ACTION_PICK);
                album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                fragment.startActivityForResult(album, 8193);
                break;
        }
    }
}
