/*
 * Builds styled text by finding every match of a keyword pattern in a fixed string and laying
 * click or color spans over each match in one SpannableStringBuilder. with() ties that builder to
 * a TextView, so chained setClick and setColor calls add up and complete() then shows the result,
 * while onlySpan() hands back the builder holder alone for callers that apply the text themselves.
 * Spans from repeated calls stack on the same builder, so complete() must come after the setters.
 */
package com.wa.sdk.wa.common.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SpanableString 工具类
 */
public class SpannableUtils {

    /**
     * Null for instances made by onlySpan(), which are dropped once their OnlySpan is returned, so
     * only instances from with() may call complete() or setClick().
     */
    private final TextView mTextView;
    private OnlySpan onlySpan;

    private SpannableUtils(TextView tv, String context) {
        mTextView = tv;
        onlySpan = new OnlySpan(context);
    }

    /**
     * Gives the same result as new OnlySpan(content); the wrapper object built here is never used
     * again.
     */
    public static OnlySpan onlySpan(String content) {
        SpannableUtils spannableUtils = new SpannableUtils(null, content);
        return spannableUtils.onlySpan;
    }

    /**
     * 不要直接new SpannableUtils()
     *
     * @param textView 文本控件
     * @param content  内容
     * @return 工具实例
     */
    public static SpannableUtils with(TextView textView, String content) {
        return new SpannableUtils(textView, content);
    }

    /**
     * 应用到文本
     */
    public void complete() {
        mTextView.setText(onlySpan.get());
    }

    /**
     * 设置点击事件
     *
     * @param keyword 给出文本内的关键字
     * @param click   被设置内容的点击事件
     * @return 融合设置后的本体
     */
    public SpannableUtils setClick(String keyword,
                                   ClickableSpan click) {
        onlySpan.Click(keyword, click);
        // Without LinkMovementMethod the TextView draws the ClickableSpans but does not pass taps
        // to them.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    /**
     * 设置颜色
     *
     * @param keyword       给出文本内的关键字
     * @param foregroundCor 被设置的颜色
     */
    public SpannableUtils setColor(String keyword,
                                   int foregroundCor) {
        onlySpan.Color(keyword, foregroundCor);
        return this;
    }

    /**
     * Matching always runs on the original text while spans go on the builder; spans never change
     * characters, so offsets found in one stay valid in the other.
     */
    public static class OnlySpan {
        private final String text;
        private final SpannableStringBuilder builder;

        public OnlySpan(String text) {
            this.text = text;
            this.builder = new SpannableStringBuilder(text);
        }

        private void findKeyword(String content, String keyword, FindKeywordCallback callback) {
            // The keyword is compiled as a regex, so characters such as "." or "(" carry regex
            // meaning. For the text "ab ab" and keyword "ab", the callback gets (0,2) and then
            // (3,5).
            final Matcher matcherRecord = Pattern.compile(keyword).matcher(content);
            while (matcherRecord.find()) {//匹配正则
                callback.onFindResult(matcherRecord.start(), matcherRecord.end());
            }
        }

        public OnlySpan Click(String keyword, ClickableSpan click) {
            findKeyword(text, keyword, (start, end) -> {
                // A Spannable holds each span object only once, and setting it again moves it, so
                // a fresh wrapper per match keeps every match clickable while the caller's span
                // supplies the behavior.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        click.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        click.updateDrawState(ds);
                    }
                };
                builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            });
            return this;
        }


        public OnlySpan Color(String keyword, int corlor) {//大小写敏感
            findKeyword(text, keyword, (start, end) -> {
                // A new span per match for the same reason: one span instance set twice would
                // color only the last match.
                ForegroundColorSpan span = new ForegroundColorSpan(corlor);
                builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            });
            return this;
        }

        /**
         * Returns the live builder, so later Click or Color calls also change text already handed
         * out.
         */
        public SpannableStringBuilder get() {
            return builder;
        }
    }

    /**
     * 字策回调
     */
    private interface FindKeywordCallback {
        /**
         * 字策回调。此回调表示找到了关键字
         *
         * @param start 起始下标
         * @param end   结束下标
         */
        void onFindResult(int start, int end);
    }

}
