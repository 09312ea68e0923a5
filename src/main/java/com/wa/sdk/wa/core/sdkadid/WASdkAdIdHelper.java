/*
 * Keeps one advertising ID shared by all apps on the device that ship a content provider whose
 * authority contains "com.wa.provider.ad". The app finds its own authority by scanning the
 * installed packages. Reads go to the item URI "sdkAdId/1". Writes clear the "sdkAdId" directory
 * and then insert one row whose id is 1. writeSdkAppId ties these together: it prefers an ID
 * already held by another such app, keeps the local ID when nothing conflicts, and otherwise
 * generates a new one.
 */
package com.wa.sdk.wa.core.sdkadid;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.FloatingWebManager;

import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

public class WASdkAdIdHelper {

    /**
     * 清除本地缓存
     */
    public static boolean clear(Context context) {
        try {
            String providerAuthority = getAppProviderAuthority(context);
            ContentResolver contentResolver = context.getContentResolver();
            // Uses this app's own authority. When no matching provider exists, the client is null
            // and the method returns false; otherwise the result is whatever release() reports
            // after the delete.
            ContentProviderClient client = contentResolver.acquireContentProviderClient(providerAuthority);
            if (client != null) {
                Uri contentUri = getContentUri(providerAuthority);
                int delete = client.delete(contentUri, null, null);
                LogUtil.i(LogTags.TAG, "SdkAdId", "delete size: " + delete);
                return client.release();
            }
        } catch (RemoteException e) {
            LogUtil.e("WA_INTERFACE_4.3.0","清空异常："+e);
        }
        return false;
    }

    /**
     * 构建设备ID
     */
    private static String createSdkAdId() {
        // A random UUID with its dashes removed gives 32 hex characters, and the MD5 hex of that
        // is the new ID. If hashing fails the method returns "", which every caller treats as
        // having no ID.
        String replace = UUID.randomUUID().toString().replaceAll("-", "");
        try {
            return WAUtil.getMD5Hex(replace);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e("WA_INTERFACE_4.3.0", "SdkAdId", "create SdkAdId error:"+e);
            return "";
        }
    }

    /**
     * 获取当前应用 需要写入的 data provider authority
     */
    public static String getAppProviderAuthority(Context context) {
        // Asks for every installed package together with its providers, but only looks at the
        // entry for the caller's own package. The first authority containing the marker substring
        // is returned, and "" is returned when there is none.
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        for (PackageInfo packageInfo : installedPackages) {
            ProviderInfo[] providers = packageInfo.providers;
            String packageName = packageInfo.packageName;
            if (context.getPackageName().equals(packageName)) {
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        String authority = provider.authority;
                        LogUtil.d(LogTags.TAG, "SdkAdId",  packageName +", provider:"+ authority );
                        if (!TextUtils.isEmpty(authority) && authority.contains("com.wa.provider.ad")) {
                            return authority;
                        }
                    }
                }
            }
        }
        return "";
    }

    private static Uri getContentUri(String authority) {
        // The directory URI, which writeSdkAppId and clear use for delete and insert.
        return Uri.parse("content://" + authority + "/sdkAdId");
    }

    private static Uri getContentUriAppendId(String authority) {
        // The item URI for row id 1. That is the only row writeSdkAppId ever stores, so reads
        // target exactly that row.
        return Uri.parse("content://" + authority + "/sdkAdId/1");
    }

    /**
     * 读取其他应用中的 其中一个  SdkAdId
     */
    public static String readOtherApp(Context context) {
        // Packages that fail this check never look at other apps and always get "". writeSdkAppId
        // then keeps the local ID or generates a fresh one.
        if (!FloatingWebManager.getInstance().isOfficialPackage()) {
            return "";
        }
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        String existAdId = "";
        // The app's own package is skipped. Every matching provider in other packages is queried,
        // and a later non-empty result overwrites an earlier one, so with several such apps the ID
        // returned comes from the last one in getInstalledPackages order.
        for (PackageInfo packageInfo : installedPackages) {
            ProviderInfo[] providers = packageInfo.providers;
            String packageName = packageInfo.packageName;
            if (packageName.equals(context.getPackageName())) {
                continue;
            }
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    String authority = provider.authority;
                    if (!TextUtils.isEmpty(authority) && authority.contains("com.wa.provider.ad")) {
                        LogUtil.i("WA_INTERFACE_4.3.0", "读取 wa provider: "+ authority);
                        String adId = readSdkAdId(context, authority);
                        if (!TextUtils.isEmpty(adId)) {
                            existAdId = adId;
                        }
                    }
                }
            }
        }
        return existAdId;
    }

    /**
     * Reads the ID this app stores in its own provider.
     */
    public static String readSdkAdId(Context context) {
        String authority = getAppProviderAuthority(context);
        String adId = readSdkAdId(context, authority);
        return adId;
    }

    public static String readSdkAdId(Context context, String authority) {
        String adId = "";
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentProviderClient client ;
            client = contentResolver.acquireContentProviderClient(authority);
            if (client != null) {
                Uri uri = getContentUriAppendId(authority);
                Cursor cursor = client.query(uri, null, null, null, null);
                if (null != cursor) {
                    // Only the id = 1 row can match the item URI. If several rows came back, the
                    // last ad_id would win. An empty cursor leaves adId as "".
                    while(cursor.moveToNext()) {
                        int idIndex = cursor.getColumnIndex("id");
                        int adIdIndex = cursor.getColumnIndex("ad_id");
                        int setTimeIndex = cursor.getColumnIndex("set_time");
                        String id = cursor.getString(idIndex);
                        String ad_id = cursor.getString(adIdIndex);
                        String set_time = cursor.getString(setTimeIndex);
                        LogUtil.i("WA_INTERFACE_4.3.0", authority + " 读取结果 - id:"+id+" , ad_id:"+ad_id+" , set_time:"+set_time);
                        adId = ad_id;
                    }
                    if (TextUtils.isEmpty(adId)) {
                        LogUtil.i("WA_INTERFACE_4.3.0", authority + " 读取结果 - 无");
                    }
                    cursor.close();
                } else {
                    LogUtil.w("WA_INTERFACE_4.3.0", "SdkAdId", "query error, authority："+ authority + " , uri ："+ uri);
                }
                client.release();
            } else {
                LogUtil.w("WA_INTERFACE_4.3.0", "SdkAdId", "not found provider authority："+ authority);
            }
        } catch (Exception e) {
            LogUtil.e("WA_INTERFACE_4.3.0", "SdkAdId", "read SdkAdId exception! authority："+ authority + " ，error："+ e);
        }
        return adId;
    }

    /**
     * 写入一个 SdkAdId
     */
    public static boolean writeSdkAppId(Context context) {
        String providerAuthority = getAppProviderAuthority(context);
        try {
            String otherAdId = readOtherApp(context);
            String oldAdId = readSdkAdId(context, providerAuthority);
            // Worked cases: if old is "A" and other is "" or "A", nothing is written and the
            // method returns true. If old is "A" and other is "B", the row is rewritten with "B".
            // If old is "" and other is "", a fresh ID is generated.
            if (!TextUtils.isEmpty(oldAdId) && (oldAdId.equals(otherAdId) || TextUtils.isEmpty(otherAdId))) {
                LogUtil.d("WA_INTERFACE_4.3.0", "old SdkAdId:" + oldAdId + ", other:" + otherAdId + " , not need write new one.");
                return true;
            }
            String newAdId;
            if (!TextUtils.isEmpty(otherAdId)) {
                newAdId = otherAdId;
            } else {
                newAdId = createSdkAdId();
            }
            ContentResolver contentResolver = context.getContentResolver();
            ContentProviderClient client ;
            client = contentResolver.acquireContentProviderClient(providerAuthority);
            if (client != null) {
                Uri contentUri = getContentUri(providerAuthority);
                // 每个app 只保存一份数据
                int delete = client.delete(contentUri, null, null);
                LogUtil.i(LogTags.TAG, "SdkAdId", "delete size: " + delete);
                ContentValues contentValues = new ContentValues();
                // The id is fixed at 1 so that readSdkAdId's item URI finds this row. set_time is
                // stored as the decimal string of epoch milliseconds.
                contentValues.put("id", 1);
                contentValues.put("ad_id", newAdId);
                contentValues.put("set_time",""+System.currentTimeMillis());
                Uri insertUri = client.insert(contentUri, contentValues);
                LogUtil.i("WA_INTERFACE_4.3.0", "write new SdkAdId:" + newAdId + ", other:" + otherAdId + ", result:"+ insertUri);
                client.close();
                return true;
            } else {
                LogUtil.w("WA_INTERFACE_4.3.0", "SdkAdId", "not found provider authority："+ providerAuthority);
            }
        } catch (Exception e) {
            LogUtil.e("WA_INTERFACE_4.3.0", "SdkAdId", "read SdkAdId exception! authority："+ providerAuthority + " ，error："+ e);
        }
        // Reached when this app has no matching provider, or when any step above throws.
        return false;
    }

}
