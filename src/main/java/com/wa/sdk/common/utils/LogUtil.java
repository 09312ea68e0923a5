package com.wa.sdk.common.utils;

import android.util.Log;

import com.wa.sdk.common.WACommonProxy;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 调试日志工具类
 */
public class LogUtil {
    /**
     * 调试模式
     */
    private static boolean mDebugMode = false;

    private LogUtil() {
    }

    /**
     * 调试模式
     * @param debugMode true 为调试模式，会打印所有的LOG日志
     */
    public static void setDebugMode(boolean debugMode) {
        // Static, so this one switch governs every caller in the process.
        mDebugMode = debugMode;
    }

    /**
     * 是否为调试模式
     */
    public static boolean isDebugMode() {
        return mDebugMode;
    }

    /**
     * 日志Tag标志
     */
    public static final String TAG = "WASDK";

    /**
     * 打印详细日志
     * @param tag   标签
     * @param msg   消息
     */
    public static void v(String tag, String msg) {
        // v, d and i print nothing at all unless debug mode is on, while w and e always reach
        // Logcat.
        if (mDebugMode) {
            Log.v(tag, msg);
            // In debug mode every printed line is also forwarded to WACommonProxy.log.
            WACommonProxy.log(tag, msg);
        }
    }

    /**
     * 打印详细日志
     * @param tag       标签
     * @param source    打印来源
     * @param msg       消息
     */
    public static void v(String tag, String source, String msg) {
        if (mDebugMode) {
            Log.v(tag, sourceMsg(source, msg));
            WACommonProxy.log(tag, sourceMsg(source, msg));
        }
    }

    /**
     * 打印详细日志
     * @param tag       标签
     * @param msg       消息
     */
    public static void v(String tag, Object msg) {
        if (mDebugMode) {
            // A null msg throws NullPointerException here, but only when debug mode is on.
            Log.v(tag, msg.toString());
            WACommonProxy.log(tag, msg.toString());
        }
    }

    /**
     * 打印调试日志
     * @param tag       标签
     * @param msg       消息
     */
    public static void d(String tag, String msg) {
        if (mDebugMode) {
            Log.d(tag, msg);
            WACommonProxy.log(tag, msg);
        }
    }

    /**
     * 打印调试日志
     * @param tag       标签
     * @param source    打印来源
     * @param msg       消息
     */
    public static void d(String tag, String source, String msg) {
        if (mDebugMode) {
            Log.d(tag, sourceMsg(source, msg));
            WACommonProxy.log(tag, sourceMsg(source, msg));
        }
    }

    /**
     * 打印调试日志
     * @param tag   标签
     * @param msg   消息
     */
    public static void d(String tag, Object msg) {
        if (mDebugMode) {
            Log.d(tag, msg.toString());
            WACommonProxy.log(tag, msg.toString());
        }
    }

    /**
     * 打印普通信息日志
     * @param tag   标签
     * @param msg   消息
     */
    public static void i(String tag, String msg) {
        if (mDebugMode) {
            Log.i(tag, msg);
            WACommonProxy.log(tag, msg);
        }
    }

    /**
     * 打印普通信息日志
     * @param tag       标签
     * @param source    打印来源
     * @param msg       消息
     */
    public static void i(String tag, String source, String msg) {
        if (mDebugMode) {
            Log.i(tag, sourceMsg(source, msg));
            WACommonProxy.log(tag, sourceMsg(source, msg));
        }
    }

    /**
     * 打印普通信息日志
     * @param tag   标签
     * @param msg   消息
     */
    public static void i(String tag, Object msg) {
        if (mDebugMode) {
            Log.i(tag, msg.toString());
            WACommonProxy.log(tag, msg.toString());
        }

    }

    /**
     * 打印警告信息日志
     * @param tag   标签
     * @param msg   消息
     */
    public static void w(String tag, String msg) {
        // Warnings go to Logcat even outside debug mode; only the forwarding to WACommonProxy
        // depends on the flag.
        Log.w(tag, msg);
        if (mDebugMode) WACommonProxy.log(tag, msg);
    }

    /**
     * 打印警告信息日志
     * @param tag       标签
     * @param source    打印来源
     * @param msg       消息
     */
    public static void w(String tag, String source, String msg) {
        Log.w(tag, sourceMsg(source, msg));
        if (mDebugMode) WACommonProxy.log(tag, sourceMsg(source, msg));
    }

    /**
     * 打印警告信息日志
     * @param tag   标签
     * @param msg   消息
     */
    public static void w(String tag, Object msg) {
        // Unlike v, d and i, a null msg throws here whatever the debug mode.
        Log.w(tag, msg.toString());
        if (mDebugMode) WACommonProxy.log(tag, msg.toString());
    }

    /**
     * 打印错误日志
     * @param tag   标签
     * @param msg   消息
     */
    public static void e(String tag, String msg) {
        // Errors always reach Logcat; only the forwarding depends on debug mode.
        Log.e(tag, msg);
        if (mDebugMode) WACommonProxy.log(tag, msg);
    }

    /**
     * 打印错误日志
     * @param tag       标签
     * @param source    打印来源
     * @param msg       消息
     */
    public static void e(String tag, String source, String msg) {
        Log.e(tag, sourceMsg(source, msg));
        if (mDebugMode) WACommonProxy.log(tag, sourceMsg(source, msg));
    }

    /**
     * 打印错误日志
     * @param tag   标签
     * @param msg   消息
     */
    public static void e(String tag, Object msg) {
        Log.e(tag, msg.toString());
        if (mDebugMode) WACommonProxy.log(tag, msg.toString());
    }

    /**
     * 获取异常的堆栈
     */
    public static String getStackTrace(Throwable t) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        t.printStackTrace(printWriter);
        // Closing flushes the PrintWriter into the StringWriter, so the text must be read after
        // this line. Closing a StringWriter has no effect, so the catch below is not expected to
        // run.
        printWriter.close();
        String stackTrace = writer.toString();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stackTrace;
    }

    /**
     * 日志增加源信息
     * @param source    源信息
     * @param msg       日志消息
     * @return          源信息: 日志消息
     */
    private static String sourceMsg(String source, String msg) {
        // For example, source "Login" and msg "ok" give "Login: ok". A null source prints as
        // "null".
        return source + ": " + msg;
    }
}
