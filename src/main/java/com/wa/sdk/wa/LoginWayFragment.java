/*
 * Shows the list of login ways and runs the chosen login. onCreate loads the platforms that have a
 * user component and builds the adapter. It fills the adapter from cached login types or, when
 * none are cached, from a query whose progress flag is kept for the view built later. A tap is
 * ignored until the agreement box is ticked; then guest, QQ or WeChat login starts, or account
 * login opens as a new page. Each login callback closes the loading dialog and sends the
 * WALoginResult back through finishWithResult. It then opens the real-name or bind-mobile page, or
 * closes this one.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.csc.WAICsc;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.common.utils.SpanUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginWayFragment extends BaseFragment {

    /**
     * Created in onCreate and attached to the list when the view is built, so it must exist before
     * onCreateView; login types are added to it as they arrive.
     */
    private LoginWayAdapter loginWayAdapter;

    /**
     * Components of the USR module keyed by platform name, filled in onCreate before setLoginTypes
     * reads it; only its keys are used, to decide which login types to list.
     */
    private final Map platformComponents = new HashMap();

    /**
     * Null until the view is inflated, which is why every use checks for null.
     */
    private ProgressBar loadingProgress;

    /**
     * True while the login-type query runs; lets a view created after the query started still show
     * the progress bar.
     */
    private boolean loadingTypes = false;

    /**
     * Kept on the fragment rather than read from the checkbox, so it survives the view being
     * rebuilt and is copied back into the box.
     */
    private boolean agreementChecked = false;

    /** The page state; the page only sets it back to 0 (picking a login way). */
    private int pageState = 0;

    /**
     * Only stores the value; no view changes here.
     */
    private void setPageState(int state) {
        pageState = state;
    }

    /** Back to picking: no login state and no loading dialog left on the page. */
    private void resetPageState() {
        pageState = 0;
        dismissLoading();
    }

    /**
     * Clears the flag and hides the bar if the view has been built.
     */
    private void hideLoadingTypes() {
        loadingTypes = false;
        if (loadingProgress != null) loadingProgress.setVisibility(View.GONE);
    }

    /**
     * 创建登录选择实例
     *
     * @param args 传递的参数
     */
    public static LoginWayFragment newInstance(Bundle args) {
        // With null args no arguments are set, so getArguments later returns null; the login code
        // below creates an empty Bundle in that case.
        LoginWayFragment fragment = new LoginWayFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }


    /**
     * 打开用户协议、隐私与cookie政策、儿童隐私政策对话框
     * @param titleResId 条例标题ID
     * @param url 条例地址
     */
    private void openPolicyWebDialog(int titleResId, String url) {
        LogUtil.d(LogTags.TAG, "openPolicyWebDialog:" + url);
        Context context = getContext();

        // A null context, as when the fragment is not attached, or an empty url only logs the
        // values and opens nothing.
        if (context == null || TextUtils.isEmpty(url)) {
            LogUtil.e(LogTags.TAG, "Context:" + context + " url:" + url);
            return;
        }

        WebPayDialog webDialog = new WebPayDialog(context);
        webDialog.setCancelCallback(null);
        // The title comes from the string resource, so each policy link shows its own name above
        // the page.
        webDialog.loadPage(getString(titleResId), url);
    }


    //初始化登录方式界面
    private void initLoginWayViews(View contentView) {
        View ibtnLoginWayBack = contentView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ((ImageButton) ibtnLoginWayBack).setImageResource(R.drawable.wa_sdk_back);
        // Both title-bar buttons route to this fragment's onClick, which tells them apart by view
        // id.
        ibtnLoginWayBack.setOnClickListener(this);

        ImageButton ibtnLoginWayCsc = contentView.findViewById(R.id.ibtn_cn_user_customer_service);
        ibtnLoginWayCsc.setImageResource(R.drawable.wa_sdk_customer_service);
        ibtnLoginWayCsc.setOnClickListener(this);

        //删除标题，替换成Logo
        contentView.findViewById(R.id.tv_cn_user_titlebar_title).setVisibility(View.GONE);
        ImageView ivLounchLabel = contentView.findViewById(R.id.iv_cn_user_titlebar_logo);
        ivLounchLabel.setVisibility(View.VISIBLE);
        ivLounchLabel.setImageResource(R.drawable.wa_sdk_ic_cn_logo);

        //设置登录列表数据
        ListView lvLoginWay = contentView.findViewById(R.id.lv_login_way);
        lvLoginWay.setAdapter(loginWayAdapter);
        lvLoginWay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取选中的登录方式
                WASdkLoginType item = loginWayAdapter.getItem(position);
                // A null item or one without a platform name is ignored before the agreement
                // check, so no toast appears for it; the check runs on each tap, so unticking the
                // box blocks later taps too.
                if (item == null) {
                    return;
                }
                String value = item.getPlatform();
                if (StringUtil.isEmpty(value)) {
                    return;
                }

                // 是否同意协议
                if (!agreementChecked) {
                    showToastResId(R.string.wa_sdk_cn_please_agree_agreements_first);
                    return;
                }

                // ACCOUNT and WINGA both open account login; an unknown platform does
                // nothing.
                switch (value) {
                    case "GUEST":
                        loginAsGuest();
                        break;
                    case "WECHAT":
                        loginWithWechat();
                        break;
                    case "QQ":
                        loginWithQq();
                        break;
                    case "ACCOUNT":
                    case "WINGA":
                        // Account login gets this fragment's arguments unchanged, so extra data
                        // such as extra_ext_info reaches it too.
                        navigateTo(AccountLoginFragment.newInstance(getArguments()));
                        break;
                    default:
                        break;
                }

            }
        });

        loadingProgress = contentView.findViewById(R.id.pb_login_loading);
        // If onCreate started a query that has not finished, the new view shows the bar; the query
        // callbacks hide it later.
        loadingProgress.setVisibility(loadingTypes ? View.VISIBLE : View.GONE);

        TextView tvAgreement = contentView.findViewById(R.id.tv_agreement);

        CheckBox checkBox = contentView.findViewById(R.id.cb_agreement);
        checkBox.setChecked(agreementChecked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreementChecked = isChecked;
            }
        });
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // The layout's own text becomes the first span; tapping it clicks the checkbox, which
        // fires the listener above and updates agreementChecked.
        CharSequence tips = tvAgreement.getText();
        SpanUtils.with(tvAgreement)
                .append(tips)
                .setClickSpan(tvAgreement.getCurrentTextColor(), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkBox.performClick();
                    }
                })
                .append("《" + getString(R.string.wa_sdk_cn_user_agreements) + "》")
                .setClickSpan(Color.BLUE, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WASharedPrefHelper sp = WASharedPrefHelper.newInstance(
                                getContext(), "wa_sdk_config");
                        // A policy URL cached in the wa_sdk_config preferences wins; an empty
                        // cache falls back to the bundled property, so with no
                        // online_user_policy_url stored the cn_user_policy_url property is opened.
                        String cached = sp.getString("online_user_policy_url", "");
                        String url = TextUtils.isEmpty(cached) ?
                                WASdkProperties.getInstance().getProperty("cn_user_policy_url")
                                : cached;
                        openPolicyWebDialog(R.string.wa_sdk_cn_user_agreements, url);
                    }
                })
                .append("、")
                .append("《" + getString(R.string.wa_sdk_cn_privacy_agreements) + "》")
                .setClickSpan(Color.BLUE, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WASharedPrefHelper sp = WASharedPrefHelper.newInstance(
                                getContext(), "wa_sdk_config");
                        // Same lookup as above, with the privacy policy keys.
                        String cached = sp.getString("online_privacy_and_cookie_policy", "");
                        String url = TextUtils.isEmpty(cached) ?
                                WASdkProperties.getInstance().getProperty("cn_privacy_url")
                                : cached;
                        openPolicyWebDialog(R.string.wa_sdk_cn_privacy_agreements, url);
                    }
                })
                .append("和")
                .append("《" + getString(R.string.wa_sdk_cn_child_privacy_agreements) + "》")
                .setClickSpan(Color.BLUE, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WASharedPrefHelper sp = WASharedPrefHelper.newInstance(
                                getContext(), "wa_sdk_config");
                        // Same lookup again, for the child privacy policy.
                        String cached = sp.getString("online_child_policy_url", "");
                        String url = TextUtils.isEmpty(cached) ?
                                WASdkProperties.getInstance().getProperty("cn_child_privacy_url")
                                : cached;
                        openPolicyWebDialog(R.string.wa_sdk_cn_child_privacy_agreements, url);
                    }
                })
                .create();

        // 配置客服按钮
        updateCustomerServiceButton(ibtnLoginWayCsc);
    }

    /**
     * 更新客服按钮
     */
    private void updateCustomerServiceButton(ImageButton ibtnLoginWayCsc) {
        //客服渲染
        WAICsc cscComponent = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        boolean hasOpenKefuState = true;
        // The button is usable only when the online isOpenKefuV2 value is non-zero and a CSC
        // component can be created; otherwise it is disabled and INVISIBLE, which keeps its space
        // in the title bar.
        if (WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenKefuV2() == 0 || cscComponent == null) {
            hasOpenKefuState = false;
        }
        if (!hasOpenKefuState) {
            ibtnLoginWayCsc.setEnabled(false);
            ibtnLoginWayCsc.setVisibility(View.INVISIBLE);
        } else {
            ibtnLoginWayCsc.setVisibility(View.VISIBLE);
            ibtnLoginWayCsc.setEnabled(true);
        }
    }



    //设置登录类型数据
    private void setLoginTypes(Collection<WASdkLoginType> types) {
        // A null collection is ignored. Items are appended with addItem, and nothing here clears
        // earlier ones.
        if (types == null) {
            return;
        }
        for (WASdkLoginType loginType : types) {
            String platform = loginType.getPlatform();
            // ACCOUNT is checked against the WINGA component key, so an ACCOUNT type is listed
            // only when a WINGA component exists; other types use their own name.
            if ("ACCOUNT".equals(platform)) {
                platform = "WINGA";
            }
            // GUEST is tested on the original platform name and is always listed, needing no
            // component.
            if ("GUEST".equals(loginType.getPlatform()) || platformComponents.containsKey(platform)) {
                loginWayAdapter.addItem(loginType, false);
            }
        }
        // One refresh after the loop instead of one per item.
        loginWayAdapter.notifyDataSetChanged();
    }

    /**
     * 游客登录
     */
    private void loginAsGuest() {
        // Opened before the call and closed first in every callback below.
        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);

        //第三方登录的额外数据
        Bundle bundle = getArguments();
        // Extra data for the login call; missing arguments or a missing key give an empty string.
        String extInfo = bundle != null ? bundle.getString("extra_ext_info", "") : "";

        // Guest login goes through WAUserService.loginWA with the GUEST platform and two empty
        // arguments, with extInfo passed last.
        WAUserService.getInstance().loginWA("GUEST", "", "", new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                handleSuccess(code, message, (WALoginResult) data);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Object data, Throwable throwable) {
                handleFailure(errorCode, errorMessage, (WALoginResult) data, throwable);
            }

            // Order matters here. The result is stored in the arguments bundle and returned with
            // RESULT_OK before the next page is chosen. That same bundle, now holding the result,
            // is then passed to the next page.
            public void handleSuccess(int code, String message, WALoginResult result) {
                dismissLoading();

                //清除登录状态的用户信息：用户名，密码
                WALoginSession loginSession = WAUserService.getInstance().getLoginSession();
                // Resets the user name on the shared WAUserService session, whereas QQ and WeChat
                // success use a new WALoginSession built from the activity.
                loginSession.resetWAUserName();

                //关闭注册登录窗口
                Intent intent = new Intent();
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("extra_login_result_data", result);
                intent.putExtras(bundle);
                finishWithResult(Activity.RESULT_OK, intent);
                // 更新绑定信息
                new BoundAccountCacheManager().refreshBoundAccounts();

                // 在线参数
                WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
                // When the guest bind alert is 0, no bind-mobile page is shown and only the
                // real-name check runs. Otherwise a guest with a bound mobile gets the same
                // real-name check, and one without is sent to BindMobileTipsFragment.
                if (clientParameter.getGuestLoginBindAlert() == 0) {
                    // 判断是否需要展示实名认证注灰
                    int loginRna = clientParameter.getLoginRna();
                    // CNProtectChecker decides from the online loginRna and the user's real-name
                    // status whether the real-name page is needed.
                    if (CNProtectChecker.isShowRealNameLogin(loginRna, result.getUserRealNameStatus())) {
                        //打开实名认证
                        bundle.putInt("extra_real_name_type_2", loginRna);
                        // Next to loginRna stored as type 2 just above, type 1 is fixed at 1 for
                        // the real-name page.
                        bundle.putInt("extra_real_name_type_1", 1);
                        RealNameAuthFragment realNameAuthFragment = RealNameAuthFragment.newInstance(bundle);
                        navigateTo(realNameAuthFragment);
                    } else {
                        finishPage();
                    }
                } else {
                    if (result.isBindMobile()) {
                        int loginRna = clientParameter.getLoginRna();
                        // 判断是否需要展示实名认证注灰
                        if (CNProtectChecker.isShowRealNameLogin(loginRna, result.getUserRealNameStatus())) {
                            //打开实名认证
                            bundle.putInt("extra_real_name_type_2", loginRna);
                            bundle.putInt("extra_real_name_type_1", 1);
                            RealNameAuthFragment realNameAuthFragment = RealNameAuthFragment.newInstance(bundle);
                            navigateTo(realNameAuthFragment);
                        } else {
                            finishPage();
                        }
                    } else {
                        BindMobileTipsFragment fragment = BindMobileTipsFragment.newInstance(bundle);
                        navigateTo(fragment);
                    }
                }
            }

            // Shows a toast for the code, then returns RESULT_FIRST_USER with a result carrying
            // the code and message, creating an empty result when none came back, and closes the
            // page.
            public void handleFailure(int errorCode, String errorMessage, WALoginResult data, Throwable throwable) {
                dismissLoading();

                // 4057 and 4058 go through showErrorToast with the server message, and any code
                // not listed shows the generic failure text.
                switch (errorCode) {
                    case -402:
                        //"网络错误，登录失败",
                        showToastResId(R.string.wa_sdk_network_error);
                        break;
                    case 4036:
                        //"账号或者密码不正确"
                        showToastResId(R.string.wa_sdk_login_username_password_error);
                        break;
                    case 4057:
                    case 4058:
                        showErrorToast(errorMessage);
                        break;

                    case 4068:
                    case 4069:
                        //错误消息就是服务器的执行结构
                        showToastText(errorMessage);
                        break;

                    default:
                        //其它情况，游客账号登录失败
                        showToastResId(R.string.wa_sdk_login_faild);
                        break;

                }

                // Unlike success, the failure intent holds only the result, not the fragment's
                // arguments.
                Intent intent = new Intent();
                if (data == null) {
                    data = new WALoginResult();
                }
                data.setCode(errorCode);
                data.setMessage(errorMessage);
                intent.putExtra("extra_login_result_data", data);
                finishWithResult(Activity.RESULT_FIRST_USER, intent);

                finishPage();

            }

            // A cancelled guest login shows a toast and closes the page, whereas QQ and WeChat
            // cancels leave it open.
            @Override
            public void onCancel() {
                dismissLoading();
                showToastResId(R.string.wa_sdk_login_cancel);
                setPageState(0);

                finishPage();
            }
        }, extInfo);
    }

    /**
     * The button that calls this is only enabled when updateCustomerServiceButton found the
     * service available.
     */
    private void openCustomerService() {
        WACscProxy.openAiHelpV2();
    }


    private void loginWithQq() {
        // Cancelling the loading dialog only resets the page state; nothing here stops the
        // platform login itself.
        showCancelableLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setPageState(0);
            }
        });

        //第三方登录的额外数据
        Bundle bundle = getArguments();
        String extInfo = bundle != null ? bundle.getString("extra_ext_info", "") : "";
        // Delegates to the QQ login through WAUserProxy with the host activity; the outcome comes
        // back on the callback below.
        WAUserProxy.login(getActivity(), "QQ", new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                handleSuccess(code, message, (WALoginResult) data);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Object data, Throwable throwable) {
                handleFailure(errorCode, errorMessage, (WALoginResult) data, throwable);
            }

            public void handleSuccess(int code, String message, WALoginResult data) {
                dismissLoading();
                //关闭注册登录窗口
                Bundle bundle = getArguments();
                // Falls back to a new Bundle when the fragment had no arguments, so the result can
                // still be stored and passed on.
                if (bundle == null) {
                    bundle = new Bundle();
                }

                //清除登录状态的用户信息：用户名，密码
                WALoginSession loginSession = new WALoginSession(getActivity());
                loginSession.resetWAUserName();

                bundle.putParcelable("extra_login_result_data", data);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                finishWithResult(Activity.RESULT_OK, intent);


                // 判断是否需要展示实名认证注灰
                WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
                int loginRna = clientParameter.getLoginRna();
                // After QQ or WeChat login there is no bind-mobile step; only the real-name check
                // decides between that page and closing.
                if (CNProtectChecker.isShowRealNameLogin(loginRna, data.getUserRealNameStatus())) {
                    //打开实名认证
                    bundle.putInt("extra_real_name_type_2", loginRna);
                    bundle.putInt("extra_real_name_type_1", 1);
                    RealNameAuthFragment realNameAuthFragment = RealNameAuthFragment.newInstance(bundle);
                    navigateTo(realNameAuthFragment);
                } else {
                    finishPage();
                }

            }

            // The result goes out before the toast. Here the whole arguments bundle is returned.
            // Only -402, 4068 and 4069 have their own message, so 4036, 4057 and 4058 show the
            // generic text.
            public void handleFailure(int code, String message, WALoginResult data, Throwable extra) {
                dismissLoading();
                if (data == null) {
                    data = new WALoginResult();
                }
                data.setCode(code);
                data.setMessage(message);

                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("extra_login_result_data", data);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                finishWithResult(Activity.RESULT_FIRST_USER, intent);

                switch (code) {
                    case -402:
                        showToastResId(R.string.wa_sdk_network_error);
                        break;

                    case 4068:
                    case 4069:
                        showToastText(message);
                        break;

                    default:
                        showToastResId(R.string.wa_sdk_login_faild);
                        break;

                }

                finishPage();
            }

            // Stays on this page so another way can be picked; no toast is shown.
            @Override
            public void onCancel() {
                dismissLoading();
                setPageState(0);
            }
        }, extInfo);
    }

    /**
     * Same flow as QQ login, with the WECHAT platform and the same cancel behaviour.
     */
    private void loginWithWechat() {
        showCancelableLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setPageState(0);
            }
        });

        //第三方登录的额外数据
        Bundle bundle = getArguments();
        String extInfo = bundle != null ? bundle.getString("extra_ext_info", "") : "";
        WAUserProxy.login(getActivity(), "WECHAT", new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                handleSuccess(code, message, (WALoginResult) data);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Object data, Throwable throwable) {
                handleFailure(errorCode, errorMessage, (WALoginResult) data, throwable);
            }

            public void handleSuccess(int code, String message, WALoginResult data) {
                dismissLoading();
                //关闭注册登录窗口
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }

                //清除登录状态的用户信息：用户名，密码
                WALoginSession loginSession = new WALoginSession(getActivity());
                loginSession.resetWAUserName();

                bundle.putParcelable("extra_login_result_data", data);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                finishWithResult(Activity.RESULT_OK, intent);

                // 判断是否需要展示实名认证注灰
                WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
                int loginRna = clientParameter.getLoginRna();
                // As with QQ, the result goes back first and the real-name check then picks the
                // next page.
                if (CNProtectChecker.isShowRealNameLogin(loginRna, data.getUserRealNameStatus())) {
                    //打开实名认证
                    bundle.putInt("extra_real_name_type_2", loginRna);
                    bundle.putInt("extra_real_name_type_1", 1);
                    RealNameAuthFragment realNameAuthFragment = RealNameAuthFragment.newInstance(bundle);
                    navigateTo(realNameAuthFragment);
                } else {
                    finishPage();
                }

            }

            // Failure handling matches QQ: a result with code and message in the arguments bundle,
            // RESULT_FIRST_USER, a toast for -402, 4068 or 4069 or the generic text, then the page
            // closes.
            public void handleFailure(int code, String message, WALoginResult data, Throwable extra) {
                dismissLoading();
                if (data == null) {
                    data = new WALoginResult();
                }
                data.setCode(code);
                data.setMessage(message);

                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("extra_login_result_data", data);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                finishWithResult(Activity.RESULT_FIRST_USER, intent);

                switch (code) {
                    case -402:
                        showToastResId(R.string.wa_sdk_network_error);
                        break;

                    case 4068:
                    case 4069:
                        showToastText(message);
                        break;

                    default:
                        showToastResId(R.string.wa_sdk_login_faild);
                        break;
                }

                finishPage();
            }

            @Override
            public void onCancel() {
                dismissLoading();
                setPageState(0);
            }
        }, extInfo);
    }


    /**
     * Leaves the page, then clears the state and dismisses any loading dialog still shown.
     */
    @Override
    public void goBack() {
        super.goBack();
        setPageState(0);
        resetPageState();
    }

    @Override
    public void onClick(View v) {
        // Only the back and customer-service buttons are handled; other ids do nothing.
        int vId = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == vId) {
            goBack();

        } else if (R.id.ibtn_cn_user_customer_service == vId) {
            openCustomerService();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取支持的组件信息
        platformComponents.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));

        //登录方式
        loginWayAdapter = new LoginWayAdapter(getActivity());
        Collection<WASdkLoginType> loginTypes =  WASdkLogin.getInstance().getLoginTypeData();
        // Cached types are used directly, and an empty cache starts a query. onCreate runs before
        // onCreateView, so loadingProgress is usually still null here, and loadingTypes is what
        // shows the bar later.
        if (loginTypes.isEmpty()){
            loadingTypes = true;
            // Only has an effect if the view already exists.
            if(loadingProgress != null) loadingProgress.setVisibility(View.VISIBLE);
            WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                @Override
                public void onSuccess(int code, String message, WASdkLoginTypeResult data) {
                    handleSuccess(code, message, data);
                }

                @Override
                public void onError(int errorCode, String errorMessage, WASdkLoginTypeResult data, Throwable throwable) {
                    handleFailure(errorCode, errorMessage, data, throwable);
                }

                public void handleSuccess(int code, String message, WASdkLoginTypeResult data) {
                    loadingTypes = false;
                    if(loadingProgress != null) loadingProgress.setVisibility(View.GONE);
                    // setLoginTypes ignores a null list, so a success without data leaves the list
                    // empty.
                    setLoginTypes(data.getData());
                }

                // A failed query keeps the page open with an error toast, leaving the list as it
                // was.
                public void handleFailure(int code, String message, WASdkLoginTypeResult data, Throwable extra) {
                    loadingTypes = false;
                    if(loadingProgress != null) loadingProgress.setVisibility(View.GONE);
                    hideLoadingTypes();
                    showToastResId(R.string.wa_sdk_load_login_method_error);
                }

                // A cancelled query resets the state and closes the page.
                @Override
                public void onCancel() {
                    loadingTypes = false;
                    if(loadingProgress != null) loadingProgress.setVisibility(View.GONE);
                    hideLoadingTypes();
                    setPageState(0);
                    finishPage();
                }
            });
        } else {
            setLoginTypes(loginTypes);
        }



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view itself.
        View contentView = inflater.inflate(R.layout.wa_sdk_fragment_cn_login_way, container, false);
        initLoginWayViews(contentView);
        return contentView;
    }

}
