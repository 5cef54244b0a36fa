/*
 * Wraps Glide's RoundedCorners and passes transform and the disk cache key straight through.
 * Equality and hash come from the wrapped object, so two instances with the same radius count as
 * the same transformation in Glide's caches.
 */
package com.galromex.bull.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.security.MessageDigest;

/**
 * 圆角
 * Glide's RoundedCorners does the work.
 */
public class RoundedCornersTransformation implements Transformation<Bitmap> {
    private final RoundedCorners roundedCorners;

    public RoundedCornersTransformation(int radius) {
        roundedCorners = new RoundedCorners(radius);
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        return roundedCorners.transform(context, resource, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key written here identifies the rounded result in the disk cache, so cached images
        // made with another radius are not reused.
        roundedCorners.updateDiskCacheKey(messageDigest);
    }

    // Glide compares transformations by equals and hashCode for its caches.
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without reaching the cast.
        return o instanceof RoundedCornersTransformation && roundedCorners.equals(((RoundedCornersTransformation) o).roundedCorners);
    }

    @Override
    public int hashCode() {
        return roundedCorners.hashCode();
    }
}
