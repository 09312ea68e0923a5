/*
 * Records uncaught exceptions as two files on external storage, a readable crash log and a JSON
 * cache file, and on a later install() uploads cache files to the SDK crash-report endpoint.
 * install() replaces the process-wide default handler and keeps the previous one so
 * uncaughtException can pass each crash on after saving it. Device, app and SDK details are
 * gathered into three sorted maps, written to the cache as the "device", "app" and "sdk" objects,
 * and read back by loadCrashInfo into a CrashInfo. scanCrashFiles fills the sorted path set, and
 * uploadNextCrash queues one task that uploads its first entry; the reporting flag stops a second
 * task from being queued while one is pending.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 崩溃处理类.
 *
 * 负责捕获崩溃日志，生成崩溃日志文件，解析、上传崩溃日志文件.
 *
 * 负责收集崩溃信息和SDK变量.
 * 收集完崩溃信息和上报对象的变量后，把上报对象转为JSON字符串写入cache文件.
 *
 * 负责读取cache文件，读取保存的崩溃日志信息和SDK变量，上报崩溃日志.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * 单例对象.
     */
    private static CrashHandler instance;

    /**
     * 默认的未捕获异常处理器.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 全局上下文对象.
     */
    private WeakReference contextRef;

    /**
     * 系统信息Map.
     */
    private SortedMap deviceInfo = new TreeMap();

    /**
     * 应用信息Map.
     */
    private SortedMap appInfo = new TreeMap();

    /**
     * SDK信息Map.
     */
    private SortedMap sdkInfo = new TreeMap();

    /**
     * 崩溃文件列表.
     */
    private SortedSet crashFiles = new TreeSet();

    /**
     * 是否已初始化.
     */
    private boolean initialized = false;

    /**
     * 是否已正在上传崩溃日志.
     */
    private boolean reporting = false;

    /**
     * Private, so getInstance is the only way to get a handler, keeping one set of info maps and
     * one crash path set per process.
     */
    private CrashHandler(){

    }

    /**
     * 获取CrashHandler单例对象.
     *
     * @return CrashHandler的实例.
     */
    public static CrashHandler getInstance(){
        // The lock covers only the null check and creation, so threads calling at the same time
        // still receive the same instance.
        synchronized (CrashHandler.class) {
            if (instance == null) {
                instance = new CrashHandler();
            }
        }
        return instance;
    }

    /**
     * 安装CrashHandler捕获未捕获异常.
     *
     * @param context 应用程序上下文对象.
     */
    public void install(Context context){
        // A repeated install does not register the handler again; doing so would save this object
        // as its own default and make uncaughtException delegate to itself. Instead it only
        // replaces a context that has been cleared and rescans the cache directory.
        if (initialized) {
            if (contextRef == null || contextRef.get() == null) {
                contextRef = new WeakReference(context.getApplicationContext());
            }
            /* 扫描未上报的崩溃日志，并上报 */
            scanCrashFiles();
            return;
        }
        // Only the application context is held, and only weakly; each later use reads the referent
        // and checks it for null.
        contextRef = new WeakReference(context.getApplicationContext());
        // The previous default handler is saved before this object replaces it, so
        // uncaughtException can hand each crash on once it is recorded.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        scanCrashFiles();
        // uploadNextCrash returns without uploading while this flag is false.
        initialized = true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The crash is written to disk synchronously on the crashing thread, before the saved
        // handler runs or this method ends the process.
        handleException(throwable);
        if (defaultHandler != null) {
            try {
                defaultHandler.uncaughtException(thread, throwable);
                // When the saved handler returns normally, this method stops here and leaves the
                // rest to it; the code below runs only when there is no saved handler or it threw.
                return;
            } catch (Exception e) {
                LogUtil.e(LogTags.TAG, "error : " + LogUtil.getStackTrace(e));
            }
        }
        try {
            // Waits two seconds, then kills its own process and exits with status 1, so a crash
            // without a working saved handler never leaves the app running.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            LogUtil.e(LogTags.TAG, "error : " + LogUtil.getStackTrace(e));
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * 异步扫描崩溃缓存文件，并开始上报.
     */
    private void scanCrashFiles() {
        // 先清空列表
        crashFiles.clear();

        // With no context the set stays empty; it was cleared first, so paths from an earlier scan
        // are never uploaded again.
        Context context = (Context) contextRef.get();
        if (context == null) {
            return;
        }

        // Without external storage no scan is queued, which matches writeCacheFile, as it only
        // writes cache files there.
        if (FileUtil.hasExternalStorage()) {
            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {
                    // The same directory that writeCacheFile writes into, under the external cache
                    // directory.
                    File crashCacheDir = new File(FileUtil.getExternalCacheDir(context), "/crash/cache");
                    if (!crashCacheDir.exists()) {
                        return;
                    }
                    // Only names ending in .cache are picked up; the readable .log files live in a
                    // different directory and are never uploaded.
                    File[] files = crashCacheDir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".cache");
                        }
                    });
                    // Paths go into a TreeSet, so duplicates collapse and iteration is lexical;
                    // because the time fields in the names are zero-padded from year down to
                    // milliseconds, that order is oldest first.
                    for (File file : files) {
                        if (file.isFile() && file.exists()) {
                            LogUtil.d(LogTags.TAG, "Scan a crash log file: " + file.getPath());
                            crashFiles.add(file.getPath());
                        }
                    }
                    // Called at the end of the scan task, so the upload is queued only after the
                    // set has been filled.
                    uploadNextCrash();
                }
            });
        }
    }

    /**
     * 开始上传下一个崩溃日志.
     */
    private void uploadNextCrash() {
        // The flag only guards against overlapping uploads; it is set when an upload task is
        // queued and reset at the end of that task.
        if (reporting) {
            return;
        }

        if (!initialized) {
            // 未初始化
            return;
        }

        if (crashFiles.isEmpty()) {
            // 无崩溃日志文件
            return;
        }

        // With no network nothing is queued; the files wait for the next scan.
        if (WANetworkManager.getInstance().isNetworkConnected()) {
            // 已开始上报
            reporting = true;
            // reporting is set before this task is queued, so any call that comes in before the
            // task finishes returns at the check above.
            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {
                    // 获取第一个崩溃日志文件路径
                    String crashLogFile = (String) crashFiles.first();
                    // 上报崩溃日志
                    WAResult result = reportCrash(crashLogFile);
                    // 上报结果是：无法读取崩溃信息、上报成功或4022的时候，删除崩溃日志文件
                    if (result.getCode() == -101
                            || result.getCode() == 200
                            || result.getCode() == 4022) {
                        // -101 comes from reportCrash for an unreadable file, 200 and 4022 are
                        // codes from the server's JSON. Any other result, such as 400 for a
                        // non-200 HTTP status or -205 for an I/O, JSON or MD5 error, leaves the
                        // file on disk for a later scan.
                        FileUtil.deleteFile(new File(crashLogFile));
                    }
                    // 删除已上传的崩溃文件
                    crashFiles.remove(crashLogFile);
                    // The path leaves the set whatever the result, so a kept file is tried again
                    // only when a later install rescans the directory; resetting the flag lets the
                    // next uploadNextCrash call queue a task.
                    reporting = false;
                }
            });
        }
    }

    /**
     * 上报崩溃.
     *
     * @param filePath 日志文件路径.
     * @return 上报结果.
     */
    private WAResult reportCrash(String filePath) {
        CrashInfo crashInfo = loadCrashInfo(filePath);
        if (crashInfo == null) {
            // readJsonFile has already deleted an empty or non-JSON file; the caller deletes on
            // -101 as well.
            return new WAResult(-101, "Can't get crash info");
        }

        // The signature input is these values joined with no separator, in this fixed order,
        // ending with the crash timestamp. appKey is part of the hash but is not among the request
        // parameters below.
        StringBuilder sb = new StringBuilder();
        sb.append(crashInfo.getSdkInfo("sdkId"));
        sb.append(crashInfo.getSdkInfo("sdkVer"));
        sb.append(crashInfo.getSdkInfo("patchId"));
        sb.append(crashInfo.getSdkInfo("patchVer"));
        sb.append(WASdkProperties.getInstance().getOS());
        sb.append(crashInfo.getDeviceInfo("Build.VERSION.SDK_INT"));
        sb.append(crashInfo.getDeviceInfo("Build.MODEL"));
        sb.append(crashInfo.getAppInfo("packageName"));
        sb.append(crashInfo.getAppInfo("versionName"));
        sb.append(crashInfo.getAppInfo("versionCode"));
        sb.append(crashInfo.getSdkInfo("clientId"));
        sb.append(crashInfo.getSdkInfo("appId"));
        sb.append(crashInfo.getSdkInfo("appKey"));
        sb.append(crashInfo.getSdkInfo("userId"));
        sb.append(crashInfo.getTimestamp());

        String osign = null;
        try {
            // osign is the hex MD5 of that string; if MD5 is unavailable the report fails with
            // -205 and the file is kept.
            osign = WAUtil.getMD5Hex(sb.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(LogTags.TAG, "Query products request sign error:" + LogUtil.getStackTrace(e));
            return new WAResult<>(-205, "Get MD5 signature failed");
        }

        // A TreeMap keeps the parameters sorted by key; the signature does not depend on this
        // order, only on the concatenation above.
        Map requestParams = new TreeMap<>();
        requestParams.put("sdkId", crashInfo.getSdkInfo("sdkId"));
        requestParams.put("sdkVer", crashInfo.getSdkInfo("sdkVer"));
        requestParams.put("patchId", crashInfo.getSdkInfo("patchId"));
        requestParams.put("patchVer", crashInfo.getSdkInfo("patchVer"));
        requestParams.put("os", WASdkProperties.getInstance().getOS());
        requestParams.put("osVersion", crashInfo.getDeviceInfo("Build.VERSION.SDK_INT"));
        requestParams.put("mobileModel", crashInfo.getDeviceInfo("Build.MODEL"));
        requestParams.put("packageId", crashInfo.getAppInfo("packageName"));
        requestParams.put("packageVerName", crashInfo.getAppInfo("versionName"));
        requestParams.put("packageVerCode", crashInfo.getAppInfo("versionCode"));
        requestParams.put("clientId", crashInfo.getSdkInfo("clientId"));
        requestParams.put("appId", crashInfo.getSdkInfo("appId"));
        requestParams.put("userId", crashInfo.getSdkInfo("userId"));
        requestParams.put("crashTimestamp", crashInfo.getTimestamp());
        requestParams.put("exceptionInfo", crashInfo.getException());
        requestParams.put("extInfo", crashInfo.getExtInfo());
        requestParams.put("osign", osign);

        WAResult result = new WAResult();

        try {
            // Posts to the base URL plus /v1/crash_report.do; the result code is taken from the
            // code field of the JSON body, not from the HTTP status.
            HttpResult<String> response = HttpRequest.httpPostRequest(
                    LogTags.TAG,
                    WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/crash_report.do",
                    requestParams
            );
            String responseBody = response.getResponseData();
            LogUtil.d(LogTags.TAG, "Report crash log " + filePath + " --response data:" + responseBody);
            // Only HTTP 200 responses are parsed; a body without a code field yields optInt's
            // default of 0, which keeps the file.
            if (200 == response.getResponseCode()) {
                JSONObject json = new JSONObject(responseBody);
                int code = json.optInt("code");
                String message = json.optString("message");
                result.setCode(code);
                result.setMessage(message);
            } else {
                // 400 is set locally to mark a non-200 HTTP status; it is not a code from the
                // server.
                result.setCode(400);
                result.setMessage("Http request error");
            }
        } catch (IOException | JSONException e) {
            LogUtil.e(LogTags.TAG, "Report crash log " + filePath + " IOException:" + LogUtil.getStackTrace(e));
            // I/O and JSON failures both use -205, and the message carries the full stack trace
            // instead of a short text.
            result.setCode(-205);
            result.setMessage(LogUtil.getStackTrace(e));
        }

        return result;
    }

    /**
     * 读取崩溃日志JSON文件，解析成CrashInfo对象.
     *
     * @param logFile 崩溃日志文件.
     * @return 解析成功，返回CrashInfo对象，解析失败返回null.
     */
    private CrashInfo loadCrashInfo(String logFile) {
        // null means the file could not be read or parsed, and reportCrash turns it into -101.
        JSONObject json = readJsonFile(logFile);
        if (json == null) {
            return null;
        }

        CrashInfo ci = new CrashInfo();
        // 收集DeviceInfo
        JSONObject jsonDeviceInfo = json.optJSONObject("device");
        // Each of the three sections is optional; a missing one leaves that part of the CrashInfo
        // empty, and every value is read as a string through optString.
        if (jsonDeviceInfo != null) {
            Iterator deviceInfoKeys = jsonDeviceInfo.keys();
            while (deviceInfoKeys.hasNext()) {
                String key = (String) deviceInfoKeys.next();
                String value = jsonDeviceInfo.optString(key);
                ci.putDeviceInfo(key, value);
            }
        }

        // 收集AppInfo
        JSONObject jsonAppInfo = json.optJSONObject("app");
        if (jsonAppInfo != null) {
            Iterator appInfoKeys = jsonAppInfo.keys();
            while (appInfoKeys.hasNext()) {
                String key = (String) appInfoKeys.next();
                String value = jsonAppInfo.optString(key);
                ci.putAppInfo(key, value);
            }
        }

        // 收集SdkInfo
        JSONObject jsonSdkInfo = json.optJSONObject("sdk");
        if (jsonSdkInfo != null) {
            Iterator sdkInfoKeys = jsonSdkInfo.keys();
            while (sdkInfoKeys.hasNext()) {
                String key = (String) sdkInfoKeys.next();
                String value = jsonSdkInfo.optString(key);
                ci.putSdkInfo(key, value);
            }
        }

        // optLong gives 0 when timestamp is missing, and that 0 then goes into both the signature
        // and crashTimestamp.
        ci.setTimestamp(json.optLong("timestamp"));

        String ex = json.optString("exception");
        ci.setException(ex);
        // The fingerprint appended here, after a newline and the label sdkFinger:, is read from
        // WASdkProperties at upload time, not from the crash file.
        ci.setExtInfo(ci.getExtInfoPrefix() + "\nsdkFinger:" + WASdkProperties.getInstance().getSdkFingerId());

        return ci;
    }

    /**
     * 从指定JSON文件中读取JSON对象.
     *
     * @param filePath 文件路径.
     * @return 读取到的JSON对象，读取失败返回null.
     */
    private JSONObject readJsonFile(String filePath) {
        String fileContentStr = readFileContent(filePath);
        // When no content is read, the path is deleted and null returned, so the upload records
        // -101.
        if (StringUtil.isEmpty(fileContentStr)) {
            FileUtil.deleteFile(new File(filePath));
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(fileContentStr);
        } catch (JSONException e) {
            e.printStackTrace();
            // Content that is not valid JSON is deleted too, and json stays null.
            FileUtil.deleteFile(new File(filePath));
        }
        return json;
    }

    /**
     * 处理捕获到的异常.
     *
     * @param throwable 捕获到的异常.
     * @return 处理成功，返回true，未处理，返回false
     */
    private boolean handleException(Throwable throwable) {
        // A null throwable records nothing; uncaughtException does not use the return value.
        if(throwable == null) {
            return false;
        }

        // 获取设备信息
        collectDeviceInfo();
        // 获取应用信息
        Context context = (Context) contextRef.get();
        // Without a context app info is skipped; both writers below also return without writing in
        // that case.
        if (context != null) {
            collectAppInfo(context);
        }

        // 获取SDK信息
        collectSdkInfo();

        // 保存崩溃日志文件
        writeCrashLogFile(throwable);

        // 保存缓存文件
        // 此文件用于上报崩溃日志
        writeCacheFile(throwable);

        return true;
    }

    /**
     * 收集设备参数信息.
     */
    private void collectDeviceInfo() {
        // Keys are the qualified Build field names; reportCrash reads Build.MODEL and
        // Build.VERSION.SDK_INT back by these exact strings, so renaming them changes what is
        // uploaded.
        deviceInfo.put("Build.HARDWARE", Build.HARDWARE);
        deviceInfo.put("Build.MANUFACTURER", Build.MANUFACTURER);
        deviceInfo.put("Build.FINGERPRINT", Build.FINGERPRINT);

        deviceInfo.put("Build.BOARD", Build.BOARD);
        deviceInfo.put("Build.PRODUCT", Build.PRODUCT);
        deviceInfo.put("Build.DEVICE", Build.DEVICE);
        deviceInfo.put("Build.MODEL", Build.MODEL);
        deviceInfo.put("Build.BOOTLOADER", Build.BOOTLOADER);
        deviceInfo.put("Build.BRAND", Build.BRAND);

        try {
            // SUPPORTED_ABIS exists only from API 21; on older platforms reading it throws
            // NoSuchFieldError and the older CPU_ABI pair is stored instead. For the ABIs
            // arm64-v8a and armeabi-v7a the loop builds [arm64-v8a,armeabi-v7a, and removing the
            // last comma then closing gives [arm64-v8a,armeabi-v7a].
            String[] abis = Build.SUPPORTED_ABIS;
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (String abi : abis) {
                sb.append(abi);
                sb.append(",");
            }
            sb.deleteCharAt(sb.lastIndexOf(","));
            sb.append("]");
            deviceInfo.put("Build.SUPPORTED_ABIS", sb.toString());
        } catch (NoSuchFieldError e) {
            try {
                deviceInfo.put("Build.CPU_ABI", Build.CPU_ABI);
                deviceInfo.put("Build.CPU_ABI2", Build.CPU_ABI2);
            } catch (Exception ex) {}
        }

        deviceInfo.put("Build.VERSION.RELEASE", Build.VERSION.RELEASE);
        deviceInfo.put("Build.VERSION.SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * 收集应用信息.
     *
     * @param context 全局上下文对象.
     */
    private void collectAppInfo(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                // A null versionName becomes an empty string, so the key still reaches the cache
                // JSON, since putOpt leaves out null values; versionCode is the int field turned
                // into a string.
                String versionName = packageInfo.versionName == null ? "" : packageInfo.versionName;
                String versionCode = String.valueOf(packageInfo.versionCode);
                appInfo.put("packageName", packageInfo.packageName);
                appInfo.put("versionName", versionName);
                appInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(LogTags.TAG, "an error occured when collect package info:" + LogUtil.getStackTrace(e));
        }

    }

    /**
     * 收集SDK信息
     */
    private void collectSdkInfo() {
        // Keys must match the getSdkInfo names in reportCrash, and values must be Strings because
        // writeCacheFile casts each one; the numeric patch fields are converted for that reason. A
        // null value stays in the map but putOpt leaves it out of the JSON.
        sdkInfo.put("sdkVer", WASdkVersion.SDK_VER);
        sdkInfo.put("sdkId", WASdkProperties.getInstance().getSdkId());
        sdkInfo.put("patchId", String.valueOf(WASdkProperties.getInstance().getPatchId()));
        sdkInfo.put("patchVer", String.valueOf(WASdkProperties.getInstance().getPatchVersion()));
        sdkInfo.put("clientId", WASdkProperties.getInstance().getClientId());
        sdkInfo.put("appId", WASdkProperties.getInstance().getSdkAppId());
        sdkInfo.put("appKey", WASdkProperties.getInstance().getSdkAppKey());
        sdkInfo.put("userId", WASdkProperties.getInstance().getUserId());
        // SDK指纹
        sdkInfo.put("extInfo", WASdkProperties.getInstance().getSdkFingerId());
    }

    /**
     * 保存错误日志文件.
     *
     * @param throwable 崩溃异常信息.
     * @return 返回文件名称，目录创建失败或出错时返回null.
     */
    private String writeCrashLogFile(Throwable throwable) {
        // The context is needed to locate the external cache directory, so without it nothing is
        // written and null is returned.
        Context context = (Context) contextRef.get();
        if (context == null) {
            return null;
        }

        // Only the device and app sections go into the readable log; SDK details are written only
        // to the cache file.
        StringBuffer sb = new StringBuffer();
        sb.append("Device information:\n");
        Set deviceInfoSet = deviceInfo.entrySet();
        for (Iterator iterator = deviceInfoSet.iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        sb.append("\nApplication information:\n");
        Set appInfoSet = appInfo.entrySet();
        for (Iterator iterator = appInfoSet.iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        sb.append("\nError information:\n");
        sb.append(getStackTraceString(throwable));

        try {
            // The name holds the current time down to the millisecond, formatted with four S
            // digits, so 5 ms is written as 0005.
            String filename = "crash_"
                    + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSSS", Locale.getDefault())
                    .format(new Date(System.currentTimeMillis()))
                    + ".log";
            // 仅保存在外部存储上
            if (FileUtil.hasExternalStorage()) {
                // Written under the external cache directory in /log/crash; without external
                // storage nothing is written but the filename is still returned.
                File dir = new File(FileUtil.getExternalCacheDir(context), "/log/crash");
                if (dir.exists() || dir.mkdirs()) {
                    FileOutputStream fos = new FileOutputStream(new File(dir, filename));
                    fos.write(sb.toString().getBytes());
                    fos.close();
                } else {
                    return null;
                }
            }
            return filename;
        } catch (Exception e) {
            LogUtil.e(LogTags.TAG, "an error occur while writing file..." + LogUtil.getStackTrace(e));
        }
        return null;
    }

    /** 获取异常堆栈信息.
     *
     * @param throwable 异常对象.
     * @return 异常堆栈信息.
     */
    private String getStackTraceString(Throwable throwable) {
        // throwable must not be null; handleException checks this before the only calls. The loop
        // prints the throwable and then each cause in turn, and since printStackTrace already
        // prints the Caused by chain, each cause appears once more as its own trace.
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        Throwable cause = throwable;
        do {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        } while (cause != null);
        // Closing the PrintWriter flushes it, so the StringWriter holds the full text before
        // toString.
        printWriter.close();
        String result = writer.toString();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存缓存文件.
     *
     * @param throwable 崩溃异常信息.
     * @return 返回文件名称，JSON或写入出错时返回null.
     */
    private String writeCacheFile(Throwable throwable) {
        Context context = (Context) contextRef.get();
        if (context == null) {
            return null;
        }
        JSONObject jObject = new JSONObject();
        // fos starts as null so the finally block closes only a stream that was actually opened.
        FileOutputStream fos = null;
        String filename = null;
        try {
            // 收集DeviceInfo
            JSONObject jsonDeviceInfo = new JSONObject();
            Set deviceInfoSet = deviceInfo.entrySet();
            for (Iterator iterator = deviceInfoSet.iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Each key and value is cast to String; a non-String value ends in a
                // ClassCastException, which the general catch below logs before returning null.
                jsonDeviceInfo.putOpt((String) entry.getKey(), (String) entry.getValue());
            }
            jObject.putOpt("device", jsonDeviceInfo);

            // 收集AppInfo
            JSONObject jsonAppInfo = new JSONObject();
            Set appInfoSet = appInfo.entrySet();
            for (Iterator iterator = appInfoSet.iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                jsonAppInfo.putOpt((String) entry.getKey(), (String) entry.getValue());
            }
            jObject.putOpt("app", jsonAppInfo);

            // 收集SdkInfo
            JSONObject jsonSdkInfo = new JSONObject();
            Set sdkInfoSet = this.sdkInfo.entrySet();
            for (Iterator iterator = sdkInfoSet.iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                jsonSdkInfo.putOpt((String) entry.getKey(), (String) entry.getValue());
            }
            jObject.putOpt("sdk", jsonSdkInfo);

            // This timestamp is what loadCrashInfo later reads with optLong and reportCrash sends
            // as crashTimestamp and puts in the signature.
            jObject.putOpt("timestamp", WAUtil.getCurrentTimestamp());
            jObject.putOpt("exception", getStackTraceString(throwable));

            // Same time-based name as the log file, but with the .cache suffix that scanCrashFiles
            // filters on.
            filename = "crash_"
                    + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSSS", Locale.getDefault())
                    .format(new Date(System.currentTimeMillis()))
                    + ".cache";

            // 仅保存在外部存储上
            if (FileUtil.hasExternalStorage()) {
                File dir = new File(FileUtil.getExternalCacheDir(context), "/crash/cache");
                // If the directory still cannot be created, opening the stream below throws
                // FileNotFoundException.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                fos = new FileOutputStream(new File(dir, filename));
                fos.write(jObject.toString().getBytes());
                fos.flush();
            }
        } catch (FileNotFoundException e) {
            // This case only logs and falls through to return the filename even though nothing was
            // written, unlike the other failures, which return null.
            LogUtil.e(LogTags.TAG, "an error occurred while initialed writing file..." + LogUtil.getStackTrace(e));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            LogUtil.e(LogTags.TAG, "an error occurred while writing file..." + LogUtil.getStackTrace(e));
            return null;
        } finally {
            if (fos != null) {
                // 关闭文件流
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return filename;
    }

    /**
     * 读取文件内容.
     *
     * @param filePath 文件路径.
     * @return 读取的字符内容.
     */
    private String readFileContent(String filePath) {
        // null for an empty path, a missing file or any read error.
        if (StringUtil.isEmpty(filePath)) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            fis = new FileInputStream(file);
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads in 8 KB chunks into memory, so the whole file is held as one string.
            byte[] buffer = new byte[8 * 1024];
            int count = 0;
            while ((count = fis.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, count);
            }
            // toString decodes with the platform default charset, the same one getBytes() used
            // when the writers saved the file.
            return byteArrayOutputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The return value is computed before finally runs, so closing the streams here does
            // not change it; closing a ByteArrayOutputStream has no effect.
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
