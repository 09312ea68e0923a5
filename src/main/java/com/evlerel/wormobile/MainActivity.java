/*
 * Hosts the game's HTML5 runtime in a full-screen activity and bridges it to the SDK proxies for
 * login, payment, analytics, account management, and to Play in-app updates. onCreate configures
 * and starts NativeAndroid, registers the script-facing interfaces, then initializes the SDK core
 * and payment. Script messages arrive on the "pfCmd" interface, are parsed on the UI thread and
 * dispatched by pfCommand, and replies go back through sendToJs as {"cmd", "data"} text on
 * "callJS". Shared fields tie calls together: payData links onPay to the purchase callback,
 * isFirstReport gates one-time identity setup in onReport, and checkUpdate must run before a
 * "checkVersion" command because it fills appUpdateManager and appUpdateInfo.
 */
package com.evlerel.wormobile;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;

import java.io.File;
import java.util.Locale;

import nativeandroid.NativeAndroid;

import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {

    private final String TAG = "MainActivity";
    private NativeAndroid nativeAndroid;
    private LoadingDialog2 loadingView;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means the first
     * press always shows it.
     */
    private long exitTime = 0;
    /**
     * Set by each pay command and read by onPayRet on success, so a newer pay replaces the data
     * the earlier purchase will report.
     */
    private JsonObject payData;
    /**
     * True until the first report after a login; onReport then sends identity once, and logout,
     * account deletion or an account change set it back to true.
     */
    private boolean isFirstReport = true;
    private AppUpdateManager appUpdateManager;
    /**
     * Latest result of getAppUpdateInfo, which checkVersion passes to startUpdateFlowForResult.
     */
    private AppUpdateInfo appUpdateInfo;
    /**
     * Request code for the update flow; its result comes back through onActivityResult, where the
     * SDK sees it first.
     */
    private int MY_REQUEST_CODE = 1001;


    /**
     * Queries Play asynchronously and reports only when an update is available and immediate
     * updates are allowed, sending both versions so script can decide and answer with
     * "checkVersion"; for example, store 12 and installed 10 sends {"cv":10,"sv":12}.
     */
    private void checkUpdate(){
        Log.d("checkupdate", "start ck");
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo2->{
            // Stored even when no update is offered, so a later checkVersion always uses the
            // latest query result.
            appUpdateInfo = appUpdateInfo2;
            if(appUpdateInfo2.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo2.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
               int sv = appUpdateInfo2.availableVersionCode();
               long cv = getVersionCode();
               Log.d("checkupdate", "sv:"+sv+" cv:"+cv);
               JsonObject obj = new JsonObject();
               obj.addProperty("cv",cv);
               obj.addProperty("sv",sv);
               sendToJs("checkVersion", obj);
            }
        });
    }


    private void checkVersion(JsonObject data){
        int force = data.get("force").getAsInt();
        Log.d("checkupdate", "force:"+force);
        // A force of 0 means no update flow. A force of 2 starts an immediate update, and any
        // other non-zero value starts a flexible one.
        if(force == 0) return;
        // For example, force 2 gives IMMEDIATE and force 1 gives FLEXIBLE.
        boolean updateType = force == 2? true:false;
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE, this, MY_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            // A failed flow start is only printed; script gets no reply.
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field makes a second call a no-op; script triggers this with "onInited".
     */
    private void closeLoading() {
        if (loadingView != null) {
            loadingView.dismiss();
            loadingView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 2000 ms exit: presses at 0 and 1500 ms exit, while presses at 0
            // and 2500 ms show the toast again and restart the window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "Press again to exit the game", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // Ends the whole process after finish, not just this activity.
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The runtime is paused and resumed with the activity so the game does not run in the
        // background.
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK gets the first chance at each result; when it consumes one, the superclass is
        // not called.
        if(WACommonProxy.onActivityResult(requestCode, resultCode, data)) return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Same rule as activity results: a permission result the SDK handles is not passed on.
        if (WACommonProxy.onRequestPermissionsResult(this, requestCode, permissions, grantResults)) return;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        String libPath = this.getFilesDir().getAbsolutePath();
        String path = libPath + "/runtime-dex.jar";
        File classPath = new File(path);
        // The runtime jar in the internal files directory is marked read-only before the runtime
        // is created.
        classPath.setReadOnly();


        nativeAndroid = new NativeAndroid(this);

        // Without the required GL support the method returns after the toast, leaving no content
        // view and no SDK setup.
        if(!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        NativeAndroid.Config config = nativeAndroid.config;
        // Settings are applied before initialize: no FPS overlay, native rendering on, cache kept,
        // immersive and cutout layout used.
        config.showFps             = false;
        config.fpsLogTime          = 30;
        config.disableNativeRender = false;
        config.clearCache          = false;
        config.loadingTimeout      = 0L;
        config.immersiveMode  = true;
        config.useCutout      = true;
        String DATA_PATH = getFilesDir().getPath() + File.separator;
        // Preload path is the files directory with a trailing separator, so appended file names
        // land inside it.
        nativeAndroid.config.preloadPath = DATA_PATH;

        // Interfaces are registered before initialize loads the game page.
        setExternalInterfaces();

        // On failure the jar is marked read-only again and initialization is tried once more; a
        // second failure returns with no view and no SDK setup.
        if (!nativeAndroid.initialize("http://localhost/game/index.html")) {
            Log.d("init", "Initialize native failed.");
            String _libPath = this.getFilesDir().getAbsolutePath();
            String _path = _libPath + "/runtime-dex.jar";
            File _classPath = new File(_path);
            _classPath.setReadOnly();
            if (!nativeAndroid.initialize("http://localhost/game/index.html"))
                return;
        }

        setContentView(nativeAndroid.getRootView());

        // The dialog stays up until script sends "onInited".
        showLoading();
        // Core initialization results are ignored in every case.
        WACoreProxy.initialize(this, new WACallback<Void>() {
            @Override
            public void onSuccess(int i, String message, Void data) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int i, String errorMsg, Void extra, Throwable throwable) {

            }
        });
        // Payment init chains into an inventory query on success.
        WAPayProxy.initialize(this, onPayCallback);
    }

    private void showLoading() {
        loadingView = new LoadingDialog2(this, 2131821837);
        // Cancelable, so the user can dismiss it with back before script reports it is ready.
        loadingView.setCancelable(true);
        loadingView.show();
    }



    /**
     * Success queries the inventory; failures are only logged.
     */
    private WACallback<WAResult> onPayCallback = new WACallback<WAResult>() {
        @Override
        public void onSuccess(int code, String message, WAResult extra) {
            Log.d("pay init", "onSuccess");
            WAPayProxy.queryInventory(onPayQueryCallback);
        }

        @Override
        public void onError(int i, String errorMsg, WAResult extra, Throwable throwable) {
            Log.d("pay init", "onPayInitError " + errorMsg);
        }

        @Override
        public void onCancel() {

        }
    };


    /**
     * Inventory results are only logged and not passed to script.
     */
    private WACallback<WASkuResult> onPayQueryCallback = new WACallback<WASkuResult>() {
        @Override
        public void onSuccess(int i, String s, WASkuResult wa_sku_result) {
            Log.d("pay Query", "onSuccess");
        }

        @Override
        public void onError(int i, String errorMsg, WASkuResult wa_sku_result, Throwable throwable) {
            Log.d("pay Query", "onPayQueryError " + errorMsg);
        }

        @Override
        public void onCancel() {

        }
    };
    /**
     * Only success does anything beyond logging: it tracks a purchase event built from the stored
     * payData; errors and cancels send nothing to script.
     */
    private WACallback<WAPurchaseResult> onPayRet = new WACallback<WAPurchaseResult>() {
        @Override
        public void onSuccess(int code, String message, WAPurchaseResult wa_purchase_result) {
            WAEvent mAFEvent = new WAEvent.Builder().setDefaultEventName("ghw_purchase")
                    .addDefaultEventValue("itemName", payData.get("itemId").getAsString())
                    .addDefaultEventValue("itemAmount", payData.get("num").getAsInt())
                    .addDefaultEventValue("price", payData.get("price").getAsDouble())
                    .build();
            mAFEvent.track(MainActivity.this);
        }

        @Override
        public void onError(int code, String message, WAPurchaseResult wa_purchase_result, Throwable throwable) {
            Log.d("payRet", message);
        }

        @Override
        public void onCancel() {
            Log.d("payRet", "pay onCancel");
        }
    };


    /**
     * Tracks the initiated-purchase event, stores data for onPayRet, then builds the product id
     * from item and price; for example itemId 101 and price 4.99 give "product_101_4.99".
     */
    private void onPay(JsonObject data) {
        WAEvent mAFEvent = new WAEvent.Builder().setDefaultEventName("ghw_initiated_purchase").build();
        mAFEvent.track(this);

        payData = data;
        String sid = "product_" + data.get("itemId").getAsString() + "_" + data.get("price").getAsString();
        Log.d("onPay ", sid);
        // "ext" goes to the SDK as its JSON text, so a string value keeps its quotes.
        WAPayProxy.payUI(this, sid, data.get("ext").toString(), onPayRet);
    }

    /**
     * Dispatches on exact command names and runs on the UI thread via the "pfCmd" interface; names
     * not listed are ignored.
     */
    private void pfCommand(String str, JsonObject data) {

        if (str.equals("gameLogin")) {
            pfLogin();
        } else if (str.equals("initSdk")) {

            // The reply goes out before the permission prompt and the update check start.
            sendToJs("sdkinited", null);

            // On API 33 and later, notification permission is requested through the SDK with its
            // own denial texts; the outcome is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                WACommonProxy.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS, false, "通知权限被拒，为了您方便接收礼包推送消息，请开启通知权限", "权限申请:POST_NOTIFICATIONS，已经被拒绝，请到设置中开启该权限。", new WAPermissionCallback() {
                    @Override
                    public void onRequestPermissionResult(String[] strings, boolean[] booleans) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            checkUpdate();
        } else if (str.equals("onInited")) {

            closeLoading();

        }else if (str.equals("pay")) {
            onPay(data);
        } else if (str.equals("report")) {
            onReport(data);
        }else if (str.equals("gameLogout")) {
            // Opens the account manager instead of logging out; script is told "loginout" only
            // when the login account actually changes.
            onSwitchAccount();
        } else if (str.equals("showhelp")) {
            showAIHelp();
        } else if(str.equals("rename")){
            Log.d("pfCommand", "rename:"+data.get("name").getAsString());
            // Only the SDK nickname changes; onReport's first-report state is left as is.
            WACoreProxy.setNickname(data.get("name").getAsString());
        } else if (str.equals("checkVersion")) {
            checkVersion(data);
        } else if (str.equals("delAccount")) {
        //删除用户
            WACallback<WAResult> callback = new WACallback<WAResult>() {
                @Override
                public void onSuccess(int i, String s, WAResult wa_result) {
                    Log.d("","申请账号删除成功!\n" + "CP需要退出sdk，然后再退出游戏到登录页");
                    WAUserProxy.logout();
                    isFirstReport = true;
                    sendToJs("loginout", null);
                }

                @Override
                public void onError(int i, String s, WAResult wa_result, Throwable throwable) {
                    Toast.makeText(MainActivity.this,"error："+i + " , " + s, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {

                }
            };
            WAUserProxy.requestDeleteAccountUI(this, callback);
        } else if (str.equals("getCID")){
            // Replies with the character id from the user-center result as {"cid": ...}; errors
            // are only logged.
            WAUserProxy.getUserCenterNotice(this, new WACallback<WAShortUrlResult>() {
                @Override
                public void onSuccess(int i, String s, WAShortUrlResult waShortUrlResult) {
                    JsonObject parms = new JsonObject();
                    parms.addProperty("cid", waShortUrlResult.getCharacterId());
                    sendToJs("getCID", parms);
                }

                @Override
                public void onError(int i, String s, WAShortUrlResult waShortUrlResult, Throwable throwable) {
                    Log.d("getCID", "onError: " + s);
                }

                @Override
                public void onCancel() {

                }
            });
        } else if(str.equals("copy")){
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", data.get("str").getAsString());
            // Copies the "str" value as plain text, replacing the current clipboard content.
            clipboard.setPrimaryClip(clip);
        } else if(str.equals("showReview")){
            Log.d("showReview", "showReview");
            // Only review completion is reported to script as "showReviewRet"; help, error and
            // reject are logged.
            WAUserProxy.openGameReview(this, new WAGameReviewCallback() {
                @Override
                public void onOpenAiHelp() {
                    Log.d("WA_INTERFACE_4.3.0", "open ai help");
                }

                @Override
                public void onReviewComplete() {
                    Log.d("WA_INTERFACE_4.3.0", "ReviewComplete");
                    sendToJs("showReviewRet", null);
                }

                @Override
                public void onError(int i, String s) {
                    Log.d("WA_INTERFACE_4.3.0", "open fail: " + i + " " + s);
                }

                @Override
                public void onReject() {
                    Log.d("WA_INTERFACE_4.3.0", "no thanks");
                }
            });
        } else if(str.equals("getVersion")){
            // Replies with the installed version code, which is 0 when the lookup fails.
            final long code = getVersionCode();//这里是获取versionCode 
            Log.d("getVersion", "vcode:" + code);
            JsonObject obj = new JsonObject();
                obj.addProperty("code",code);
                sendToJs("getVersion", obj);
        } else if(str.equals("appupdate")){//打开应用商店页面下载
            // Tries the store app through its market scheme first; if no activity can handle it,
            // the store web page opens in a browser.
            Intent web_intent = new Intent("android.intent.action.VIEW");
            web_intent.setData(Uri.parse("market://details?id=com.evlerel.wormobile"));
            try {
                //尝试用google play 打开app商店
                startActivity(web_intent);
            }catch (ActivityNotFoundException e){
                //google play 没有安装失败-跳转网页
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.evlerel.wormobile");
                Intent browserIntent = new Intent( Intent.ACTION_VIEW ,uri);
                startActivity(browserIntent);
            }
        }
    }

    /**
     * Reads the installed package's long version code and returns 0 when the lookup throws.
     */
    private long getVersionCode(){
        PackageManager manager = getPackageManager();
        long code = 0;
        try {
            //这里是获取versionCode，在AndroidManifest.xml中
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            code = info.getLongVersionCode();

        } catch (PackageManager.NameNotFoundException e) {
        }
        return code;
    }

    /**
     * The first report after login is always taken by the identity branch whatever its type, so a
     * first report of type 4 or 5 produces no level or tutorial event.
     */
    private void onReport(JsonObject data) {
        int type = (int) data.get("type").getAsInt();
        if (isFirstReport) {
            isFirstReport = false;
            WACoreProxy.setServerId(data.get("serverId").getAsString());
            Log.d("pfCmd", "setServerId:"+data.get("serverId").getAsString());
            WACoreProxy.setGameUserId(data.get("roleId").getAsString());
            WACoreProxy.setNickname(data.get("name").getAsString());
            // isFirstEnter is 1 only when this first report is type 2, character creation.
            WAEvent mAFEvent = new WAEvent.Builder().setDefaultEventName("ghw_user_import").addDefaultEventValue("isFirstEnter", type == 2 ? 1 : 0).build();
            mAFEvent.track(this);

            WACoreProxy.setLevel((int) data.get("level").getAsInt());

            if (type == 2) {//创角
                // Creation also tracks the name and "ctime" as registration time.
                WAEvent mAFEvent2 = new WAEvent.Builder().setDefaultEventName("ghw_user_create").addDefaultEventValue("nickname", data.get("name").getAsString()).addDefaultEventValue("registerTime", data.get("ctime").getAsLong()).build();
                mAFEvent2.track(this);
            }
        } else if (type == 4) { //升级
            int lvl = (int) data.get("level").getAsInt();
            WACoreProxy.setLevel(lvl);

            // The level event carries the "zhanli" value as fighting.
            WAEvent mEvent4 = new WAEvent.Builder().setDefaultEventName("ghw_level_achieved").addDefaultEventValue("fighting", data.get("zhanli").getAsInt()).build();
            mEvent4.track(this);

            // Only these milestone levels get an extra event named after the level; for example,
            // level 30 tracks "lv_30" and level 31 tracks none.
            if(lvl == 5 || lvl == 10 || lvl == 30 || lvl == 52 || lvl == 80){
                WAEvent mEvent3 = new WAEvent.Builder().setDefaultEventName("lv_" + data.get("level").getAsString()).build();
                mEvent3.track(this);
            }
        }else if(type == 5) {
            // Type 5 tracks tutorial completion; other types after the first report do nothing.
            WAEvent mEvent = new WAEvent.Builder().setDefaultEventName("ghw_self_tutorial_completed").build();
            mEvent.track(this);
        }
    }

    /**
     * Only a login account change is acted on; bind and real-name changes are ignored.
     */
    private void onSwitchAccount() {
        WAUserProxy.openAccountManager(this, new WAAccountCallback() {
            @Override
            public void onBoundAccountChanged(boolean b, WABindResult wa_bind_result) {

            }

            @Override
            public void onLoginAccountChanged(WALoginResult wa_login_result) {
                // Reset so the next report sends server, role and nickname for the new account.
                isFirstReport = true;
                sendToJs("loginout", null);
            }

            @Override
            public void onRealNameAuthChanged(WAResult<WACertificationInfo> wa_result) {

            }
        });
    }


    /**
     * Wraps the command and optional payload into one object; with null data the key is omitted,
     * so sendToJs("sdkinited", null) sends {"cmd":"sdkinited"}.
     */
    private void sendToJs(final String cmd, JsonObject data) {
        final JsonObject obj = new JsonObject();
        obj.addProperty("cmd", cmd);
        if (data != null) {
            obj.add("data", data);
        }
        // only the command is logged, the payload may carry a login token
        Log.d("sendToJs : ", cmd);
        // Script receives the text through its "callJS" interface.
        nativeAndroid.callExternalInterface("callJS", obj.toString());
    }

    private void pfLogin() {
        WAUserProxy.loginUI(this, true, mLoginCallback);
    }

    /**
     * Script always gets a "gameLogin" reply: success sends retcode "0" with app id, user id,
     * token and language code, while error and cancel show a toast and send retcode "-1".
     */
    private WACallback<WALoginResult> mLoginCallback = new WACallback<WALoginResult>() {
        @Override
        public void onSuccess(int code, String msg, WALoginResult result) {
            JsonObject data = new JsonObject();
            data.addProperty("retcode", "0");
            data.addProperty("appid", "YOUR_APP_ID");
            data.addProperty("userid", result.getUserId());
            data.addProperty("token", result.getToken());
            data.addProperty("lg", Locale.getDefault().getLanguage());

            Log.d("WALoginResult", "onSuccess");
            sendToJs("gameLogin", data);
        }
        
        @Override
        public void onError(int errCode, String errMsg, WALoginResult data, Throwable throwable) {
            String msg = "Login failed-> code:" + errCode
                    +"\n"
                    +"message:"+errMsg;
            Toast.makeText(MainActivity.this, "Login failed-> code:" + errCode, Toast.LENGTH_SHORT).show();

           JsonObject obj = new JsonObject();
           obj.addProperty("retcode", "-1");
           Log.d("WALoginResult", msg);
           sendToJs("gameLogin", obj);
        }
        
        @Override
        public void onCancel() {
            Toast.makeText(MainActivity.this, "Login canceled", Toast.LENGTH_SHORT).show();

           JsonObject obj = new JsonObject();
           obj.addProperty("retcode", "-1");
           Log.d("WALoginResult", "onCancel");
           sendToJs("gameLogin", obj);
        }
    };

    /**
     * "sendToNative" echoes messages back, the "@" interfaces only log runtime state and errors,
     * and "pfCmd" carries all platform commands.
     */
    private void setExternalInterfaces() {

        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String result) {
                Log.d(TAG, "Get message: " + result);
                // Echoes the received text back to script on "sendToJS" with a prefix.
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + result);
            }
        });

        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String result) {
                Log.e(TAG, "Get @onState: " + result);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String result) {
                Log.e(TAG, "Get @onError: " + result);
            }
        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(final String result) {
                Log.e(TAG, "Get @onJSError: " + result);
            }
        });

        nativeAndroid.setExternalInterface("pfCmd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String string) {
                Log.d("js to java : ", string);
                // Work is moved to the UI thread, so SDK screens, toasts and pfCommand's state
                // changes all happen there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Expects an object with string "cmd" and object "data", for example
                        // {"cmd":"pay","data":{...}}.
                        JsonObject json = (JsonObject)JsonParser.parseString(string);
                        String cmd = json.get("cmd").getAsString();
                        JsonObject data = json.get("data").getAsJsonObject();
                        pfCommand(cmd, data);
                    }
                });
            }
        });
    }


    private void showAIHelp(){
        // Help opens only when the SDK reports it is enabled; otherwise the command does nothing.
        if(WACscProxy.isOpenAiHelp()){
            WACscProxy.openAiHelpV2();
        }
    }

}
