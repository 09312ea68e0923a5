/*
 * Wraps one SpannableStringBuilder per TextView, with mStart marking where the newest piece begins
 * so that a span covers only that piece.
 */
package com.wa.sdk.wa.common.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Builds a TextView's text piece by piece: each append starts a piece, the span setters style the
 * last appended piece, and create() puts the text on the view.
 */
public class SpanUtils {

    private final TextView mTextView;
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    /**
     * It is 0 before any append.
     */
    private int mStart;

    private SpanUtils(TextView textView) {
        mTextView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        // For example, after append("Read ") and append("terms"), mStart is 5, so a span set now
        // covers only "terms", from 5 to 10.
        mStart = mBuilder.length();
        mBuilder.append(text);
        return this;
    }

    /**
     * Makes the last appended piece clickable, drawn in the given colour and underlined or not.
     */
    public SpanUtils setClickSpan(final int color, final boolean underline, final View.OnClickListener listener) {
        mBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // A null listener still styles the text; a click on it just does nothing.
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(underline);
            }
        }, mStart, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        // The TextView needs a movement method such as LinkMovementMethod before its click spans
        // receive clicks.
        mTextView.setText(mBuilder);
        return mBuilder;
    }
}
