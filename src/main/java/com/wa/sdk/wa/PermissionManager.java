/*
 * A singleton that runs runtime permission requests for one permission at a time and routes the
 * outcome to a WAPermissionCallback. A request maps the permission to a fixed request code, stores
 * the callback under that code and starts the system prompt; already granted permissions are
 * answered immediately. The hosting activity must forward its permission results to
 * onRequestPermissionsResult, which takes the callback out of the map. After a denial, the
 * per-permission flag and messages stored by requestPermissionWithMessages decide whether to
 * answer false at once, show a rationale dialog that asks again, or show a dialog that leads to
 * the app settings screen.
 */
package com.wa.sdk.wa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class PermissionManager {

    private static PermissionManager instance;

    /**
     * Keyed by request code, and the code depends only on the permission type. A second request
     * for the same permission before the result arrives replaces the first callback, and every
     * unlisted permission shares code 105.
     */
    private final Map<Integer, WAPermissionCallback> callbacks = new HashMap<Integer, WAPermissionCallback>();

    /**
     * Along with the two message maps, these entries persist after a result is handled. A later
     * plain requestPermission for the same permission still uses them.
     */
    private final Map<String, Boolean> rationaleFlags = new HashMap<String, Boolean>();

    private final Map<String, String> rationaleMessages = new HashMap<String, String>();

    private final Map<String, String> deniedMessages = new HashMap<String, String>();

    private PermissionManager() {
    }

    /**
     * Removing the callback while reading it means each stored callback is answered at most once;
     * later lookups for the same code get null.
     */
    private WAPermissionCallback removeCallback(int requestCode) {
        synchronized (callbacks) {
            WAPermissionCallback callback = null;
            if (callbacks.containsKey(requestCode)) {
                callback = callbacks.get(requestCode);
                callbacks.remove(requestCode);
            }
            return callback;
        }
    }

    /**
     * Lazily created under the class lock on first use.
     */
    public static PermissionManager getInstance() {
        synchronized (PermissionManager.class) {
            if (null == instance) {
                instance = new PermissionManager();
            }
        }
        return instance;
    }

    /**
     * Returns "" for a permission with no stored message, which onRequestPermissionsResult treats
     * as "show no dialog".
     */
    private String getRationaleMessage(String permission) {
        String message = rationaleMessages.get(permission);
        return StringUtil.isEmpty(message) ? "" : message;
    }

    private void putCallback(int requestCode, WAPermissionCallback callback) {
        synchronized (callbacks) {
            callbacks.put(requestCode, callback);
        }
    }

    /**
     * Opens this app's system details page via a "package:" URI, using the SDK's
     * ApplicationSettings request code for the activity result.
     */
    private void openAppSettings(final Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivityForResult(intent,
                WACallbackManagerImpl.RequestCodeOffset.ApplicationSettings.toRequestCode());
    }

    private void showSettingsDialog(final Activity activity, final int requestCode, String content,
                                    DialogInterface.OnCancelListener cancelListener) {
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        ApplicationInfo info = activity.getApplicationInfo();
        // Falls back to "App" when no ApplicationInfo is available.
        String appName = null == info ? "App" : info.loadLabel(activity.getPackageManager()).toString();
        // A "%s" in the message is replaced with the app name. For example, "%s needs storage"
        // becomes "MyApp needs storage" for an app labelled MyApp.
        if (content.contains("%s")) {
            String template = content;
            content = String.format(template, appName);
        }

        // The positive button answers the callback with onCancel before leaving for settings,
        // because the grant cannot be known until the user returns. Dismissing the dialog goes
        // through cancelListener instead.
        Dialog dialog = new AlertDialog
                .Builder(activity, R.style.BottomFillDialog)
                .setMessage(content)
                .setPositiveButton(R.string.wa_sdk_permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WAPermissionCallback callback = removeCallback(requestCode);
                        if (null != callback) {
                            callback.onCancel();
                        }
                        openAppSettings(activity);
                    }
                })
                .show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelListener);
        // The dialog is shown first so its window exists, then resized to full width and pinned to
        // the bottom of the screen.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Explains why the permission is needed. The return button and a back-press cancel both
     * re-request with the same code, leaving the stored callback in place for the next result. The
     * confirm button gives up and answers false.
     */
    private void showRationaleDialog(final Activity activity, final String permission,
                                     final int requestCode, String content) {
        ApplicationInfo info = activity.getApplicationInfo();
        String appName = null == info ? "App" : info.loadLabel(activity.getPackageManager()).toString();
        if (content.contains("%s")) {
            String template = content;
            content = String.format(template, appName);
        }

        //解释权限的用途, 重新获取授权
        Dialog dialog = new AlertDialog
                .Builder(activity)
                .setMessage(content)
                .setNegativeButton(R.string.wa_sdk_permission_return, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{permission},
                                requestCode);
                    }
                })
                .setPositiveButton(R.string.wa_sdk_permission_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WAPermissionCallback callback = removeCallback(requestCode);
                        if (null != callback) {
                            callback.onRequestPermissionResult(new String[]{permission}, new boolean[]{false});
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{permission},
                                requestCode);
                    }
                })
                .create();
        // Touching outside does not dismiss it, so the user must pick a button or press back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private String getDeniedMessage(String permission) {
        String message = deniedMessages.get(permission);
        return StringUtil.isEmpty(message) ? "" : message;
    }

    /**
     * Request codes are the type number plus 100: GET_ACCOUNTS 101, READ_EXTERNAL_STORAGE 102,
     * WRITE_EXTERNAL_STORAGE 103, READ_PHONE_STATE 104, and any other permission 105.
     */
    private int getRequestCode(String permission) {
        PermissionType permissionType = PermissionType.PermissionDefault;
        if (Manifest.permission.GET_ACCOUNTS.equals(permission)) {
            permissionType = PermissionType.PermissionGetAccounts;
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            permissionType = PermissionType.PermissionReadPhoneState;
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            permissionType = PermissionType.PermissionWriteExternalStorage;
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            permissionType = PermissionType.PermissionReadExternalStorage;
        }

        return permissionType.getRequestCode();
    }

    /**
     * A permission never passed to requestPermissionWithMessages has no flag, so a denial is
     * reported directly without dialogs.
     */
    private boolean isRationaleRequired(String permission) {
        if (rationaleFlags.containsKey(permission)) {
            return rationaleFlags.get(permission);
        } else {
            return false;
        }
    }

    public void requestPermission(Activity activity, String permission, WAPermissionCallback callback) {
        // A permission that is already held is answered with true at once; no callback is stored
        // and no prompt appears.
        if (hasPermission(activity, permission)) {
            if (null != callback) {
                callback.onRequestPermissionResult(new String[]{permission}, new boolean[]{true});
            }
            return;
        }

        int requestCode = getRequestCode(permission);
        putCallback(requestCode, callback);

        //调起授权询问框
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                requestCode);
    }

    /**
     * 请求授权
     *
     * @param permission      授权项
     * @param needRational    授权被拒绝后是否需要解释提示
     * @param rationaleString 提示重新授权弹窗内容
     * @param deniedString    拒绝/引导是否授权弹窗内容
     * @param callback        回调
     */
    public void requestPermissionWithMessages(Activity activity, String permission, boolean needRational,
                                              String rationaleString, String deniedString, WAPermissionCallback callback) {
        if (hasPermission(activity, permission)) {
            if (null != callback) {
                callback.onRequestPermissionResult(new String[]{permission}, new boolean[]{true});
            }
            return;
        }

        // Flags and messages are recorded before prompting so the denial handling can find them
        // when the result arrives.
        rationaleFlags.put(permission, needRational);
        rationaleMessages.put(permission, StringUtil.isEmpty(rationaleString) ? "" : rationaleString);
        deniedMessages.put(permission, StringUtil.isEmpty(deniedString) ? "" : deniedString);

        int requestCode = getRequestCode(permission);
        putCallback(requestCode, callback);

        //调起授权询问框
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                requestCode);
    }

    /**
     * 当授权结果到来之时, 该方法需被回调
     *
     * @param requestCode  请求码
     * @param permissions  授权列表
     * @param grantResults 授权结果
     * @return true 已处理
     */
    public boolean onRequestPermissionsResult(Activity activity, int requestCode,
                                              String[] permissions, int[] grantResults) {
        // An empty or null result, such as an interrupted request, returns false and leaves the
        // callback stored.
        if (null != permissions && permissions.length > 0 && null != grantResults && grantResults.length > 0) {
            // Only single-permission requests are handled; any other shape cancels the callback
            // and reports the result as not handled.
            if (permissions.length != 1 || grantResults.length != 1) {
                //回调
                WAPermissionCallback callback = removeCallback(requestCode);
                if (null != callback) {
                    callback.onCancel();
                }
                return false;
            } else if (-1 != grantResults[0]) { //如果授权成功, 回调
                //回调
                WAPermissionCallback callback = removeCallback(requestCode);
                if (null != callback) {
                    boolean[] results = new boolean[]{0 == grantResults[0]};
                    callback.onRequestPermissionResult(permissions, results);
                }

                return true;
            }

            String permission = permissions[0];
            //授权失败
            if (!isRationaleRequired(permission)) {
                //回调
                WAPermissionCallback callback = removeCallback(requestCode);
                if (null != callback) {
                    callback.onRequestPermissionResult(permissions, new boolean[]{false});
                }
                return true;
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) { //用户已阻止再次询问
                String deniedMessage = getDeniedMessage(permission);
                //禁用表示将不进行弹窗
                if (StringUtil.isEmpty(deniedMessage)) {
                    //回调
                    WAPermissionCallback callback = removeCallback(requestCode);
                    if (null != callback) {
                        callback.onRequestPermissionResult(permissions, new boolean[]{false});
                    }
                    return true;
                } else {
                    //拒绝/引导是否授权弹窗
                    showSettingsDialog(activity, requestCode, deniedMessage,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    WAPermissionCallback callback = removeCallback(requestCode);
                                    if (null != callback) {
                                        // This branch runs only after a denial, so grantResults[0]
                                        // is -1 and the result passed here is false.
                                        boolean results[] = new boolean[]{0 == grantResults[0]};
                                        callback.onRequestPermissionResult(permissions, results);
                                    }
                                }
                            });
                    return true;
                }
            } else { //用户未阻止, 仅拒绝
                // The user denied without blocking further prompts, so a rationale message can
                // lead to a fresh request.
                String rationaleMessage = getRationaleMessage(permission);
                //禁用表示将不进行弹窗
                if (StringUtil.isEmpty(rationaleMessage)) {
                    //回调
                    WAPermissionCallback callback = removeCallback(requestCode);
                    if (null != callback) {
                        callback.onRequestPermissionResult(permissions, new boolean[]{false});
                    }
                    return true;
                } else {
                    //解释用途再次请求授权弹窗
                    showRationaleDialog(activity, permissions[0], requestCode, rationaleMessage);
                }
            }
        }

        return false;
    }

    public boolean hasPermission(Activity activity, String permission) {
        // Compares against PERMISSION_GRANTED, so any other state counts as not held.
        return PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(activity, permission);
    }

    /**
     * Each constant's number is offset by 100 in the constructor, for example
     * PermissionReadPhoneState(4) gives request code 104. getRequestCode never selects
     * PermissionMultiple.
     */
    enum PermissionType {

        PermissionMultiple(0),
        PermissionGetAccounts(1),
        PermissionReadExternalStorage(2),
        PermissionWriteExternalStorage(3),
        PermissionReadPhoneState(4),
        PermissionDefault(5);

        private final int code;

        private PermissionType(int code) {
            this.code = code + 100;
        }

        public int getRequestCode() {
            return code;
        }
    }
}
