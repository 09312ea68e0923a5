/*
 * Static wrappers around Glide that load a URL into an ImageView. They can add a placeholder, an
 * error image, a fixed decode size, center-crop and a success/failure callback, and preloadImage
 * caches an image with no view. Every method returns at once when StringUtil.isEmpty(url) is true,
 * leaving the view unchanged and firing no callback. Each listener returns false, so Glide still
 * does its own handling after the callback runs.
 */
package com.wa.sdk.wa.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.wa.sdk.common.utils.StringUtil;

public class ImageUtils {
    /**
     * success fires once the drawable is ready; fail receives Glide's exception, which may be
     * null.
     */
    public interface ImageLoadCallback {
        void success();

        void fail(Exception e);
    }

    private ImageUtils() {

    }

    public static void loadImage(Context context, String url, int placeholder, ImageView imageView, final ImageLoadCallback callback) {
        if (StringUtil.isEmpty(url)) {
            return;
        }

        Glide.with(context)
            .load(url)
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (callback != null) {
                        callback.fail(e);
                    }
                    // Returning false lets Glide go on to apply its error or placeholder drawable
                    // to the view; true would mean the listener handled it.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (callback != null) {
                        callback.success();
                    }
                    return false;
                }
            })
            .placeholder(placeholder)
            .into(imageView);
    }

    /**
     * Delegates to the callback overload with a null callback, so neither a placeholder nor a
     * listener is used.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, null);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int width, int height, int placeholder) {
        if (StringUtil.isEmpty(url)) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        // override fixes the decoded size in pixels, e.g. 200 x 100, instead of sizing to the
        // view.
        requestOptions.override(width, height);
        Glide.with(context)
            .load(url)
            .placeholder(placeholder)
            .apply(requestOptions)
            .into(imageView);
    }

    /**
     * Same as the sized overload, but the error drawable replaces the placeholder when the load
     * fails.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int width, int height, int placeholder, int error) {
        if (StringUtil.isEmpty(url)) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.override(width, height);
        Glide.with(context)
            .load(url)
            .placeholder(placeholder)
            .error(error)
            .apply(requestOptions)
            .into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, final ImageLoadCallback callback) {
        if (StringUtil.isEmpty(url)) {
            return;
        }

        Glide.with(context)
            .load(url)
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (callback != null) {
                        callback.fail(e);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (callback != null) {
                        callback.success();
                    }
                    return false;
                }
            })
            .into(imageView);
    }

    /**
     * Decodes at width x height and center-crops to fill that box, reporting to the optional
     * callback; no placeholder is set.
     */
    public static void loadImageCenterCrop(Context context, String url, ImageView imageView,
                                           int width, int height, final ImageLoadCallback callback) {
        if (StringUtil.isEmpty(url)) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.override(width, height);
        requestOptions.centerCrop();
        Glide.with(context).load(url).apply(requestOptions).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.fail(e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    callback.success();
                }
                return false;
            }
        }).into(imageView);
    }

    /**
     * Unlike the view loaders this also returns on a null context, and its listener calls the
     * callback with no null check, so a callback must be passed.
     */
    public static void preloadImage(Context context, String url, final ImageLoadCallback callback) {
        if (context == null || StringUtil.isEmpty(url)) {
            return;
        }

        // preload() fetches and caches the image without a target view, so a later load of the
        // same URL can come from Glide's cache.
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                callback.fail(e);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                callback.success();
                return false;
            }
        }).preload();
    }

}
