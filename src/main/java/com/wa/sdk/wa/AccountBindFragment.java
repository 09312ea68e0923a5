/*
 * Runs the account-binding page. It offers a mobile number and verification-code form, plus QQ and
 * WeChat bind labels for platforms that appear both in the login-type list and in the USR module
 * components. onViewCreated loads login types, either cached or queried. showLoginTypes adds the
 * platform labels and then queries bound accounts once; that result fills boundAccounts, updates
 * the views, is cached and may release the page lock. boundAccounts is shared state:
 * refreshBoundViews and bindPlatform read it, and the server query and successful binds write it.
 * refreshBindState runs on resume and after each change, and hides the way back for a guest with
 * no bound account when the online parameter asks for it.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.AccountManager;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class AccountBindFragment extends BaseFragment implements Handler.Callback {
    /**
     * Arguments may carry account_bind_page_from_mark. A value of 1 routes bind notifications to
     * CNAccountManager; any other value, or no arguments, routes them to AccountManager.
     */
    public static AccountBindFragment newInstance(Bundle data) {
        AccountBindFragment fragment = new AccountBindFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Receives the server result code of a mobile bind. submitVerification treats only 200 as
     * success and then reloads bound accounts.
     */
    public interface LoginResultListener {
        void onResult(int code);
    }

    private ImageButton backButton;
    private LinearLayout phoneBox;
    private EditText mobileInput;
    private TextView mobileText;
    private EditText codeInput;
    private Button codeButton;
    private AsyncTask submitTask;
    private AsyncTask codeRequestTask;
    private TextView qqBindText;
    private TextView wechatBindText;
    private TextView otherBindTypeText;
    private LinearLayout otherBindBox;
    private ProgressBar progressBar;

    /**
     * Platform keys of the USR module components. showLoginTypes offers a platform only when it
     * appears here.
     */
    private final Map moduleComponents = new HashMap();
    /**
     * Maps a platform name to its WAAccount and is filled from the server query and from
     * successful binds. A later account for the same platform replaces the earlier one, and a
     * key's presence is what marks a platform as bound.
     */
    private final Map boundAccounts = new HashMap();
    /**
     * Platform user ids of the GUEST account that matches this device's client id, kept apart so
     * that entry never counts as a bound platform.
     */
    private final SortedSet guestAccountIds = new TreeSet();

    /**
     * Set once a non-empty bound-account list arrives, so later showLoginTypes calls refresh views
     * instead of querying again.
     */
    private boolean accountsLoaded = false;
    /**
     * Shared by the account query and platform binds. It is set when the user cancels the loading
     * dialog, reset at the start of each request, and checked so a late success is ignored.
     */
    private boolean bindCanceled = false;
    /**
     * Drives the verification-code countdown through handleMessage; pending messages with what 1
     * are removed in onDestroyView.
     */
    private Handler handler = new Handler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be filled before login types are shown, since showLoginTypes filters platforms
        // against this map.
        moduleComponents.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_bind, container, false);
        initViews(layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting here rather than in onCreateView means progressBar and otherBindBox already
        // exist when the login types arrive.
        loadLoginTypes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume, so the back lock follows the current login session.
        refreshBindState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels both tasks and removes pending countdown ticks, which would otherwise keep
        // updating codeButton. Clearing the sent flag lets a new view request a code again.
        cancelTask(codeRequestTask);
        cancelTask(submitTask);
        handler.removeMessages(1);
        MobileBindHelper.getInstance().setCodeSent(false);
    }

    private void initViews(View layout) {
        backButton = layout.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);
        TextView titleText = layout.findViewById(R.id.tv_cn_user_titlebar_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.wa_sdk_account_cn_manager_account_bind_title);
        layout.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        progressBar = layout.findViewById(R.id.pb_cn_account_bind_loading);

        mobileInput = layout.findViewById(R.id.et_cn_account_bind_mobile);
        codeInput = layout.findViewById(R.id.edt_cn_account_bind_verification_code);
        codeButton = layout.findViewById(R.id.btn_cn_account_bind_get_verification_code);
        codeButton.setOnClickListener(this);

        Button submitButton = layout.findViewById(R.id.btn_cn_account_bind_submit);
        submitButton.setOnClickListener(this);

        phoneBox = layout.findViewById(R.id.ll_cn_account_bind_phone_box);
        // Both mobile views start hidden; refreshBoundViews later shows one of them.
        phoneBox.setVisibility(View.GONE);

        mobileText = layout.findViewById(R.id.tv_cn_account_bind_mobile);
        mobileText.setVisibility(View.GONE);

        otherBindTypeText = layout.findViewById(R.id.tv_cn_account_bind_other_bind_type);
        // otherBindBox receives the QQ and WeChat labels created by addThirdPartyButton.
        otherBindBox = layout.findViewById(R.id.ll_cn_account_bind_other_box);

        mobileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Next key on the mobile field requests a code unless one was already sent. In
                // that case returning false lets the keyboard handle the action itself.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (MobileBindHelper.getInstance().isCodeSent()) {
                        return false;
                    }
                    requestVerificationCode();
                    return true;
                }
                return false;
            }
        });
    }

    private void loadLoginTypes() {
        // Cached login types are shown at once. The server is queried only when the cache is null
        // or empty, with the progress bar visible meanwhile.
        Collection loginTypes = WASdkLogin.getInstance().getLoginTypeData();
        if (loginTypes != null && !loginTypes.isEmpty()) {
            showLoginTypes(loginTypes);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            WASdkLogin.getInstance().queryLoginType(new WACallback() {
                public void handleSuccess(int code, String message, WASdkLoginTypeResult result) {
                    AccountBindFragment.this.showLoginTypes(result.getData());
                    progressBar.setVisibility(View.GONE);
                }

                // On error or cancel only the spinner is hidden. No labels are added and
                // loadBoundAccounts is never reached, since that call is made from showLoginTypes.
                public void handleError(int code, String message, WASdkLoginTypeResult result, Throwable throwable) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onCancel() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(int code, String message, Object result, Throwable throwable) {
                    handleError(code, message, (WASdkLoginTypeResult) result, throwable);
                }

                @Override
                public void onSuccess(int code, String message, Object result) {
                    handleSuccess(code, message, (WASdkLoginTypeResult) result);
                }
            });
        }
    }

    @Override
    public void goBack() {
        // Runs the base behaviour first, then closePage.
        super.goBack();
        closePage();
    }

    private void loadBoundAccounts() {
        // Resets the shared cancel flag so a cancel from an earlier dialog does not discard this
        // result.
        bindCanceled = false;
        showLoadingDialog(null, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                bindCanceled = true;
            }
        });

        AccountManager.getInstance().queryBoundAccounts(false, new WACallback() {
            public void handleSuccess(int code, String message, WAAccountResult result) {
                // The dialog is dismissed before the cancel check, so it always closes, while a
                // cancelled query leaves the maps untouched.
                AccountBindFragment.this.dismissLoadingDialog();
                if (bindCanceled) {
                    return;
                }

                List accounts = result.getAccounts();
                // A null or empty list changes nothing: accountsLoaded stays false and no view is
                // refreshed.
                if (accounts != null && !accounts.isEmpty()) {
                    Iterator iterator = accounts.iterator();

                    while (iterator.hasNext()) {
                        WAAccount account = (WAAccount) iterator.next();
                        // Only a GUEST entry whose user id equals this device's client id goes to
                        // guestAccountIds. A GUEST entry with any other id is stored in
                        // boundAccounts under the GUEST key.
                        if ("GUEST".equals(account.getPlatform())
                                && WACoreProxy.getClientId(AccountBindFragment.this.getActivity()).equals(account.getPlatformUserId())) {
                            guestAccountIds.add(account.getPlatformUserId());
                        } else {
                            boundAccounts.put(account.getPlatform(), account);
                        }
                    }

                    // Views are refreshed first, then the cache is written from boundAccounts,
                    // then refreshBindState re-checks the lock.
                    accountsLoaded = true;
                    refreshBoundViews();
                    (new BoundAccountCacheManager()).cacheBoundAccountsFromMap(boundAccounts);
                    refreshBindState();
                }
            }

            public void handleError(int code, String message, WAAccountResult result, Throwable throwable) {
                // -202 and 4014 both show the need-login toast; every other code shows the generic
                // read error.
                if (-202 != code && 4014 != code) {
                    AccountBindFragment.this.showToast(R.string.wa_sdk_read_account_error);
                } else {
                    AccountBindFragment.this.showToast(R.string.wa_sdk_need_login);
                }
                AccountBindFragment.this.dismissLoadingDialog();
            }

            @Override
            public void onCancel() {
                AccountBindFragment.this.dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String message, Object result, Throwable throwable) {
                handleError(code, message, (WAAccountResult) result, throwable);
            }

            @Override
            public void onSuccess(int code, String message, Object result) {
                handleSuccess(code, message, (WAAccountResult) result);
            }
        });
    }

    private void refreshBoundViews() {
        // A WINGA account with a non-empty mobile counts as a bound phone. The input box is hidden
        // and the masked number is appended to mobileText's current text; otherwise the input box
        // is shown.
        if (boundAccounts.containsKey("WINGA") && !StringUtil.isEmpty(((WAAccount) boundAccounts.get("WINGA")).getMobile())) {
            phoneBox.setVisibility(View.GONE);
            mobileText.setVisibility(View.VISIBLE);
            WAAccount account = (WAAccount) boundAccounts.get("WINGA");
            mobileText.setText(mobileText.getText().toString() +
                    (account != null
                            ? WAUtil.encryptMobile(account.getMobile())
                            : this.getString(R.string.wa_sdk_get_mobile_error)));
        } else {
            phoneBox.setVisibility(View.VISIBLE);
            mobileText.setVisibility(View.GONE);
        }

        // A label is null when its platform was not offered, so each update is guarded.
        if (qqBindText != null) {
            qqBindText.setText(boundAccounts.containsKey("QQ") ? R.string.wa_sdk_account_bound : R.string.wa_sdk_account_unbound);
        }

        if (wechatBindText != null) {
            wechatBindText.setText(boundAccounts.containsKey("WECHAT") ? R.string.wa_sdk_account_bound : R.string.wa_sdk_account_unbound);
        }

        // With neither label created, the other-bind-type heading is hidden; otherwise it keeps
        // its layout visibility.
        if (qqBindText == null && wechatBindText == null) {
            otherBindTypeText.setVisibility(View.GONE);
        }
    }

    private void requestVerificationCode() {
        String mobile = mobileInput.getText().toString().trim();
        // Guest sessions use user type 3 and every other login platform uses 7; submitVerification
        // applies the same rule.
        int userType = getUserType();
        codeRequestTask = MobileBindHelper.getInstance().sendValidateCode(getActivity(),
                handler, codeButton, userType, mobile, 1, 60);
        // A non-null task means the request started, so focus moves to the code field; a null task
        // leaves the form as it is.
        if (codeRequestTask != null) {
            codeInput.setFocusable(true);
            codeInput.requestFocus();
        }
    }

    private int getUserType() {
        return "GUEST".equals(WAUserService.getInstance().getLoginSession().getLoginPlatform()) ? 3 : 7;
    }

    private void submitVerification() {
        WAParameterResult config = WASdkOnlineParameter.getInstance().getClientParameter();
        // An enableBindAccount of 0 means binding is switched off; tryBindPlatform applies the
        // same check before platform binds.
        if (config.getEnableBindAccount() == 0) {
            showToast(R.string.wa_sdk_account_bind_off);
            return;
        }
        int userType = getUserType();
        String mobile = mobileInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // Shown without a cancel listener. It is closed by the result callback or, when no task
        // was created, just below.
        showLoadingDialog(getString(R.string.wa_sdk_loading), false, false, null);
        submitTask = MobileBindHelper.getInstance().bindMobile(getActivity(), mobile, code, userType, new LoginResultListener() {
            @Override
            public void onResult(int code) {
                AccountBindFragment.this.dismissLoadingDialog();
                // Only 200 reloads bound accounts from the server, which also refreshes the mobile
                // views.
                if (code == 200) {
                    AccountBindFragment.this.loadBoundAccounts();
                }
            }
        });
        if (submitTask == null) {
            dismissLoadingDialog();
        }
    }

    private void bindPlatform(final String platform, final TextView textView) {
        // A platform already in boundAccounts is not bound again; the call just returns.
        if (boundAccounts.containsKey(platform)) {
            return;
        }
        bindCanceled = false;
        // Cancelling the dialog aborts the bind in AccountManager, sets bindCanceled and
        // re-enables the label so the user can retry.
        showLoadingDialog("", true, false, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                AccountManager.getInstance().cancelBind();
                bindCanceled = true;
                textView.setEnabled(true);
            }
        });
        // The label stays disabled while the bind runs, which blocks repeat taps.
        textView.setEnabled(false);
        AccountManager.getInstance().bindAccountWithPlatform(getActivity(), platform, "", new WABindCallback() {
            public void onBindingAccount(String platform1, String clientId) {

            }

            public void onLoginAccount(String platform) {

            }

            public void onSuccess(int code, String message, WABindResult result) {
                AccountBindFragment.this.dismissLoadingDialog();
                // A bind that succeeds after the user cancelled is dropped without updating
                // boundAccounts or notifying listeners.
                if (bindCanceled) {
                    return;
                }
                // The WAAccount is built from the result, so this entry holds only the platform
                // and user id until the next server query.
                WAAccount account = new WAAccount();
                String platform = result.getPlatform();
                account.setPlatform(platform);
                account.setPlatformUserId(result.getPlatformUserId());
                boundAccounts.put(platform, account);
                textView.setText(R.string.wa_sdk_account_bound);
                WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
                // After binding, the label stays enabled only if unbinding is enabled online.
                // tryBindPlatform still ignores it, because its text is no longer the unbound
                // string.
                textView.setEnabled(clientParameter.getEnableUnbindAccount() != 0);
                AccountBindFragment.this.showToast(R.string.wa_sdk_bind_account_success);
                (new BoundAccountCacheManager()).cacheBoundAccountsFromMap(boundAccounts);
                refreshBindState();
                // Missing arguments fall back to an empty Bundle, whose mark defaults to 2, so
                // AccountManager is notified; mark 1 notifies CNAccountManager instead.
                Bundle bundle = AccountBindFragment.this.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                int markFrom = bundle.getInt("account_bind_page_from_mark", 2);
                if (markFrom == 1) {
                    CNAccountManager.getInstance().notifyBoundAccountChanged(true, result);
                } else {
                    AccountManager.getInstance().notifyBoundAccountChanged(true, result);
                }
            }

            public void onError(int code, String message, WABindResult result, Throwable throwable) {
                AccountBindFragment.this.dismissLoadingDialog();
                boolean enable = false;
                // Error mapping: -202 or 4014 asks the user to log in, and 4018 shows the
                // bound-to-other-user message. 4048 reports failure and sets enableBindAccount to
                // 0 locally; any other code shows the generic bind error.
                if (code != -202 && code != 4014) {
                    if (code == 4018) {
                        showToast(R.string.wa_sdk_account_bound_other_user);
                    } else if (code == 4048) {
                        showToast(R.string.wa_sdk_bind_account_failed);
                        WASdkOnlineParameter.getInstance().getClientParameter().setEnableBindAccount(0);
                    } else {
                        showToast(R.string.wa_sdk_bind_account_error);
                    }
                } else {
                    showToast(R.string.wa_sdk_need_login);
                }
                // Read after the mapping above, so a 4048 leaves the label disabled. Other codes
                // re-enable it unless binding was already off.
                enable = WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() != 0;
                textView.setEnabled(enable);
                // A fresh result carries the code, message and requested platform, so listeners
                // learn of failures through the same notifyBoundAccountChanged call used for
                // successes.
                WABindResult forCallback = new WABindResult();
                forCallback.setCode(code);
                forCallback.setMessage(message);
                forCallback.setPlatform(platform);
                Bundle bundle = AccountBindFragment.this.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                int markFrom = bundle.getInt("account_bind_page_from_mark", 2);
                if (markFrom == 1) {
                    CNAccountManager.getInstance().notifyBoundAccountChanged(true, forCallback);
                } else {
                    AccountManager.getInstance().notifyBoundAccountChanged(true, forCallback);
                }
            }

            public void onCancel() {
                // View and dialog work is posted to the UI thread. When the fragment has no
                // activity, nothing happens and no listener is notified.
                Activity activity = AccountBindFragment.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
                            textView.setEnabled(clientParameter.getEnableBindAccount() != 0);
                            AccountBindFragment.this.dismissLoadingDialog();
                            WABindResult forCallback = new WABindResult();
                            // Cancellation is reported with code -100 and no platform set.
                            forCallback.setCode(-100);
                            forCallback.setMessage("Bind canceled");
                            Bundle bundle = AccountBindFragment.this.getArguments();
                            if (bundle == null) {
                                bundle = new Bundle();
                            }
                            int markFrom = bundle.getInt("account_bind_page_from_mark", 2);
                            if (markFrom == 1) {
                                CNAccountManager.getInstance().notifyBoundAccountChanged(true, forCallback);
                            } else {
                                AccountManager.getInstance().notifyBoundAccountChanged(true, forCallback);
                            }
                        }
                    });
                }
            }
        });
    }

    private void showLoginTypes(Collection loginTypes) {
        // A null collection, such as a query result without data, is ignored and bound accounts
        // are not loaded.
        if (loginTypes == null) {
            return;
        }
        Iterator iterator = loginTypes.iterator();
        while (iterator.hasNext()) {
            WASdkLoginType type = (WASdkLoginType) iterator.next();
            String platform = type.getPlatform();
            // Only QQ and WECHAT with a USR component get a label; GUEST and empty names are
            // skipped.
            if (!StringUtil.isEmpty(platform)
                    && !"GUEST".equals(platform)
                    && moduleComponents.containsKey(platform)
                    && ("QQ".equals(platform) || "WECHAT".equals(platform))) {
                addThirdPartyButton(platform);
            }
        }
        // The first call queries bound accounts. Once a non-empty result has arrived, later calls
        // only refresh the views from boundAccounts.
        if (!accountsLoaded) {
            loadBoundAccounts();
        } else {
            refreshBoundViews();
        }
    }

    private void addThirdPartyButton(String platform) {
        // Sizes come from dimension resources. The icon sits above the unbound text, which is the
        // starting state until refreshBoundViews runs.
        TextView text = new TextView(getActivity());
        int width = getActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_56dp);
        int height = getActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_58dp);
        text.setText(R.string.wa_sdk_account_unbound);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setTextColor(getColorValue(R.color.wa_sdk_color_white_alpha_cc));
        text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.rightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_12dp);
        text.setLayoutParams(params);

        // The label is stored in its field so refreshBoundViews can update it. If a platform
        // appears twice, a second view is added and the field points to the newer one.
        if ("QQ".equals(platform)) {
            qqBindText = text;
            text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wa_sdk_ic_cn_qq, 0, 0);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountBindFragment.this.tryBindPlatform("QQ", qqBindText);
                }
            });
        } else if ("WECHAT".equals(platform)) {
            wechatBindText = text;
            text.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wa_sdk_ic_cn_wechat, 0, 0);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountBindFragment.this.tryBindPlatform("WECHAT", wechatBindText);
                }
            });
        }

        otherBindBox.addView(text);
    }

    private void tryBindPlatform(String platform, TextView textView) {
        WAParameterResult config = WASdkOnlineParameter.getInstance().getClientParameter();
        String text = textView.getText().toString();
        // The label text serves as the bound state. Only an unbound label can start a bind, and
        // only when binding is enabled online.
        if (text.equals(this.getString(R.string.wa_sdk_account_unbound))) {
            if (config.getEnableBindAccount() == 0) {
                showToast(R.string.wa_sdk_account_bind_off);
                return;
            }
            bindPlatform(platform, textView);
        }
    }

    private void refreshBindState() {
        // Every call first restores the back button and a key listener that consumes nothing, so
        // an earlier lock is lifted before the conditions are rechecked.
        backButton.setVisibility(View.VISIBLE);
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        WAParameterResult config = WASdkOnlineParameter.getInstance().getClientParameter();
        // Only the value 2 can lock the page; any other value returns with back navigation
        // available.
        if (config.getEnableBindAccount() != 2) {
            return;
        }

        if (!"GUEST".equals(WAUserService.getInstance().getLoginSession().getLoginPlatform())) {
            return;
        }

        // The check uses the login session's bound-account list, not this fragment's boundAccounts
        // map.
        List accounts = WAUserService.getInstance().getLoginSession().getBoundAccount();
        if (accounts != null && !accounts.isEmpty()) {
            return;
        }

        // A guest without any bound account must stay on this page: hide back and swallow the back key
        backButton.setVisibility(View.GONE);
        // The root view must hold focus for its key listener to receive the back key.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Clicks from the three wired views are dispatched by id after the base handler runs.
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            goBack();
        } else if (R.id.btn_cn_account_bind_get_verification_code == id) {
            requestVerificationCode();
        } else if (R.id.btn_cn_account_bind_submit == id) {
            submitVerification();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A what 1 message carries the remaining count in arg1 and the button in obj. Each tick
        // shows arg1 minus 1 and reposts itself one second later. Example: arg1 2 shows 1, then 0,
        // and the next tick, at -1, re-enables the button, restores its text and clears the sent
        // flag.
        if (msg.what == 1) {
            int count = msg.arg1;
            count -= 1;
            Button button = (Button) msg.obj;
            if (count < 0) {
                if (button != null) {
                    button.setEnabled(true);
                    button.setText(R.string.wa_sdk_request_vaild_code);
                    MobileBindHelper.getInstance().setCodeSent(false);
                }
            } else {
                if (button != null) {
                    button.setEnabled(false);
                    button.setText(String.format(Locale.getDefault(),
                            this.getString(R.string.wa_sdk_request_validate_code_need_time),
                            String.valueOf(count)));
                }
                Message m = handler.obtainMessage(1, count, 0);
                m.obj = button;
                handler.sendMessageDelayed(m, 1000L);
            }
            return true;
        }
        // Messages with any other what value are not handled here.
        return false;
    }
}
