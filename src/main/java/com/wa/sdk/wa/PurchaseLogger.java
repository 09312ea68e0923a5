/*
 * Appends purchase log lines to one file per channel per day in the app's files directory. Later,
 * each file is dumped to the SDK log and then deleted. init must run first; until then,
 * logPurchase only writes the debug log and tryUploadLogs does nothing. Writing and dumping both
 * lock on the instance, so a dump never reads a file while a line is being appended.
 */
package com.wa.sdk.wa;

import android.content.Context;

import com.wa.sdk.common.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 支付日志：每个支付渠道的支付过程记录（PayLog）按天写入应用私有目录，
 * 在线参数获取成功后（tryUploadLogs）提交到SDK日志并清除已提交的文件。
 */
public class PurchaseLogger {

    /**
     * Created under the class lock in getInstance.
     */
    private static PurchaseLogger instance;

    private File logDir;

    private PurchaseLogger() {
    }

    public static PurchaseLogger getInstance() {
        synchronized (PurchaseLogger.class) {
            if (instance == null) {
                instance = new PurchaseLogger();
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first init sets the directory, using the application context's files dir, so
        // later calls change nothing.
        if (logDir == null) {
            logDir = new File(context.getApplicationContext().getFilesDir(), "wa_sdk_pay_log");
        }
    }

    /**
     * 记录一条支付日志
     * @param payChannel 支付渠道
     * @param title      日志标题
     * @param message    日志内容
     */
    public void logPurchase(String payChannel, String title, String message) {
        Date now = new Date();
        // Fresh formatters on each call avoid sharing SimpleDateFormat, which is not thread-safe.
        // Locale.US keeps the digits ASCII in file names.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        // The channel plus the day names the file, so each channel gets one file per day. A null
        // channel writes to "_" plus the day, while the line itself shows [null].
        PayLog log = new PayLog(payChannel, (payChannel == null ? "" : payChannel) + "_" + day + ".log",
                time + " [" + payChannel + "] " + title + ": " + message);
        LogUtil.d(LogTags.TAG, "PurchaseLogger", log.toString());
        if (logDir == null) {
            return;
        }
        synchronized (this) {
            // If the directory cannot be made, the entry is lost from the files; it has already
            // gone to the debug log above.
            if (!logDir.exists() && !logDir.mkdirs()) {
                return;
            }
            // Append mode adds to the day's file, one UTF-8 line per entry.
            try (FileOutputStream out = new FileOutputStream(new File(logDir, log.getFilename()), true)) {
                out.write((log.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                LogUtil.e(LogTags.TAG, "PurchaseLogger--write log failed: " + LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * 提交已记录的支付日志，提交后删除日志文件
     */
    public void tryUploadLogs() {
        if (logDir == null) {
            return;
        }
        synchronized (this) {
            // listFiles gives null when the directory does not exist yet, for example before the
            // first entry.
            File[] files = logDir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                try {
                    String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    LogUtil.i(LogTags.TAG, "PurchaseLogger", file.getName() + "\n" + content);
                    // A file is deleted only after a successful read, so a read failure keeps it
                    // for the next call.
                    if (!file.delete()) {
                        LogUtil.w(LogTags.TAG, "PurchaseLogger--delete log failed: " + file);
                    }
                } catch (IOException e) {
                    LogUtil.e(LogTags.TAG, "PurchaseLogger--read log failed: " + LogUtil.getStackTrace(e));
                }
            }
        }
    }
}
