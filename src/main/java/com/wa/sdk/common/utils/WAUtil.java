/*
 * Static helpers for an Android SDK that read device, locale, network and storage details, inspect
 * this or other packages (declared permissions, signatures, a channel tag in the APK, fields
 * parsed from an APK file), and convert or hash values. The class keeps no mutable state, and its
 * methods can be called in any order. getAndroidId and getDeviceId both read the manifest
 * meta-data bundle through getMataDatasFromManifest and honour a switch stored there. The hashing
 * helpers share convertByteToHex, and getSignSHAWithMD5 builds on getMD5Hex. Most failures come
 * back as "" or null instead of an exception; getFileMD5 and getMD5Hex are the ones that declare
 * checked exceptions.
 */
package com.wa.sdk.common.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.wa.sdk.common.bean.WAApkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * \~Chinese 工具类
 */
public class WAUtil {
    /**
     * Log tag used by the helpers that do not pass their own literal tag.
     */
    private static final String TAG = "WAUtil";

    /**
     * Checks the permissions the app requests in its manifest, not whether they have been granted
     * at runtime. A null or empty request is trivially satisfied and returns true.
     */
    public static boolean checkPermissions(Context mContext, Collection<String> demandedPermissions) {
        if (demandedPermissions == null || demandedPermissions.isEmpty()) {
            return true;
        }
        // The application context's package manager is used, so an Activity or Service context
        // gives the same result.
        final PackageManager pm = mContext.getApplicationContext().getPackageManager();
        final Set<String> definedPermissionSet = new TreeSet<>();
        //获取应用声明的权限信息
        try {
            // If the package cannot be found, the set stays empty, so any non-empty demand returns
            // false.
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    definedPermissionSet.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Order and duplicates in the demanded collection do not matter, because only set
        // membership is tested.
        return definedPermissionSet.containsAll(demandedPermissions);
    }

    /**
     * Renders each byte as exactly two lowercase hex digits, so a 16-byte MD5 digest becomes 32
     * characters.
     */
    private static String convertByteToHex(byte[] byData) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < byData.length; i++) {
            // Adding 0x100 forces a three-digit value that substring(1) then trims. For example
            // byte -1 gives 255+256=511, "1ff", then "ff". Byte 5 gives 261, "105", then "05",
            // which keeps the leading zero.
            sb.append(Integer.toString((byData[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

    /**
     * Converts a dollar amount to micros, where one dollar is 1,000,000 micros.
     */
    public static long dollerToMicros(float doller) {
        //将美元转为micros，1美元 = 1000000 micros
        try {
            // Going through String.valueOf uses the float's short decimal form rather than its
            // exact binary value. For example 1.99f becomes "1.99", which moves six places to
            // 1990000.
            return new BigDecimal(String.valueOf(doller)).movePointRight(6).longValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return (long) doller * 1000000;
        }
    }

    /**
     * 隐藏转换手机号
     *
     * @param mobile 手机号
     * @return 转换后手机号
     */
    public static String encryptMobile(String mobile) {
        // Masks a mobile number by keeping the first three and last four of eleven digits. For
        // example "13812345678" becomes "138****5678". Null, empty or shorter input yields "".
        String convertMobile = "";
        if (!StringUtil.isEmpty(mobile)) {
            // For input longer than 11 characters, everything from index 7 on is kept, so more
            // than four trailing characters remain visible.
            if (mobile.length() >= 11) {
                convertMobile = mobile.substring(0, 3) + "****" +
                        mobile.substring(7, mobile.length());
            }
        }
        return convertMobile;
    }

    /**
     * Builds a one-field JSON object by plain concatenation, so extra is inserted verbatim, and a
     * null argument becomes the text null inside the quotes.
     */
    public static String extraWrapper(String extra) {
        return "{\"platform\":\"" + extra + "\"}";
    }

    /**
     * Wraps a channel name and a raw extra string into a two-field JSON object. The extra is
     * embedded as a string value, not as a nested object.
     */
    public static String extraWrapper(String channel, String byChannel) {
        if (!StringUtil.isEmpty(byChannel)) {
            LogUtil.v("WA_INTERFACE_4.3.0", "extra原：" + byChannel);
            // Double quotes are escaped so the extra can sit inside a JSON string. For example
            // {"a":1} becomes {\"a\":1}. No other character is escaped.
            byChannel = byChannel.replace("\"", "\\\"");
            LogUtil.v("WA_INTERFACE_4.3.0", "extra转:" + byChannel);
        } else {
            byChannel = "";
        }
        // A null or empty extra ends up as "realExtInfo":"".
        return "{\"platform\":\"" + channel + "\",\"realExtInfo\":\"" + byChannel + "\"}";
    }

    /**
     * Reads the package name, version fields and signatures of an APK file by reflecting on the
     * platform's internal package parser. Any reflection failure, missing method or unexpected
     * signature shape returns null, and every exception is caught at the bottom.
     */
    public static WAApkInfo getAPKInfo(String apkFilePath) {
        try {
            // The parser class is loaded by name because it is not part of the public SDK. On
            // platforms without it, this throws and the method returns null.
            Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            Constructor[] packageParserConstructors = packageParserClass.getDeclaredConstructors();
            if (packageParserConstructors == null || packageParserConstructors.length < 1) {
                return null;
            }
            // Only the first declared constructor is tried. A no-argument one is called as is, a
            // one-argument one receives the APK path, and any other arity gives up.
            Constructor constructor = packageParserConstructors[0];
            Class<?>[] constructorParamTypes = constructor.getParameterTypes();
            Object packageParser;
            if (constructorParamTypes == null || constructorParamTypes.length < 1) {
                packageParser = constructor.newInstance();
            } else if (constructorParamTypes.length == 1) {
                packageParser = constructor.newInstance(apkFilePath);
            } else {
                return null;
            }
            // Default display metrics are needed only when the four-argument parsePackage form is
            // found.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            displayMetrics.setToDefaults();
            Method[] parserMethods = packageParserClass.getDeclaredMethods();
            Method parsePackageMethod = null;
            // Takes the first public method named parsePackage in declaration order. Overloads
            // after it are never considered.
            for (Method method : parserMethods) {
                if (Modifier.isPublic(method.getModifiers()) && "parsePackage".equals(method.getName())) {
                    LogUtil.e("WA_INTERFACE_4.3.0", "Find parsePackage method success");
                    parsePackageMethod = method;
                    break;
                }
            }
            if (parsePackageMethod == null) {
                LogUtil.e("WA_INTERFACE_4.3.0", "Find parsePackage method failed");
                return null;
            }
            Class[] parsePackageParamTypes = parsePackageMethod.getParameterTypes();
            Object[] parsePackageParamValues = new Object[parsePackageParamTypes.length];
            // Arguments are matched by parameter type but stored at fixed positions. For two
            // parameters a File goes to slot 0 and an int to slot 1. For four parameters, File,
            // String, DisplayMetrics and int fill slots 0 to 3. Any other parameter count leaves
            // every slot null.
            if (parsePackageParamValues.length == 2) {
                for (Class cls : parsePackageParamTypes) {
                    if (File.class.getName().equals(cls.getName())) {
                        parsePackageParamValues[0] = new File(apkFilePath);
                    } else if (int.class.getName().equals(cls.getName())) {
                        parsePackageParamValues[1] = 64;
                    }
                }
            } else if (parsePackageParamValues.length == 4) {
                for (Class cls : parsePackageParamTypes) {
                    if (File.class.getName().equals(cls.getName())) {
                        parsePackageParamValues[0] = new File(apkFilePath);
                    } else if (String.class.getName().equals(cls.getName())) {
                        parsePackageParamValues[1] = apkFilePath;
                    } else if (DisplayMetrics.class.getName().equals(cls.getName())) {
                        parsePackageParamValues[2] = displayMetrics;
                    } else if (int.class.getName().equals(cls.getName())) {
                        parsePackageParamValues[3] = 64;
                    }
                }
            }
            // A null parsed package is treated as a failure rather than a partly filled result.
            Object packageObj = parsePackageMethod.invoke(packageParser, parsePackageParamValues);
            if (null == packageObj) {
                return null;
            }
            LogUtil.e("WA_INTERFACE_4.3.0", packageObj.getClass().getName());
            Method collectCertificatesMethod = null;
            for (Method method : parserMethods) {
                if (Modifier.isPublic(method.getModifiers()) && "collectCertificates".equals(method.getName())) {
                    LogUtil.e("WA_INTERFACE_4.3.0", "Find collectCertificates method success");
                    collectCertificatesMethod = method;
                    break;
                }
            }
            if (collectCertificatesMethod == null) {
                LogUtil.e("WA_INTERFACE_4.3.0", "Find collectCertificates method failed");
                return null;
            }
            // Only the two-parameter form is filled, with the parsed package and the same flag
            // value; any other count passes all-null arguments.
            int paramSize = collectCertificatesMethod.getParameterTypes().length;
            Object[] paramValue = new Object[paramSize];
            if (paramSize == 2) {
                paramValue[0] = packageObj;
                paramValue[1] = 64;
            }
            Class<?> collectCertificatesReturnType = collectCertificatesMethod.getReturnType();
            // The result is checked only when the method returns boolean, so a void variant is
            // assumed to have succeeded and the copy step still runs.
            Object result = collectCertificatesMethod.invoke(packageParser, paramValue);
            if (boolean.class.getName().equals(collectCertificatesReturnType.getName())) {
                boolean success = (boolean) result;
                if (!success) {
                    return null;
                }
            }
            WAApkInfo waApkInfo = new WAApkInfo();
            // Copies four fields by exact name from the parsed package object. A field that is
            // absent simply leaves the matching WAApkInfo property unset. A field of the wrong
            // type throws, and that exception returns null from the whole method.
            Field[] fields = packageObj.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mSignatures".equals(field.getName())) {
                    // 1、Package.mSignatures
                    Signature[] signatures = (Signature[]) field.get(packageObj);
                    waApkInfo.setSignatures(signatures);
                } else if ("packageName".equals(field.getName())) {
                    // 2、Package.packageName
                    String packageName = (String) field.get(packageObj);
                    waApkInfo.setPackageName(packageName);
                } else if ("mVersionCode".equals(field.getName())) {
                    // 3、Package.mVersionCode
                    Integer versionCode = (Integer) field.get(packageObj);
                    waApkInfo.setVersionCode(versionCode);
                } else if ("mVersionName".equals(field.getName())) {
                    // 4、Package.mVersionName
                    String versionName = (String) field.get(packageObj);
                    waApkInfo.setVersionName(versionName);
                }
            }
            return waApkInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取AndroidId
     *
     * @param context 环境上下文
     * @return AndroidId
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Opt-out switch read from the manifest meta-data, which defaults to enabled. If the
        // meta-data bundle is null, the switch is treated as enabled.
        Bundle metaData = getMataDatasFromManifest(context);
        // A missing or unreadable meta-data bundle leaves the switch on, so the identifier is read
        // unless the app sets the flag to false.
        boolean enableAnd = metaData == null || metaData.getBoolean("com.wa.sdk.interface.ENABLE_AND", true);
        if (!enableAnd) {
            return "";
        }
        String logTag = TAG;
        String andId = "";
        String errMsg = null;

        try {
            // The secure-settings class is reached through reflection: the outer settings class is
            // loaded first and its nested classes are searched for the matching binary name.
            Class<?> clsSettings = Class.forName(new StringBuffer("android.pro")
                    .append("vider.Set").append("tin").append("gs").toString());
            Class<?>[] classes = clsSettings.getDeclaredClasses();

            String candidate = new StringBuffer("android.pro")
                    .append("vider.Set").append("tings$").append("Sec").append("ure").toString();

            Class<?> clsSecure = null;

            // Each nested class name is printed to standard output, not to the SDK log, while
            // searching. If no match is found, clsSecure stays null and the method returns "".
            for (int i = 0; i < classes.length; i++) {
                System.out.println("Class = " + classes[i].getName());

                if (classes[i].getName().equals(candidate)) {
                    clsSecure = classes[i];
                    break;
                }
            }

            if (clsSecure != null) {
                // Looks up the static getString(ContentResolver, String) method.
                Method getStringMth = clsSecure.getMethod(new StringBuffer("get")
                        .append("String").toString(), new Class[]{ContentResolver.class, String.class});

                // The key name is read from a static constant on the same class rather than
                // written as a literal. Its value is then passed to getString.
                String andIdName = clsSecure.getField(
                        new StringBuffer("AND").append("ROID").append("_ID").toString()).get(clsSecure).toString();

                // Static method, so the receiver passed to invoke is null. A null result leaves
                // andId as "".
                Object rt = getStringMth.invoke(null, new Object[]{
                        context.getContentResolver(), andIdName});

                if (rt != null) {
                    andId = rt.toString();
                }
            }
        } catch (ClassNotFoundException ignored) {
            errMsg = "------Could not invoke andIdmethod, ClassNotFoundException------";
        } catch (NoSuchMethodException ignored) {
            errMsg = "------Could not invoke andIdmethod, NoSuchMethodException------";
        } catch (IllegalAccessException ignored) {
            errMsg = "------Could not invoke andIdmethod, IllegalAccessException------";
        } catch (InvocationTargetException ignored) {
            errMsg = "------Could not invoke andIdmethod, InvocationTargetException------";
        } catch (NoSuchFieldException ignored) {
            errMsg = "------Could not invoke andIdmethod, NoSuchFieldException------";
        }
        // Only the five listed reflection exceptions are turned into a warning. Any other runtime
        // exception propagates to the caller.
        if (errMsg != null) {
            LogUtil.w(logTag, errMsg);
        }
        LogUtil.i(logTag, "AndroidId: " + andId);
        return andId;
    }

    public static String getAppName(Context context) {
        String name = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The label is resolved as a string resource. If the app label is not a resource ID,
            // the lookup throws, the error is caught, and "" is returned.
            int labelRes = packageInfo.applicationInfo.labelRes;
            name = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public static String getChannelFromMetaInf(Context context, String channel) {
        // Scans the installed APK's own zip entries for a marker file under META-INF whose name
        // starts with the given channel prefix.
        String sourceDir = context.getApplicationInfo().sourceDir;
        String prefix = "META-INF/" + channel;
        String channelFromApk = null;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            ZipEntry entry;
            String name;
            while (entries.hasMoreElements()) {
                entry = ((ZipEntry) entries.nextElement());
                name = entry.getName();
                // The prefix comparison ignores case, and the first matching entry wins.
                if (name.toUpperCase().startsWith(prefix.toUpperCase())) {
                    channelFromApk = name;
                    break;
                }
            }
            if (!StringUtil.isEmpty(channelFromApk)) {
                // The value is the text between the first and second underscore. For example
                // channel "wachannel" and entry "META-INF/wachannel_google" give "google". An
                // entry with no underscore yields "".
                String[] split = channelFromApk.split("_");
                if (split.length > 1) {
                    return split[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The zip file is closed on every path, including the early return inside the try.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /*硬件主板信息*/
    public static String getClientBoard() {
        return Build.BOARD;
    }

    /*硬件品牌信息*/
    public static String getClientBrand() {
        return Build.BRAND;
    }

    /*硬件编译号信息*/
    public static String getClientBuildId() {
        return Build.ID;
    }

    /*硬件系统编译时间*/
    public static long getClientBuildTime() {
        return Build.TIME;
    }

    /*硬件设备信息*/
    public static String getClientDevice() {
        return Build.DEVICE;
    }

    /*硬件型号*/
    public static String getClientModel() {
        return Build.MODEL;
    }

    /*系统版本code*/
    public static int getClientOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getClientOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getCurrentCountryCode() {
        // Taken from the JVM default locale, not from the SIM or network; see getUserCountry for
        // that.
        return Locale.getDefault().getCountry();
    }

    public static String getCurrentLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        // Reads the deprecated single locale field of the current configuration, so only the
        // primary locale is considered.
        return (locale == null) ? "" : locale.getLanguage();
    }

    /*获取设备当前时间（秒）*/
    public static Long getCurrentTimestamp() {
        // Whole seconds since the epoch, truncated by integer division.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * \~Chinese 获取设备ID
     *
     * @param context 环境上下文
     * @return 设备ID
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        // Opt-in switch read from the manifest meta-data, which defaults to disabled, so "" is
        // returned unless the flag is set to true. A null meta-data bundle counts as disabled.
        Bundle metaData = getMataDatasFromManifest(context);
        // Unlike getAndroidId, this switch is opt-in. It is off unless the meta-data sets it to
        // true, and a missing bundle counts as off.
        boolean enableIm = metaData != null && metaData.getBoolean("com.wa.sdk.interface.ENABLE_IM", false);
        if (!enableIm) {
            return "";
        }
        String id;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists only on newer API levels, so older devices throw NoSuchMethodError,
            // which is caught with any other exception, such as a missing permission. A failure or
            // a null result gives "".
            id = telephonyManager.getImei();
        } catch (Exception | NoSuchMethodError e) {
            LogUtil.e(TAG, e.getMessage());
            id = null;
        }
        return (id != null) ? id : "";
    }

    /**
     * \~Chinese 获取设备全称，当前固定返回空字符串
     */
    public static String getDeviceName() {
        String name = "";
        return name;
    }

    /*获取设备类型*/
    public static String getDeviceType() {
        // Brand and model joined by a single space.
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String getFileMD5(String filePath) throws IOException, NoSuchAlgorithmException {
        File f = new File(filePath);
        // A missing file returns null rather than throwing. Read errors and a missing MD5 provider
        // still propagate as declared.
        if (!f.exists()) return null;

        FileInputStream fis = null;
        String byteHexStr = null;
        try {
            fis = new FileInputStream(f);
            // The file is streamed in 16 KiB chunks, so large files are never held in memory
            // whole.
            byte[] buffer = new byte[16 * 1024];
            int length = -1;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            while ((length = fis.read(buffer)) != -1) {
                md5.update(buffer, 0, length);
            }
            // The result is a 32-character lowercase hex string, or null if the file did not
            // exist.
            byte[] md5Bytes = md5.digest();
            byteHexStr = convertByteToHex(md5Bytes);
        } finally {
            if (fis != null)
                fis.close();
        }
        return byteHexStr;
    }

    /**
     * Collects non-loopback, site-local, non-link-local addresses across all network interfaces.
     * With useIPv4 true it returns the first such address found. With false it returns all of
     * them, each followed by a newline.
     */
    public static String getIPAddress(boolean useIPv4) {
        StringBuilder append = new StringBuilder();
        try {
            Enumeration en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                Enumeration enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    // Site-local covers the private ranges such as 10.x, 172.16-31.x and
                    // 192.168.x, so public addresses are skipped.
                    if (!inetAddress.isLoopbackAddress()) {
                        if (!inetAddress.isLinkLocalAddress() && inetAddress.isSiteLocalAddress()) {
                            String ipAddr = inetAddress.getHostAddress();
                            if (useIPv4) {
                                if (ipAddr != null) {
                                    return ipAddr;
                                }
                            }
                            // Only reached when useIPv4 is false or the host address is null. A
                            // SocketException stops the scan and returns whatever was gathered,
                            // possibly "".
                            append.append(inetAddress.getHostAddress() + "\n");
                        }
                    }
                }
            }
        } catch (SocketException e) {
        }
        return append.toString();
    }

    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Scans every installed package for an exact name match and returns the first signature as its
     * hex character string. Returns null if the package is missing or has no signatures.
     */
    public static String getInstalledAppSignatures(Context mContext, String aimsPackageName) {
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> packageInfoList =
                packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (PackageInfo info : packageInfoList) {
            if (aimsPackageName.equals(info.packageName)) {
                Signature[] signs = info.signatures;
                if (signs != null && signs.length >= 1) {
                    return signs[0].toCharsString();
                }
                LogUtil.e("WA_INTERFACE_4.3.0", "No signature info");
                break;
            }
        }
        return null;
    }

    public static String getMD5Hex(String s) throws NoSuchAlgorithmException {
        // getBytes uses the platform default charset, so non-ASCII input hashes differently on
        // devices with different defaults.
        byte[] source = s.getBytes();
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(source);
        byte[] temp = md.digest();
        return convertByteToHex(temp);
    }

    public static String getMac(Context context) {
        String macStr = "";
        return macStr;
    }

    /**
     * Returns the value as text via String.valueOf, so a boolean or number in the manifest comes
     * back as "true" or "123". A missing key, missing bundle or unknown package gives "".
     */
    public static String getMataDataFromManifest(Context context, String key) {
        String value = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                if (bundle.containsKey(key)) {
                    value = String.valueOf(bundle.get(key));
                }
            } else {
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        return value;
    }

    /**
     * Returns the raw meta-data bundle, or null when the app has none or its package cannot be
     * resolved. Callers must handle null.
     */
    public static Bundle getMataDatasFromManifest(Context context) {
        Bundle bundle = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            bundle = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        return bundle;
    }

    /**
     * Backoff schedule for payment reporting, in milliseconds. Below 60 s it jumps to 60 s, and
     * below 300 s to 300 s. Below 1800 s it adds 300 s, and anything at or above 1800 s stays at
     * 1800 s. For example 0 gives 60000, then 300000, 600000, then 900000, and so on up to
     * 1800000, where it stays.
     */
    public static long getNextReportPaymentDuration(long currentReportDuration) {
        long nextReportDuration;
        if (currentReportDuration < 60 * 1000) {
            nextReportDuration = 60 * 1000;
        } else if (currentReportDuration < 300 * 1000) {
            nextReportDuration = 300 * 1000;
        } else if (currentReportDuration < 1800 * 1000) {
            nextReportDuration = currentReportDuration + 300 * 1000;
        } else {
            nextReportDuration = 1800 * 1000;
        }
        return nextReportDuration;
    }

    /**
     * A null input returns "". The digest uses the "SHA" algorithm name, which Java maps to SHA-1,
     * giving 20 bytes.
     */
    public static String getSHAWithBase64(String str) {
        byte[] sb;
        if (str == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(str.getBytes());
            sb = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        // The DEFAULT flag ends the encoded text with a line break. A 20-byte digest therefore
        // becomes 28 Base64 characters plus a newline.
        int flag = Base64.DEFAULT;
        return Base64.encodeToString(sb, flag);
    }

    /**
     * Builds a fingerprint from the SHA-1 of the certificate bytes, encoded as Base64 without line
     * breaks, then MD5-hashed as text. The result is 32 hex characters, or "" for a null signature
     * or a missing algorithm.
     */
    public static String getSignSHAWithMD5(Signature inStr) {
        String md5 = "";
        if (null != inStr) {
            try {
                MessageDigest sha = MessageDigest.getInstance("SHA");
                sha.update(inStr.toByteArray());
                byte[] shaarray = sha.digest();
                // NO_WRAP matters here, because a trailing newline would change the MD5 that
                // follows.
                String str = Base64.encodeToString(shaarray, Base64.NO_WRAP);
                md5 = getMD5Hex(str);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return md5;
    }

    public static String getSimOperator(Context context) {
        String simOperator;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = tm.getSimOperator();
        } catch (Exception e) {
            LogUtil.e("WA_INTERFACE_4.3.0", LogUtil.getStackTrace(e));
            simOperator = "";
        }
        return simOperator;
    }

    /**
     * An empty or null name is reported as not installed without querying the package manager.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (StringUtil.isEmpty(packageName)) {
            return false;
        }
        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // A missing package throws NameNotFoundException, which is swallowed, so packageInfo
            // stays null and false is returned.
            packageInfo = pm.getPackageInfo(packageName, 1);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * \~Chinese 查询手机存储空间总大小
     *
     * @param context 环境上下文
     * @return 格式化后的存储总大小
     */
    public static String getStorageSize(Context context) {
        // Measures the internal data partition, not external storage.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize, totalBlocks;
        try {
            // getTotalBytes is missing on older platforms. The NoSuchMethodError fallback
            // multiplies block size by block count; blockSize is long, so the product does not
            // overflow int.
            totalBlocks = stat.getTotalBytes();
        } catch (NoSuchMethodError e) {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount() * blockSize;
        }
        return Formatter.formatFileSize(context, totalBlocks);
    }

    public static String getTimeZone() {
        // The "Z" pattern yields the current offset from UTC as sign plus four digits, such as
        // "+0800", and it follows daylight saving at this moment.
        SimpleDateFormat formatter = new SimpleDateFormat("Z", Locale.getDefault()); // 时区偏移格式
        Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
        return formatter.format(curDate);
    }

    /*获取用户设备所在地*/
    public static String getUserCountry(Context context) {
        String country = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // The SIM's ISO country code is preferred when it is exactly two letters, and it is
            // lower-cased.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                country = simCountry.toLowerCase();
                LogUtil.v("WA_INTERFACE_4.3.0", "使用SIM卡获取用户国家简码：" + country);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    country = networkCountry.toLowerCase();
                    LogUtil.v("WA_INTERFACE_4.3.0", "使用网络获取用户国家简码：" + country);
                }
            }
        } catch (Exception e) {
        }
        if (StringUtil.isEmpty(country))
            LogUtil.v("WA_INTERFACE_4.3.0", "无法获取用户国家简码");
        return country;
    }

    public static boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Despite the variable name, this is the screen size class from the layout bits, not a
        // width. LARGE and XLARGE both return true.
        int smallestWidth = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return (smallestWidth >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * 从Asset文件中读取模板
     *
     * @param context 环境上下文
     * @param path    文件路径
     * @return 文件内容
     */
    public static String loadDataFromAsset(Context context, String path) {
        String content = null;
        try {
            // The whole asset is read in one call sized by available(), then decoded as UTF-8. An
            // IOException returns null.
            InputStream is = context.getAssets().open(path);
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            content = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            content = null;
        }
        return content;
    }

    /**
     * \~Chinese 重新绘制View的大小
     *
     * @param view 需要被强制绘制的视图
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 means unspecified mode with size 0, so an exact width in the layout
        // params is kept and match_parent or wrap_content is left unconstrained.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int heightSpec;
        int lpHeight = p.height;
        // A positive fixed height is measured exactly. match_parent, wrap_content or 0 fall to
        // unspecified, so the view reports its natural height.
        if (lpHeight > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, heightSpec);
    }

    /**
     * 美元按照1,000,000为1美元转换
     *
     * @param value micros
     * @return 美元
     */
    public static float microsToDollar(long value) {
        //将micros转为美元，1美元 = 1000000 micros
        try {
            // Inverse of dollerToMicros. For example 1990000 moves six places left to 1.99, then
            // is narrowed to float.
            return new BigDecimal(value).movePointLeft(6).floatValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return value / 1000000.0f;
        }
    }

    /**
     * 验证手机号是否有效
     *
     * @param mobile 手机号
     * @return 是否是有效手机号
     */
    public static boolean verifyMobile(String mobile) {
        boolean success = false;
        if (StringUtil.isEmpty(mobile)) {
            return false;
        }
        // matches() tests the whole string, so it must be exactly 11 digits starting with 1. For
        // example "13812345678" passes, but "138123456789" and "23812345678" fail.
        if (mobile.length() >= 11 && mobile.matches("1\\d{10}")) {
            success = true;
        }
        return success;
    }
}
