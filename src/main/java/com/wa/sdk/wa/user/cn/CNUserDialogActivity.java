/*
 * Runs the SDK's account dialog as a compact window: full width in portrait, 60% of the screen
 * width in landscape. onCreate reads EXTRA_DIALOG_TYPE and either opens the real-name screen or
 * starts the login flow. The login flow first tries a silent re-login from the cached session
 * (WINGA, GUEST, QQ or WECHAT); otherwise it shows the login-way screen or logs in as guest. Each
 * login callback sets the activity result first, then pushes a follow-up fragment (real-name,
 * bind-mobile or login-way) or calls exit. The WINGA sign-in task is kept in loginTask so
 * onDestroy can pass it to cancelTask.
 */
package com.wa.sdk.wa.user.cn;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.BaseFragment;
import com.wa.sdk.wa.BindMobileTipsFragment;
import com.wa.sdk.wa.BoundAccountCacheManager;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.LoginWayFragment;
import com.wa.sdk.wa.RealNameAuthFragment;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WAUserService;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WALoginSession;

public class CNUserDialogActivity extends BaseActivity {
    // 弹窗类型，int
    public static final String EXTRA_DIALOG_TYPE = "extra_dialog_type";
    /**
     * Read only in the login branch of onCreate; when false, a cached token never triggers a
     * silent re-login and the user goes to the login-way screen or to guest login.
     */
    public static final String EXTRA_ENABLE_CACHE = "extra_enable_cache";
    /**
     * The real-name branch of onCreate needs both type keys present. The login paths fill TYPE_1
     * with DIALOG_TYPE_LOGIN (1) and TYPE_2 with the online parameter getLoginRna().
     */
    public static final String EXTRA_REAL_NAME_TYPE_1 = "extra_real_name_type_1";
    public static final String EXTRA_REAL_NAME_TYPE_2 = "extra_real_name_type_2";
    // 登录时传入的扩展信息，String
    public static final String EXTRA_EXT_INFO = "extra_ext_info";
    // 登录结果
    public static final String EXTRA_LOGIN_RESULT_DATA = "extra_login_result_data";
    // 实名认证错误类型
    public static final String EXTRA_REAL_NAME_ERROR_TYPE = "extra_real_name_error_type";
    // 实名认证错误码
    public static final String EXTRA_REAL_NAME_ERROR_CODE = "extra_real_name_error_code";
    // 实名认证错误提示
    public static final String EXTRA_REAL_NAME_ERROR_MESSAGE = "extra_real_name_error_mesage";

    public static final String EXTRA_VERIFICATION_CODE = "extra_verification_code";
    public static final String EXTRA_GHW_TOKEN = "extra_ghw_token";
    public static final String EXTRA_MOBILE = "extra_mobile";
    public static final String EXTRA_VERIFICATION_CODE_TYPE = "extra_verification_type";
    public static final String EXTRA_LOGIN_PLATFORM = "extra_login_platform";

    /**
     * Read from EXTRA_DIALOG_TYPE with a default of 0, which matches neither type, so a launch
     * without the extra ends at once with RESULT_CANCELED.
     */
    public static final int DIALOG_TYPE_LOGIN = 1;
    public static final int DIALOG_TYPE_REAL_NAME = 2;

    public static final int RESULT_ERROR = 1;
    // 下次继续
    public static final int RESULT_NEXT_TIME = 2;

    public static final int REAL_NAME_ERROR_TYPE_DEFAULT = 0;
    public static final int REAL_NAME_ERROR_TYPE_DEFAULT_FAILURE_TIMES = 1;
    // 冻结用户
    public static final int REAL_NAME_ERROR_TYPE_FREEZE_AUTH = 2;
    // 防沉迷
    public static final int REAL_NAME_ERROR_TYPE_ADDICTION_CONTROL = 3;
    /**
     * Assigned only by the WINGA fast sign-in path; on the guest, QQ and WeChat paths it stays
     * null when onDestroy hands it to cancelTask.
     */
    private AsyncTask loginTask;

    @Override
    public void exit() {
        // Every way out of the activity ends here, so callers set the result before calling exit.
        // Both transition slots use wa_sdk_anim_none.
        overridePendingTransition(R.anim.wa_sdk_anim_none, R.anim.wa_sdk_anim_none);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, whatever its requestCode, to WACommonProxy after the default
        // handling.
        WACommonProxy.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the fragment on top of the stack instead of finishing the activity
        // directly.
        handleBackPressedByTopFragment();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Same sizing rule as onCreate, reapplied on rotation. Example: a landscape screen 1920 px
        // wide gives (int)(1920 * 0.6f) = 1152 px, while portrait uses MATCH_PARENT.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_cn_user_dialog);
        // containerId must be set before any addFragmentToStack call below, because those calls
        // place fragments in this container.
        containerId = R.id.wa_sdk_fl_cn_user_dialog_container;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        // WAUserService must be initialized before getLoginSession() is read a few lines down for
        // the cached platform and token.
        WAUserService.getInstance().initialize(this);
        Intent intent = getIntent();
        int dialogType = intent.getIntExtra(EXTRA_DIALOG_TYPE, 0);
        BaseFragment baseFragment;
        switch (dialogType) {
            case DIALOG_TYPE_LOGIN:
                boolean enableCache = intent.getBooleanExtra(EXTRA_ENABLE_CACHE, false);
                // A null or unknown cached platform fails every equals check below, so it falls
                // through to the login-way or guest decision.
                final String cacheLoginPlatform = WAUserService.getInstance().getLoginSession().getLoginPlatform();
                final String cacheToken = WAUserService.getInstance().getLoginSession().getToken();
                WALoginSession session = WAUserService.getInstance().getLoginSession();
                // A silent re-login needs all three: a matching platform, EXTRA_ENABLE_CACHE true,
                // and a non-empty token. The platform checks are exclusive, so at most one login
                // starts.
                if ("WINGA".equals(cacheLoginPlatform) && enableCache && !StringUtil.isEmpty(cacheToken)) {
                    loginWinga(cacheToken);
                } else if ("GUEST".equals(cacheLoginPlatform) && enableCache && !StringUtil.isEmpty(cacheToken)) {
                    loginGuest();
                } else if ("QQ".equals(cacheLoginPlatform) && enableCache && !StringUtil.isEmpty(cacheToken)) {
                    loginQq();
                } else if ("WECHAT".equals(cacheLoginPlatform) && enableCache && !StringUtil.isEmpty(cacheToken)) {
                    loginWechat();
                } else if (!StringUtil.isEmpty(cacheToken)
                        || !StringUtil.isEmpty(session.getLastLoginPlatform())
                        || WASdkOnlineParameter.getInstance().getClientParameter().getAutoGuestLogin() != 0) {
                    baseFragment = LoginWayFragment.newInstance(getIntent().getExtras());
                    addFragmentToStack(baseFragment);
                } else {
                    // Reached only with no cached token, no last login platform and
                    // getAutoGuestLogin() equal to 0; for example, a first launch with that
                    // parameter at 0 goes straight to guest login.
                    loginGuest();
                }
                // The login branch adds its own fragments or starts a login, so it returns instead
                // of falling through to the shared addFragmentToStack, where baseFragment would be
                // unassigned.
                return;
            case DIALOG_TYPE_REAL_NAME:
                Bundle extras = intent.getExtras();
                // Both real-name type keys must be present. If the bundle is missing or lacks
                // either key, the activity is cancelled instead of opening RealNameAuthFragment
                // with incomplete data.
                if (extras != null && extras.containsKey(EXTRA_REAL_NAME_TYPE_1) && extras.containsKey(EXTRA_REAL_NAME_TYPE_2)) {
                    baseFragment = RealNameAuthFragment.newInstance(extras);
                } else {
                    LogUtil.e(LogTags.TAG, "CNUserDialogActivity--Real name error: unknown real name type");
                    setResult(RESULT_CANCELED);
                    exit();
                    return;
                }
                break;
            default:
                setResult(RESULT_CANCELED);
                exit();
                return;
        }
        addFragmentToStack(baseFragment);
    }

    private void loginGuest() {
        // Unlike the other three login paths, guest login uses the showLoadingDialog overload that
        // takes no cancel listener.
        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);
        final Bundle extras = getIntent().getExtras();
        // ext stays "" when the launch intent has no extras, so loginWA always receives a non-null
        // string.
        String ext = "";
        if (extras != null) {
            ext = extras.getString(EXTRA_EXT_INFO, "");
        }
        // Guest login goes through loginWA with the platform "GUEST", empty strings for the two
        // middle arguments, and the caller's ext info as the last argument.
        WAUserService.getInstance().loginWA("GUEST", "", "", new WACallback() {
            @Override
            public void onCancel() {
                // A cancelled guest login closes the whole dialog as RESULT_CANCELED; it does not
                // fall back to the login-way screen.
                dismissLoadingDialog();
                showMessage(R.string.wa_sdk_login_cancel);
                setResult(RESULT_CANCELED);
                exit();
            }

            @Override
            public void onSuccess(int code, String message, Object data) {
                // The callback data is cast to WALoginResult, so loginWA is expected to deliver
                // that type on success and on error.
                handleSuccess(code, message, (WALoginResult) data);
            }

            @Override
            public void onError(int code, String message, Object data, Throwable error) {
                handleError(code, message, (WALoginResult) data, error);
            }

            public void handleSuccess(int code, String message, WALoginResult data) {
                dismissLoadingDialog();
                WAUserService.getInstance().getLoginSession().resetWAUserName();
                Intent intent = new Intent();
                // The result intent carries the launch extras plus the login result, so the caller
                // gets back whatever it passed in.
                extras.putParcelable(EXTRA_LOGIN_RESULT_DATA, data);
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
                // 刷新绑定账号的缓存列表
                BoundAccountCacheManager cacheManager = new BoundAccountCacheManager();
                cacheManager.refreshBoundAccounts();

                // getGuestLoginBindAlert() picks the branch: 0 goes straight to the real-name
                // check, any other value first requires a bound mobile number.
                WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
                if (parameterResult.getGuestLoginBindAlert() == 0) {
                    // 手机号绑定弹框，0-取消，1-开启
                    int type2 = parameterResult.getLoginRna();
                    // Shows the real-name screen only when CNProtectChecker says that the login
                    // setting type2 and the user's real-name status need it; otherwise the dialog
                    // closes with the RESULT_OK already set.
                    if (CNProtectChecker.isShowRealNameLogin(type2, data.getUserRealNameStatus())) {
                        // 实名认证弹窗
                        extras.putInt(EXTRA_REAL_NAME_TYPE_2, type2);
                        extras.putInt(EXTRA_REAL_NAME_TYPE_1, DIALOG_TYPE_LOGIN);
                        BaseFragment baseFragment = RealNameAuthFragment.newInstance(extras);
                        addFragmentToStack(baseFragment);
                    } else {
                        exit();
                    }
                } else {
                    // 需要手机号验证，未绑定手机号则弹出手机号绑定弹框
                    if (!data.isBindMobile()) {
                        // On this branch the real-name check is not done here; the bind-mobile
                        // screen gets the same extras, including the login result.
                        BaseFragment baseFragment = BindMobileTipsFragment.newInstance(extras);
                        addFragmentToStack(baseFragment);
                    } else {
                        // 已绑定，判断实名认证
                        int type2 = parameterResult.getLoginRna();
                        if (CNProtectChecker.isShowRealNameLogin(type2, data.getUserRealNameStatus())) {
                            // 实名认证弹窗
                            extras.putInt(EXTRA_REAL_NAME_TYPE_2, type2);
                            extras.putInt(EXTRA_REAL_NAME_TYPE_1, DIALOG_TYPE_LOGIN);
                            BaseFragment baseFragment = RealNameAuthFragment.newInstance(extras);
                            addFragmentToStack(baseFragment);
                        } else {
                            exit();
                        }
                    }
                }
            }


            public void handleError(int code, String message, WALoginResult data, Throwable error) {
                dismissLoadingDialog();
                // Unlike the WINGA path, a failed guest login clears the saved login session
                // before returning to the login-way screen.
                WAUserService.getInstance().getLoginSession().reset();
                // The login-way screen is pushed before the message is shown, so the user can
                // retry another login method after dismissing it.
                BaseFragment baseFragment = LoginWayFragment.newInstance(getIntent().getExtras());
                addFragmentToStack(baseFragment);
                // Codes 4057 and 4058 show the server message in a dialog, 4068 and 4069 show it
                // as a toast, and -402 shows the network-error string. Every other code except
                // 4036 shows the generic login-failed string.
                switch (code) {
                    case 4036:
                        // 用户名或密码错误
                        showMessage(R.string.wa_sdk_login_username_password_error);
                        break;
                    case 4057:
                    case 4058:
                        showMessage(message);
                        break;

                    case 4068:
                    case 4069:
                        showToast(message);
                        break;
                    case -402:
                        showMessage(R.string.wa_sdk_network_error);
                        break;
                    default:
                        showMessage(R.string.wa_sdk_login_faild);
                        break;
                }
            }

        }, ext);
    }

    private void loginWinga(String token) {
        // Cancelling the loading dialog sets RESULT_CANCELED and shows the login-way screen, but
        // the activity stays open so the user can pick another method.
        showLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 切换到正常登陆流程
                setResult(RESULT_CANCELED);
                BaseFragment baseFragment = LoginWayFragment.newInstance(getIntent().getExtras());
                addFragmentToStack(baseFragment);
            }
        });
        // This is the only place loginTask is assigned; fastSignIn signs in again with the cached
        // WINGA token.
        loginTask = WAUserService.getInstance().fastSignIn(token, new WACallback() {
            @Override
            public void onCancel() {
                // Unlike the third-party cancel paths, a cancelled fast sign-in falls back to the
                // login-way screen instead of closing the dialog.
                dismissLoadingDialog();
                BaseFragment baseFragment = LoginWayFragment.newInstance(getIntent().getExtras());
                addFragmentToStack(baseFragment);
            }

            @Override
            public void onSuccess(int code, String message, Object data) {
                handleSuccess(code, message, (WAResult) data);
            }

            @Override
            public void onError(int code, String message, Object data, Throwable error) {
                handleError(code, message, (WAResult) data, error);
            }

            public void handleSuccess(int code, String message, WAResult data) {
                dismissLoadingDialog();
                // A success callback with null data is treated as a failure: the user sees the
                // login-failed message and goes back to the login-way screen.
                if (data == null) {
                    showMessage(R.string.wa_sdk_login_faild);
                    // 切换到正常登陆流程
                    BaseFragment baseFragment = LoginWayFragment.newInstance(getIntent().getExtras());
                    addFragmentToStack(baseFragment);
                    return;
                }
                // The raw payload is parsed as a WINGA login; a null parse result takes the same
                // fallback as null data.
                WALoginResult loginResult = WAUserService.getInstance().parseLoginResult("WINGA", (String) data.getData());
                if (loginResult == null) {
                    showMessage(R.string.wa_sdk_login_faild);
                    // 切换到正常登陆流程
                    BaseFragment baseFragment = LoginWayFragment.newInstance(getIntent().getExtras());
                    addFragmentToStack(baseFragment);
                    return;
                }

                // Only this path saves the parsed login into the session; the guest, QQ and WeChat
                // paths instead call resetWAUserName on success.
                WAUserService.getInstance().getLoginSession().saveLoginData(loginResult);
                // Reuses the launch intent, or a new one when none exists, as the result intent,
                // adding the login result to its extras.
                Intent intent = getIntent();
                if (intent == null) {
                    intent = new Intent();
                }
                // A fresh bundle is used, so RealNameAuthFragment receives only the login result
                // and the two type keys, not the original launch extras such as EXT_INFO.
                Bundle extras = new Bundle();
                extras.putParcelable(EXTRA_LOGIN_RESULT_DATA, loginResult);
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
                // 判断是否显示实名认证弹框：是否为实名制用户，是否已实名认证
                WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
                int type2 = parameterResult.getLoginRna();
                if (CNProtectChecker.isShowRealNameLogin(type2, loginResult.getUserRealNameStatus())) {
                    extras.putInt(EXTRA_REAL_NAME_TYPE_2, type2);
                    extras.putInt(EXTRA_REAL_NAME_TYPE_1, DIALOG_TYPE_LOGIN);
                    BaseFragment baseFragment = RealNameAuthFragment.newInstance(extras);
                    addFragmentToStack(baseFragment);
                } else {
                    exit();
                }
            }

            // The session is not reset on this error path, unlike the guest, QQ and WeChat paths.
            public void handleError(int code, String message, WAResult data, Throwable error) {
                dismissLoadingDialog();
                BaseFragment baseFragment = LoginWayFragment.newInstance(getIntent().getExtras());
                addFragmentToStack(baseFragment);
                // Compared with guest login, this path also shows the server message for 4080; the
                // rest of the mapping matches the guest handler.
                switch (code) {
                    case 4036:
                        // 用户名或密码错误
                        showMessage(R.string.wa_sdk_login_username_password_error);
                        break;
                    case 4068:
                    case 4069:
                        showToast(message);
                        break;
                    case 4080:
                    case 4057:
                    case 4058:
                        showMessage(message);
                        break;
                    case -402:
                        showMessage(R.string.wa_sdk_network_error);
                        break;
                    default:
                        showMessage(R.string.wa_sdk_login_faild);
                        break;
                }
            }
        });
    }

    private void loginQq() {
        // Same cancel behaviour as the WINGA loading dialog: result cancelled, login-way screen
        // pushed, activity kept open.
        showLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 切换到正常登陆流程
                setResult(RESULT_CANCELED);
                BaseFragment baseFragment = LoginWayFragment.newInstance(getIntent().getExtras());
                addFragmentToStack(baseFragment);
            }
        });
        String ext = "";
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // This literal key is the same string as EXTRA_EXT_INFO.
            ext = extras.getString("extra_ext_info", "");
        }
        // QQ login goes through WAUserProxy.login with this activity as context and the ext info
        // as the last argument.
        WAUserProxy.login(this, "QQ", new WACallback() {
            @Override
            public void onCancel() {
                // A cancelled QQ login closes the dialog with RESULT_CANCELED instead of returning
                // to the login-way screen.
                dismissLoadingDialog();
                showMessage(R.string.wa_sdk_login_cancel);
                setResult(RESULT_CANCELED);
                exit();
            }

            @Override
            public void onSuccess(int code, String message, Object data) {
                handleSuccess(code, message, (WALoginResult) data);
            }

            @Override
            public void onError(int code, String message, Object data, Throwable error) {
                handleError(code, message, (WALoginResult) data, error);
            }

            public void handleSuccess(int code, String message, WALoginResult data) {
                dismissLoadingDialog();
                WAUserService.getInstance().getLoginSession().resetWAUserName();
                // The login result is put into the launch extras and then copied into a new result
                // intent, as on the guest path.
                extras.putParcelable(EXTRA_LOGIN_RESULT_DATA, data);
                Intent intent = new Intent();
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
                // 判断是否显示实名认证弹框：是否为实名制用户，是否已实名认证
                WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
                int type2 = parameterResult.getLoginRna();
                // No bind-mobile step here: on success the flow goes straight to the real-name
                // check, or to exit when it is not needed.
                if (CNProtectChecker.isShowRealNameLogin(type2, data.getUserRealNameStatus())) {
                    extras.putInt(EXTRA_REAL_NAME_TYPE_2, type2);
                    extras.putInt(EXTRA_REAL_NAME_TYPE_1, DIALOG_TYPE_LOGIN);
                    BaseFragment baseFragment = RealNameAuthFragment.newInstance(extras);
                    addFragmentToStack(baseFragment);
                } else {
                    exit();
                }
            }


            public void handleError(int code, String message, WALoginResult data, Throwable error) {
                dismissLoadingDialog();
                // The saved session is cleared before the login-way screen is shown, so a failed
                // QQ login leaves no cached token behind.
                WAUserService.getInstance().getLoginSession().reset();
                BaseFragment baseFragment = LoginWayFragment.newInstance(getIntent().getExtras());
                addFragmentToStack(baseFragment);
                // Only 4068/4069 (toast of the server message) and -402 (network-error string) are
                // singled out; every other code shows the generic failure string.
                switch (code) {
                    case 4068:
                    case 4069:
                        showToast(message);
                        break;
                    case -402:
                        showMessage(R.string.wa_sdk_network_error);
                        break;
                    default:
                        showMessage(R.string.wa_sdk_login_faild);
                        break;
                }
            }

        }, ext);
    }

    private void loginWechat() {
        // Mirrors the QQ flow with the platform "WECHAT"; cancelling the loading dialog returns to
        // the login-way screen.
        showLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 切换到正常登陆流程
                setResult(RESULT_CANCELED);
                BaseFragment baseFragment = LoginWayFragment.newInstance(getIntent().getExtras());
                addFragmentToStack(baseFragment);
            }
        });
        String ext = "";
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ext = extras.getString("extra_ext_info", "");
        }
        // Same call shape as the QQ login: the platform name, a callback whose data is cast to
        // WALoginResult, and the ext info.
        WAUserProxy.login(this, "WECHAT", new WACallback() {
            @Override
            public void onCancel() {
                dismissLoadingDialog();
                showMessage(R.string.wa_sdk_login_cancel);
                setResult(RESULT_CANCELED);
                exit();
            }

            @Override
            public void onSuccess(int code, String message, Object data) {
                handleSuccess(code, message, (WALoginResult) data);
            }

            @Override
            public void onError(int code, String message, Object data, Throwable error) {
                handleError(code, message, (WALoginResult) data, error);
            }

            public void handleSuccess(int code, String message, WALoginResult data) {
                dismissLoadingDialog();
                WAUserService.getInstance().getLoginSession().resetWAUserName();
                // The result intent gets the launch extras plus the login result, and the
                // real-name keys are added to the bundle only afterwards.
                extras.putParcelable(EXTRA_LOGIN_RESULT_DATA, data);
                Intent intent = new Intent();
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
                // 判断是否显示实名认证弹框：是否为实名制用户，是否已实名认证
                WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
                int type2 = parameterResult.getLoginRna();
                if (CNProtectChecker.isShowRealNameLogin(type2, data.getUserRealNameStatus())) {
                    extras.putInt(EXTRA_REAL_NAME_TYPE_2, type2);
                    extras.putInt(EXTRA_REAL_NAME_TYPE_1, DIALOG_TYPE_LOGIN);
                    BaseFragment baseFragment = RealNameAuthFragment.newInstance(extras);
                    addFragmentToStack(baseFragment);
                } else {
                    exit();
                }
            }

            public void handleError(int code, String message, WALoginResult data, Throwable error) {
                dismissLoadingDialog();
                // The session is reset and the login-way screen pushed before the error message,
                // as on the QQ error path.
                WAUserService.getInstance().getLoginSession().reset();
                BaseFragment baseFragment = LoginWayFragment.newInstance(getIntent().getExtras());
                addFragmentToStack(baseFragment);
                switch (code) {
                    case 4068:
                    case 4069:
                        showToast(message);
                        break;
                    case -402:
                        showMessage(R.string.wa_sdk_network_error);
                        break;
                    default:
                        showMessage(R.string.wa_sdk_login_faild);
                        break;
                }
            }
        }, ext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending sign-in task is passed to cancelTask after the base teardown.
        cancelTask(loginTask);
    }

}
