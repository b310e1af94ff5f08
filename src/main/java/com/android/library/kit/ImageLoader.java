/*
 * Static helpers that build Universal Image Loader display options and start loads through the
 * library's singleton. Both option builders use one placeholder for loading, an empty URI and
 * failure, cache in memory and on disk, honour EXIF orientation, scale exactly, decode as RGB_565
 * and reset the view before loading. The radius variant adds rounded corners on top of these
 * settings.
 */
package com.android.library.kit;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoader {

    /**
     * A new options object is built on every call; RGB_565 uses two bytes per pixel instead of
     * four for ARGB_8888, but the bitmap loses its alpha channel.
     */
    public static DisplayImageOptions createOptions(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * 设置图片
     *
     * @param placeholder 占位图
     */
    public static void displayImage(String url, ImageView imageView, int placeholder) {
        // Starts an asynchronous load into the view; the same placeholder shows while loading, for
        // an empty URL and after a failure.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, createOptions(placeholder));
    }

    /**
     * 设置图片
     *
     * @param placeholder 占位图
     */
    public static void displayImageWithRadius(String url, ImageView imageView, int placeholder, int radius) {
        // Same flow as displayImage, but the options come from createOptionsWithRadius, so the
        // loaded bitmap is drawn with rounded corners.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, createOptionsWithRadius(placeholder, radius));
    }

    /**
     * 设置options
     */
    public static DisplayImageOptions createOptionsWithRadius(int placeholder, int radius) {
        // Same settings as createOptions plus a RoundedBitmapDisplayer, which rounds the corners
        // by radius pixels when the bitmap is shown; the placeholder itself is set directly and is
        // not rounded.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
    }
}
