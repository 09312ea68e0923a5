/*
 * A LinearLayout subclass with only the code-only constructor, so it cannot be inflated from XML
 * layouts.
 */
package com.wa.sdk.wa.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * LinearLayout base for the SDK's compound views.
 */
public class CompatLinearLayout extends LinearLayout {

    public CompatLinearLayout(Context context) {
        super(context);
    }
}
