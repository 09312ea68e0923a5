/*
 * Resolves a resource id to a Drawable through ContextCompat, which applies the given context's
 * theme to the drawable it returns.
 */
package com.wa.sdk.wa.resources;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Loads the SDK's drawables by resource id.
 */
public class DrawableLoader {

    public static Drawable loadDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
