/*
 * Gives the places where the app keeps pictures: a folder under the app's external files
 * directory, a new file name stamped with the current time, and a content Uri for a file through
 * the app's FileProvider.
 */
package com.galromex.bull.image;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.galromex.bull.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 图片文件夹，没有则创建
     */
    public static File getImageDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), Config.IMAGE_PATH);
        // mkdirs returns false when the folder already exists, and that result is ignored, so
        // repeated calls do no harm.
        dir.mkdirs();
        return dir;
    }

    /**
     * 文件夹中新图片的路径，以时间命名
     */
    public static String createImageFilename(File dir) {
        String time = new SimpleDateFormat(Config.DATE_FORMAT_MILLISECOND, Locale.getDefault()).format(new Date());
        return new File(dir, Config.IMAGE_PREFIX + time + Config.IMAGE_SUFFIX).getAbsolutePath();
    }

    /**
     * 通过应用的FileProvider取得文件的content Uri
     */
    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
