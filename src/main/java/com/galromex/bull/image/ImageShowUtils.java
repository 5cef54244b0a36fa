/*
 * Loads images into an ImageView through Glide from a file path, a drawable resource or a string
 * model, optionally cropped to a circle or rounded corners and with an error drawable. Callers get
 * the object through getInstance. Every load method reads and changes one shared RequestOptions
 * field, so settings from setPlaceholder, setError or an earlier load carry over to later loads.
 * Each load begins with dontTransform to clear the previous call's transformation, and the
 * error-drawable variants apply a clone so their error image stays with that one request.
 */
package com.galromex.bull.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * 图片加载工具类
 */
public class ImageShowUtils {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static ImageShowUtils instance;
    /**
     * The one options object every load starts from: memory cache skipped, disk cache AUTOMATIC
     * until a file or resource load switches it to NONE.
     */
    private RequestOptions options = new RequestOptions()
            // 不使用缓存
            .skipMemoryCache(true)
            // 使用硬盘缓存
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    public static int draw;
    private static float shrink = 0.5f;

    /**
     * Lazily creates the instance on first call and returns the same object on every later call.
     */
    public static ImageShowUtils getInstance() {
        if (instance == null) {
            instance = new ImageShowUtils();
        }
        return instance;
    }

    /**
     * 设置默认图
     */
    public void setPlaceholder(int resId) {
        // Changes the shared options, so the placeholder applies to every later load from this
        // instance.
        options.placeholder(resId);
    }

    /**
     * 设置错误图片
     */
    public void setError(int resId) {
        options.error(resId);
    }

    /**
     * 从文件加载图片，不缩放，高清
     *
     * @param path
     * @param imageView
     */
    public void displayFileImage(String path, ImageView imageView) {
        // Clears any transformation left by an earlier circle or rounded load and turns off disk
        // caching for the local file; both changes stay on the shared options.
        options.dontTransform();
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(imageView.getContext())
                .load(new File(path))
                .apply(options)
                .into(imageView);
    }

    /**
     * 从资源文件加载图片，不缩放，高清
     *
     * @param resource
     * @param imageView
     */
    public void displayResource(int resource, ImageView imageView) {
        options.dontTransform();
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(imageView.getContext())
                .load(resource)
                .apply(options)
                .into(imageView);
    }



    /**
     * 从文件加载图片，不缩放，高清
     *
     * @param path
     * @param imageView
     * @param error     错误图
     */
    public void displayFileImage(String path, ImageView imageView, int error) {
        options.dontTransform();
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        // The error image is set on a clone, so it applies to this request only and the shared
        // options stay without it.
        Glide.with(imageView.getContext())
                .load(new File(path))
                .apply(options.clone().error(error))
                .into(imageView);
    }

    /**
     * 加载图片
     *
     * @param path
     * @param imageView
     */
    public void loadPicture(String path, ImageView imageView) {
        //1.配置默认的 RequestOptions
        options.dontTransform();
        // No disk-cache strategy is set here, so it uses whatever the shared options last held:
        // AUTOMATIC, or NONE after any displayFileImage or displayResource call.
        Glide.with(imageView.getContext())
                .load(path)
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载图片,有错误图
     *
     * @param path
     * @param imageView
     */
    public void loadPicture(String path, ImageView imageView, int error) {
        //1.配置默认的 RequestOptions
        options.dontTransform();
        Glide.with(imageView.getContext())
                .load(path)
                .apply(options.clone().error(error))
                .into(imageView);
    }

    /**
     * 加载圆形图片
     *
     * @param path
     * @param imageView
     */
    public void loadCirclePicture(String path, ImageView imageView) {
        //1.配置默认的 RequestOptions
        options.dontTransform();
        // After the reset, circle cropping is the only transformation; it remains on the shared
        // options until the next call's dontTransform.
        options.circleCrop();
        Glide.with(imageView.getContext())
                .load(path)
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载圆形图片，有错误图
     *
     * @param path
     * @param imageView
     */
    public void loadCirclePicture(String path, ImageView imageView, int error) {
        //1.配置默认的 RequestOptions
        options.dontTransform();
        options.circleCrop();
        Glide.with(imageView.getContext())
                .load(path)
                .apply(options.clone().error(error))
                .into(imageView);
    }

    /**
     * 圆角图片
     *
     * @param path
     * @param imageView
     */
    public void loadRoundedPicture(String path, ImageView imageView, int radius) {
        //1.配置默认的 RequestOptions
        options.dontTransform();
        // The radius is passed unchanged to RoundedCornersTransformation, and the transform stays
        // on the shared options until the next dontTransform.
        options.transform(new RoundedCornersTransformation(radius));
        Glide.with(imageView.getContext())
                .load(path)
                .apply(options)
                .into(imageView);
    }

    /**
     * 圆角图片，有错误图
     *
     * @param path
     * @param imageView
     */
    public void loadRoundedPicture(String path, ImageView imageView, int radius, int error) {
        //1.配置默认的 RequestOptions
        options.dontTransform();
        options.transform(new RoundedCornersTransformation(radius));
        Glide.with(imageView.getContext())
                .load(path)
                .apply(options.clone().error(error))
                .into(imageView);
    }
}
