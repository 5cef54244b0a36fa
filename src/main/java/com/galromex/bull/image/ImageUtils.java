/*
 * Starts the system crop screen on an image and has it write a square PNG into a given file,
 * reporting back to a fragment under request code 8195.
 */
package com.galromex.bull.image;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * 系统裁剪：正方形，size x size，保存到out，结果8195回到fragment
     * The output goes through the FileProvider too, so the crop app is granted write access to it.
     */
    public static void cutPhoto(Uri uri, int size, File out, Fragment fragment) {
        Uri output = FileUtils.getUri(fragment.getContext(), out);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The output Uri is set as ClipData as well as the extra, so the read and write grants
        // from the flags cover it, not just the input.
        intent.setClipData(ClipData.newRawUri(null, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // With return-data false the cropped image is not sent back in the result; it is only
        // written to the output file.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        fragment.startActivityForResult(intent, 8195);
    }
}
