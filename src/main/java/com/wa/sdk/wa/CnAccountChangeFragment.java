/*
 * Shows an account-switch screen where the user signs in with a mobile number and either a
 * verification code or a password, or with QQ, WeChat or guest buttons built from the login-type
 * list. initViews wires the views, fills in the stored user name, builds the agreement text with
 * clickable policy links, and loads the login types. Every login path first requires the agreement
 * checkbox to be ticked. On success each path stores the login result in the fragment arguments
 * and returns it as RESULT_OK. It then opens real-name authentication, a mobile-binding tip (guest
 * only), or closes the dialog. A Handler message with what = 1 drives the resend countdown on the
 * get-code button, and onDestroyView cancels the pending tasks and resets that countdown.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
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
import java.util.Iterator;
import java.util.Locale;

/**
 * Implements Handler.Callback so that messages sent through the handler field are delivered to
 * handleMessage on this fragment, which keeps the countdown logic next to the button it updates.
 */
public class CnAccountChangeFragment extends BaseFragment implements Handler.Callback {
    /**
     * Kept across view recreation so onCreateView can return the same inflated view once
     * viewCreated is true, instead of inflating and wiring a second copy.
     */
    private View rootView;

    private ProgressBar loadingBar;
    private EditText mobileEdit;
    private EditText verificationCodeEdit;
    private EditText passwordEdit;
    private Button getCodeButton;
    private Button submitButton;
    private Button switchModeButton;
    private Button changePwdButton;
    private TableRow validateCodeRow;
    private TableRow passwordRow;
    private LinearLayout loginTypeBox;

    /**
     * Handles to the pending code and sign-in requests, stored only so onDestroyView can pass them
     * to cancelTask.
     */
    private AsyncTask codeTask;
    private AsyncTask loginTask;

    /**
     * mode: 1.account validation code 2.account and password
     */
    private int loginMode = 1;

    /**
     * Created with this fragment as its callback, so handleMessage processes its messages. The
     * same handler is passed to MobileBindHelper.sendValidateCode and is the one onDestroyView
     * clears of what = 1 messages.
     */
    private Handler handler = new Handler(this);
    /**
     * True only while queryLoginType is outstanding; every callback of that query resets it to
     * false.
     */
    private boolean loadingLoginTypes = false;
    /**
     * Mirrors the agreement checkbox and gates guest, QQ, WeChat and mobile login before any
     * request is made. Because it lives on the fragment, initViews copies it back into the
     * checkbox when the view is rebuilt.
     */
    private boolean agreementChecked = false;
    /**
     * Set only by addLoginTypeButtons after a non-empty type list has been processed. From then on
     * onCreateView reuses rootView, so the login buttons are not added twice. If the list is empty
     * or the query fails, it stays false and the next onCreateView inflates a fresh view.
     */
    private boolean viewCreated = false;

    /**
     * The arguments bundle is read later for "account_switch_page_from_mark" (which buttons
     * appear) and "extra_ext_info" (guest login). The login callbacks also reuse it as the bundle
     * for the result and for the next fragment.
     */
    public static CnAccountChangeFragment newInstance(Bundle args) {
        CnAccountChangeFragment fragment = new CnAccountChangeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the page in a WebPayDialog titled with titleId. It returns without showing anything
     * when the fragment has no context or when neither the stored preference nor the bundled
     * property supplied a URL.
     */
    private void openPolicyWebDialog(int titleId, String url) {
        LogUtil.d(LogTags.TAG, "openPolicyWebDialog:" + url);
        Context context = getContext();
        if (context == null || TextUtils.isEmpty(url)) {
            LogUtil.e(LogTags.TAG, "Context:" + context + " url:" + url);
            return;
        }
        WebPayDialog payDialog = new WebPayDialog(context);
        payDialog.setCancelCallback(null);
        payDialog.loadPage(getString(titleId), url);
    }

    /**
     * Looks up and wires every view field. It must run before any click handler, switchLoginMode
     * or onDestroyView touches those fields. Only the back, get-code, submit, mode-switch and
     * change-password buttons route to this fragment's onClick.
     */
    private void initViews(View rootView) {
        ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backBtn.setImageResource(R.drawable.wa_sdk_back);
        backBtn.setOnClickListener(this);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_cn_user_titlebar_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.wa_sdk_account_switch_title);
        View ivLogo = rootView.findViewById(R.id.iv_cn_user_titlebar_logo);
        ivLogo.setVisibility(View.GONE);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_cn_account_change_loading);

        mobileEdit = (EditText) rootView.findViewById(R.id.edt_account_change_mobile);
        verificationCodeEdit = (EditText) rootView.findViewById(R.id.edt_account_change_verification_code);
        passwordEdit = (EditText) rootView.findViewById(R.id.edt_account_change_pwd);
        getCodeButton = (Button) rootView.findViewById(R.id.btn_account_change_get_verification_code);
        getCodeButton.setOnClickListener(this);
        submitButton = (Button) rootView.findViewById(R.id.btn_account_change_submit);
        submitButton.setOnClickListener(this);
        switchModeButton = (Button) rootView.findViewById(R.id.btn_account_change_change_phone_type);
        switchModeButton.setOnClickListener(this);
        changePwdButton = (Button) rootView.findViewById(R.id.btn_account_change_change_pwd);
        changePwdButton.setOnClickListener(this);
        // Hidden at start because loginMode begins at 1 (code mode); switchLoginMode shows it only
        // in password mode.
        changePwdButton.setVisibility(View.GONE);
        validateCodeRow = (TableRow) rootView.findViewById(R.id.tr_account_change_account_validate);
        passwordRow = (TableRow) rootView.findViewById(R.id.tr_account_change_account_pwd);
        loginTypeBox = (LinearLayout) rootView.findViewById(R.id.ll_account_change_box);
        // In code mode, pressing the keyboard's Next action in the mobile field requests a code at
        // once if none is pending. Returning true consumes the action, so focus does not advance.
        // In every other case it returns false, leaving the default behavior to move focus.
        mobileEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId==EditorInfo.IME_ACTION_NEXT && loginMode == 1) {
                    boolean bCodeSent = MobileBindHelper.getInstance().isCodeSent();
                    if (!bCodeSent) {
                        requestVerificationCode();
                        return true;
                    }
                }
                return false;
            }
        });

        // Fills in the last saved user name. submitLogin saves the mobile number on success, while
        // QQ, WeChat and guest logins reset it, so this field is only filled after a mobile login.
        WALoginSession session = new WALoginSession(getActivity());
        String userName = session.getWAUserName();
        mobileEdit.setText(userName);

        //Agreement
        final TextView tvAgreement = (TextView) rootView.findViewById(R.id.tv_agreement);

        final CheckBox cb = (CheckBox) rootView.findViewById(R.id.cb_agreement);
        // Restores the checkbox from the field, because the view can be rebuilt while the fragment
        // keeps its state.
        cb.setChecked(agreementChecked);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreementChecked = isChecked;
            }
        });

        //click the blank, the check box is selected
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // The layout's own text becomes the first span, kept in the TextView's current color.
        // Tapping it calls performClick on the checkbox, so the change listener updates
        // agreementChecked just as a direct tap would.
        CharSequence textInfo = tvAgreement.getText();
        SpanUtils.with(tvAgreement)
                .append(textInfo)
                .setClickSpan(tvAgreement.getCurrentTextColor(), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cb.performClick();
                    }
                })
                .append("《" + getString(R.string.wa_sdk_cn_user_agreements) + "》")
                .setClickSpan(Color.BLUE, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each of the three links prefers the URL stored under its "online_..."
                        // key in the "wa_sdk_config" preferences. When that value is empty it
                        // falls back to the matching bundled property, and the result goes to
                        // openPolicyWebDialog.
                        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(getContext(), "wa_sdk_config");
                        String policyUrl = sharedPrefHelper.getString("online_user_policy_url", "");
                        if (TextUtils.isEmpty(policyUrl)) {
                            policyUrl = WASdkProperties.getInstance().getProperty("cn_user_policy_url");
                        }
                        openPolicyWebDialog(R.string.wa_sdk_cn_user_agreements, policyUrl);
                    }
                })
                .append("、")
                .append("《" + getString(R.string.wa_sdk_cn_privacy_agreements) + "》")
                .setClickSpan(Color.BLUE, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(getContext(), "wa_sdk_config");
                        String policyUrl = sharedPrefHelper.getString("online_privacy_and_cookie_policy", "");
                        if (TextUtils.isEmpty(policyUrl)) {
                            policyUrl = WASdkProperties.getInstance().getProperty("cn_privacy_url");
                        }
                        openPolicyWebDialog(R.string.wa_sdk_cn_privacy_agreements, policyUrl);
                    }
                })
                .append(" 和 ")
                .append("《" + getString(R.string.wa_sdk_cn_child_privacy_agreements) + "》")
                .setClickSpan(Color.BLUE, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(getContext(), "wa_sdk_config");
                        String policyUrl = sharedPrefHelper.getString("online_child_policy_url", "");
                        if (TextUtils.isEmpty(policyUrl)) {
                            policyUrl = WASdkProperties.getInstance().getProperty("cn_child_privacy_url");
                        }
                        openPolicyWebDialog(R.string.wa_sdk_cn_child_privacy_agreements, policyUrl);
                    }
                })
                .create();

        //load login types
        loadLoginTypes();
    }

    /**
     * Builds a 35dp square icon with a 16dp right margin and appends it to loginTypeBox. QQ,
     * WECHAT and GUEST each get their own drawable and login handler. Both callers pass only these
     * three values, so each added view has an icon and a click action.
     */
    private void addLoginTypeButton(String platform) {
        ImageView imageView = new ImageView(getActivity());
        int wh = getActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_35dp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
        params.rightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_16dp);
        imageView.setLayoutParams(params);

        if ("QQ".equals(platform)) {
            imageView.setImageResource(R.drawable.wa_sdk_ic_cn_qq);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qqLogin();
                }
            });
        } else if ("WECHAT".equals(platform)) {
            imageView.setImageResource(R.drawable.wa_sdk_ic_cn_wechat);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wechatLogin();
                }
            });
        } else if ("GUEST".equals(platform)) {
            imageView.setImageResource(R.drawable.wa_sdk_ic_cn_anonymous);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guestLogin();
                }
            });
        }
        loginTypeBox.addView(imageView);
    }

    /**
     * Which buttons appear depends on "account_switch_page_from_mark", default 1. With 1 only QQ
     * and WeChat are added; any other value also allows GUEST. Buttons follow the collection's
     * iteration order. Example: types [GUEST, QQ, EMAIL] with mark 1 add only QQ, while mark 2
     * adds GUEST then QQ. The method reads getArguments() directly, so arguments must have been
     * set, as newInstance does.
     */
    private void addLoginTypeButtons(Collection<WASdkLoginType> loginTypes) {
        if (loginTypes==null || loginTypes.isEmpty()) {
            return;
        }
        int fromMark = getArguments().getInt("account_switch_page_from_mark", 1);
        Iterator<WASdkLoginType> iterator = loginTypes.iterator();
        if (fromMark == 1) {
            while (iterator.hasNext()) {
                WASdkLoginType loginType = iterator.next();
                if ("QQ".equals(loginType.getPlatform())
                        || "WECHAT".equals(loginType.getPlatform())) {
                    addLoginTypeButton(loginType.getPlatform());
                }
            }
        } else {
            while (iterator.hasNext()) {
                WASdkLoginType loginType = iterator.next();
                if ("QQ".equals(loginType.getPlatform())
                        || "WECHAT".equals(loginType.getPlatform())
                        || "GUEST".equals(loginType.getPlatform())) {
                    addLoginTypeButton(loginType.getPlatform());
                }
            }
        }

        // Reached only for a non-empty list, so an empty result leaves the view eligible for
        // re-inflation.
        viewCreated = true;
    }

    /**
     * Each tick reads the previous remaining count from arg1, subtracts one, shows it on the
     * button and reposts itself after 1000 ms. When the count drops below zero it re-enables and
     * relabels the button, clears the code-sent flag, and posts nothing, which ends the chain.
     * Example: arg1 = 2 shows 1, the next tick shows 0, and the one after computes -1 and resets.
     * Messages with any other what return false and fall through to the Handler's default
     * handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1) {
            return false;
        }
        int time = msg.arg1 - 1;
        Button button = (Button) msg.obj;
        if (time < 0) {
            // With no button attached, the reset is skipped but the chain still stops.
            if (button != null) {
                button.setEnabled(true);
                button.setText(R.string.wa_sdk_request_vaild_code);
                MobileBindHelper.getInstance().setCodeSent(false);
            }
            return true;
        }
        String hint;
        if (button != null) {
            button.setEnabled(false);
            hint = String.format(Locale.getDefault(),
                    getString(R.string.wa_sdk_request_validate_code_need_time),
                    String.valueOf(time));
            button.setText(hint);
        }
        // The new message carries the same button, so later ticks keep updating it.
        // onDestroyView's removeMessages(1) is what stops a countdown that is still running.
        Message newMsg = handler.obtainMessage(1, time, 0);
        newMsg.obj = button;
        handler.sendMessageDelayed(newMsg, 1000);
        return true;
    }

    /**
     * Passes the "extra_ext_info" argument as the extension string to loginWA. On success it
     * clears the saved user name, stores the result under "extra_login_result_data" in the
     * arguments bundle and sets RESULT_OK. It then chooses a follow-up: if the online parameter
     * guestLoginBindAlert is 0, or the account already has a bound mobile, it runs the real-name
     * check. An unbound account with the alert enabled goes to BindMobileTipsFragment.
     */
    private void guestLogin() {
        if (!agreementChecked) {
            showShortToast(R.string.wa_sdk_cn_please_agree_agreements_first);
            return;
        }

        // Guest and mobile logins show this loading dialog with both flags false, whereas QQ and
        // WeChat use showCancelableLoadingDialog.
        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);
        String sdkExtStr = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            sdkExtStr = bundle.getString("extra_ext_info", "");
        }
        WAUserService.getInstance().loginWA("GUEST", "", "", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String msg, WALoginResult data) {
                dismissLoadingDialog();
                WALoginSession loginSession = new WALoginSession(getActivity());
                loginSession.resetWAUserName();
                // The Intent is filled before the real-name keys are added. Intent.putExtras
                // copies the bundle's entries at that moment, so "extra_real_name_type_1/2" reach
                // only the next fragment's bundle, not the activity result.
                Intent result = new Intent();
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("extra_login_result_data", data);
                result.putExtras(bundle);
                setResult(Activity.RESULT_OK, result);

                BoundAccountCacheManager cacheManager = new BoundAccountCacheManager();
                cacheManager.cacheBoundAccounts(null);

                WAParameterResult parameter = WASdkOnlineParameter.getInstance().getClientParameter();
                if (parameter.getGuestLoginBindAlert() == 0) {
                    int rnaValue = parameter.getLoginRna();
                    // The same real-name check appears in every login path: the client parameter's
                    // loginRna and the user's real-name status decide whether RealNameAuthFragment
                    // opens, with loginRna and 1 passed along. Otherwise the whole dialog closes.
                    if (CNProtectChecker.isShowRealNameLogin(rnaValue, data.getUserRealNameStatus())) {
                        bundle.putInt("extra_real_name_type_2", rnaValue);
                        bundle.putInt("extra_real_name_type_1", 1);
                        startFragment(RealNameAuthFragment.newInstance(bundle));
                    } else {
                        closeDialog();
                    }
                } else {
                    if (data.isBindMobile()) {
                        int rnaValue = parameter.getLoginRna();
                        if (CNProtectChecker.isShowRealNameLogin(rnaValue, data.getUserRealNameStatus())) {
                            bundle.putInt("extra_real_name_type_2", rnaValue);
                            bundle.putInt("extra_real_name_type_1", 1);
                            startFragment(RealNameAuthFragment.newInstance(bundle));
                        } else {
                            closeDialog();
                        }
                    } else {
                        startFragment(BindMobileTipsFragment.newInstance(bundle));
                    }
                }
            }

            // Failure codes map to feedback: -402 gives the network-error toast, and 4036 the
            // wrong-credentials toast. 4057 and 4058 show the server message, 4068 and 4069 show
            // it in a dialog, and anything else gives the generic failure toast. onError routes
            // here, so errors and failures look the same to the user.
            public void onFailed(int code, String msg, WALoginResult data, Throwable throwable) {
                dismissLoadingDialog();
                switch (code) {
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;
                    case 4036:
                        showShortToast(R.string.wa_sdk_login_username_password_error);
                        break;
                    case 4057:
                        showMessage(msg);
                        break;
                    case 4058:
                        showMessage(msg);
                        break;
                    case 4068:
                    case 4069:
                        showMessageDialog(msg);
                        break;
                    default:
                        showShortToast(R.string.wa_sdk_login_faild);
                        break;
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String msg, WALoginResult data, Throwable throwable) {
                onFailed(code, msg, data, throwable);
            }
        }, sdkExtStr);
    }

    /**
     * Uses WASdkLogin's cached login types when present. Otherwise it shows loadingBar and queries
     * them, and the getActivity check in onSuccess skips adding buttons once the fragment is
     * detached, since addLoginTypeButton needs the activity for resources. The cached collection
     * must be non-null, as isEmpty is called on it directly.
     */
    private void loadLoginTypes() {
        Collection<WASdkLoginType> loginTypeData = WASdkLogin.getInstance().getLoginTypeData();
        if (loginTypeData.isEmpty()) {
            loadingLoginTypes = true;
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                @Override
                public void onSuccess(int code, String msg, WASdkLoginTypeResult data) {
                    loadingLoginTypes = false;
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    if (getActivity() == null) {
                        return;
                    }
                    addLoginTypeButtons(data.getData());
                }

                public void onFailed(int code, String msg, WASdkLoginTypeResult data, Throwable throwable) {
                    loadingLoginTypes = false;
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    // A failed query leaves the button row empty and viewCreated false; nothing
                    // retries until the view is inflated again.
                    showShortToast(R.string.wa_sdk_load_login_method_error);
                }

                @Override
                public void onCancel() {
                    loadingLoginTypes = false;
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(int code, String msg, WASdkLoginTypeResult data, Throwable throwable) {
                    onFailed(code, msg, data, throwable);
                }
            });
        } else {
            addLoginTypeButtons(loginTypeData);
        }
    }

    /**
     * Calls WAUserProxy.login for "QQ" with the JSON extension {"mustAuth":"1"}. On success it
     * resets the saved user name, returns the result as RESULT_OK and runs the real-name check.
     * Failure handling covers fewer codes than the guest and mobile paths: network error, the
     * 4068/4069 dialog, and the generic toast.
     */
    private void qqLogin() {
        if (!agreementChecked) {
            showShortToast(R.string.wa_sdk_cn_please_agree_agreements_first);
            return;
        }
        showCancelableLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        WAUserProxy.login(getActivity(), "QQ", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String msg, WALoginResult data) {
                dismissLoadingDialog();
                WALoginSession loginSession = new WALoginSession(getActivity());
                loginSession.resetWAUserName();
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("extra_login_result_data", data);

                Intent result = new Intent();
                result.putExtras(bundle);
                setResult(Activity.RESULT_OK, result);

                WAParameterResult parameter = WASdkOnlineParameter.getInstance().getClientParameter();
                int rnaValue = parameter.getLoginRna();
                if (CNProtectChecker.isShowRealNameLogin(rnaValue, data.getUserRealNameStatus())) {
                    bundle.putInt("extra_real_name_type_2", rnaValue);
                    bundle.putInt("extra_real_name_type_1", 1);
                    startFragment(RealNameAuthFragment.newInstance(bundle));
                } else {
                    closeDialog();
                }
            }

            public void onFailed(int code, String msg, WALoginResult data, Throwable throwable) {
                dismissLoadingDialog();
                switch (code) {
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;
                    case 4068:
                    case 4069:
                        showMessageDialog(msg);
                        break;
                    default:
                        showShortToast(R.string.wa_sdk_login_faild);
                        break;
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String msg, WALoginResult data, Throwable throwable) {
                onFailed(code, msg, data, throwable);
            }
        }, "{\"mustAuth\":\"1\"}");
    }

    /**
     * Mirrors qqLogin with the "WECHAT" platform, the same extension string and the same success
     * and failure handling. A change to one path usually needs the same change in the other.
     */
    private void wechatLogin() {
        if (!agreementChecked) {
            showShortToast(R.string.wa_sdk_cn_please_agree_agreements_first);
            return;
        }
        showCancelableLoadingDialog(getString(R.string.wa_sdk_logining), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        WAUserProxy.login(getActivity(), "WECHAT", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String msg, WALoginResult data) {
                dismissLoadingDialog();
                WALoginSession loginSession = new WALoginSession(getActivity());
                loginSession.resetWAUserName();
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("extra_login_result_data", data);
                Intent result = new Intent();
                result.putExtras(bundle);
                setResult(Activity.RESULT_OK, result);
                WAParameterResult parameter = WASdkOnlineParameter.getInstance().getClientParameter();
                int rnaValue = parameter.getLoginRna();
                if (CNProtectChecker.isShowRealNameLogin(rnaValue, data.getUserRealNameStatus())) {
                    bundle.putInt("extra_real_name_type_2", rnaValue);
                    bundle.putInt("extra_real_name_type_1", 1);
                    startFragment(RealNameAuthFragment.newInstance(bundle));
                } else {
                    closeDialog();
                }
            }

            public void onFailed(int code, String msg, WALoginResult data, Throwable throwable) {
                dismissLoadingDialog();
                switch (code) {
                    case -402:
                        showShortToast(R.string.wa_sdk_network_error);
                        break;
                    case 4068:
                    case 4069:
                        showMessageDialog(msg);
                        break;
                    default:
                        showShortToast(R.string.wa_sdk_login_faild);
                        break;
                }
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String msg, WALoginResult data, Throwable throwable) {
                onFailed(code, msg, data, throwable);
            }
        }, "{\"mustAuth\":\"1\"}");
    }

    /**
     * Marks the arguments with extra_verification_type = 1 and opens FindOrUpdatePwdFragment. It
     * is reachable only from the change-password button, which is visible only in password mode.
     */
    private void openVerification() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("extra_verification_type", 1);
        startFragment(FindOrUpdatePwdFragment.newInstance(bundle));
    }

    /**
     * Sends the trimmed mobile number through MobileBindHelper together with the get-code button
     * and this fragment's handler, so the countdown in handleMessage can drive that button. A
     * non-null task means a request was started, and only then does focus move to the code field.
     */
    private void requestVerificationCode() {
        String mobile = mobileEdit.getText().toString().trim();
        codeTask = MobileBindHelper.getInstance().sendValidateCode(
                getActivity(),
                handler,
                getCodeButton,
                8,
                mobile,
                1,
                60);

        if (codeTask != null) {
            //move focus on the verification edit text
            verificationCodeEdit.setFocusable(true);
            verificationCodeEdit.requestFocus();
        }
    }

    /**
     * Toggles loginMode between 1 (code) and 2 (password). It clears both inputs so a code or
     * password typed in one mode is not submitted in the other. The button label names the mode
     * the user can switch to, and the change-password link appears only in password mode.
     */
    private void switchLoginMode() {
        passwordEdit.setText("");
        verificationCodeEdit.setText("");
        if (loginMode == 1) {
            loginMode = 2;
            switchModeButton.setText(R.string.wa_sdk_mobile_switch_verificatecode);
            validateCodeRow.setVisibility(View.GONE);
            passwordRow.setVisibility(View.VISIBLE);
            changePwdButton.setVisibility(View.VISIBLE);
        } else {
            loginMode = 1;
            switchModeButton.setText(R.string.wa_sdk_mobile_switch_accountpwd);
            validateCodeRow.setVisibility(View.VISIBLE);
            passwordRow.setVisibility(View.GONE);
            changePwdButton.setVisibility(View.GONE);
        }
    }

    /**
     * Checks inputs in order: a non-empty mobile, then the code in mode 1 or the password in mode
     * 2, then the agreement. Only the field for the current mode is read, so the other one reaches
     * signIn as null. The returned task is kept in loginTask so onDestroyView can cancel it.
     */
    private void submitLogin() {
        String mobile = mobileEdit.getText().toString().trim();
        if (StringUtil.isEmpty(mobile)) {
            showShortToast(R.string.wa_sdk_user_name_is_empty);
            return;
        }

        String pwd = null;
        String verificationCode = null;
        if (loginMode == 1) {
            verificationCode = verificationCodeEdit.getText().toString().trim();
            if (StringUtil.isEmpty(verificationCode)) {
                showShortToast(R.string.wa_sdk_validate_code_is_empty);
                return;
            }
        } else {
            pwd = passwordEdit.getText().toString().trim();
            if (StringUtil.isEmpty(pwd)) {
                showShortToast(R.string.wa_sdk_password_is_empty);
                return;
            }
        }

        if (!agreementChecked) {
            showShortToast(R.string.wa_sdk_cn_please_agree_agreements_first);
            return;
        }

        showLoadingDialog(getString(R.string.wa_sdk_logining), false, false, null);
        // Captured by the anonymous callback, which saves it as the user name on success.
        final String finalMobile = mobile;
        loginTask = WAUserService.getInstance().signIn(mobile, pwd,
                verificationCode, "", true, new WACallback<WAResult>() {
                    @Override
                    public void onSuccess(int code, String msg, WAResult data) {
                        dismissLoadingDialog();
                        // Expects data.getData() to be the raw login response string, which is
                        // parsed under the "WINGA" platform. A null parse result is treated as a
                        // failure and nothing is saved.
                        WALoginResult waLoginResult = WAUserService.getInstance().parseLoginResult("WINGA",
                                (String) data.getData());
                        if (waLoginResult == null) {
                            LogUtil.e(LogTags.TAG, "CNAccountLoginFragment--Login failed: " + msg);
                            showShortToast(R.string.wa_sdk_login_faild);
                            return;
                        }
                        // This session exists because onCreate initializes WAUserService when it
                        // has none.
                        WALoginSession loginSession = WAUserService.getInstance().getLoginSession();
                        loginSession.saveWAUserName(finalMobile);
                        Bundle bundle = getArguments();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putParcelable("extra_login_result_data", waLoginResult);
                        Intent result = new Intent();
                        result.putExtras(bundle);
                        setResult(Activity.RESULT_OK, result);
                        int rnaValue = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                        if (CNProtectChecker.isShowRealNameLogin(rnaValue, waLoginResult.getUserRealNameStatus())) {
                            bundle.putInt("extra_real_name_type_2", rnaValue);
                            bundle.putInt("extra_real_name_type_1", 1);
                            startFragment(RealNameAuthFragment.newInstance(bundle));
                        } else {
                            closeDialog();
                        }
                    }

                    public void onFailed(int code, String msg, WAResult data, Throwable throwable) {
                        dismissLoadingDialog();
                        LogUtil.e(LogTags.TAG, "CNAccountLoginFragment--Login failed: " + msg);
                        switch (code) {
                            case -402:
                                showShortToast(R.string.wa_sdk_network_error);
                                break;
                            case 4036:
                                showShortToast(R.string.wa_sdk_login_username_password_error);
                                break;
                            // Unlike the guest path, 4080 is also shown using the server's message
                            // text.
                            case 4080:
                            case 4057:
                            case 4058:
                                showMessage(msg);
                                break;
                            case 4068:
                            case 4069:
                                showMessageDialog(msg);
                                break;
                            default:
                                showShortToast(R.string.wa_sdk_login_faild);
                                break;
                        }
                    }

                    // Unlike the other login paths, which only dismiss the loading dialog, a
                    // cancelled mobile sign-in sets result code 0 and closes the whole dialog.
                    @Override
                    public void onCancel() {
                        dismissLoadingDialog();
                        showShortToast(R.string.wa_sdk_login_cancel);
                        setResultCode(0);
                        closeDialog();
                    }

                    @Override
                    public void onError(int code, String msg, WAResult data, Throwable throwable) {
                        onFailed(code, msg, data, throwable);
                    }
                });
    }

    /**
     * Dispatches the buttons registered in initViews by view id; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            goBack();
        } else if (R.id.btn_account_change_get_verification_code == id) {
            //send verification code
            requestVerificationCode();
        } else if (R.id.btn_account_change_change_phone_type == id) {
            //switch login mode
            switchLoginMode();
        } else if (R.id.btn_account_change_change_pwd == id) {
            openVerification();
        } else if (R.id.btn_account_change_submit == id) {
            submitLogin();
        }
    }

    /**
     * Navigates back first, then hides the keyboard that the mobile, code or password fields may
     * have opened.
     */
    @Override
    public void goBack() {
        super.goBack();
        hideSoftInput();
    }

    /**
     * Initializes WAUserService when it has no login session yet, so submitLogin's getLoginSession
     * call has a session to save the user name into.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WAUserService.getInstance().getLoginSession() == null) {
            WAUserService.getInstance().initialize(getActivity());
        }
    }

    /**
     * Once viewCreated is true the earlier rootView is returned unchanged, keeping the login-type
     * buttons and field state. Otherwise a new view is inflated and fully wired by initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (viewCreated) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_change, container, false);
        initViews(rootView);

        return rootView;
    }

    /**
     * Stops a running countdown by removing what = 1 messages and clears MobileBindHelper's
     * code-sent flag. It restores the get-code button to its initial label and state, so a rebuilt
     * view starts with no pending code. It also cancels the code and sign-in tasks so their
     * callbacks do not act on a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTask(codeTask);
        handler.removeMessages(1);
        MobileBindHelper.getInstance().setCodeSent(false);
        getCodeButton.setEnabled(true);
        getCodeButton.setText(R.string.wa_sdk_request_vaild_code);

        cancelTask(loginTask);
    }
}
