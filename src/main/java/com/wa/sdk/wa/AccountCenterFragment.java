/*
 * Shows the account management page: a title bar with a back button, buttons for binding an
 * account, switching account and real-name authentication, and a row listing the accounts already
 * bound to the current login. onCreateView inflates the layout, and initViews wires the clicks,
 * sets each button's enabled state from the online client parameters and the session's real-name
 * status, and then starts an asynchronous query for bound accounts. Clicks either push another
 * fragment through showFragment or, for real-name authentication, launch CNUserDialogActivity and
 * register a request-code callback that refreshes the buttons and reports the outcome through
 * CNAccountManager. The accounts field holds the last non-empty query result and decides which
 * switch page opens.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.AccountManager;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.cn.CNUserDialogActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号管理页
 */

public class AccountCenterFragment extends BaseFragment {

    private Button bindButton;
    private Button changeButton;
    private Button realNameButton;
    private TextView emptyHintView;
    private LinearLayout boundAccountsLayout;
    /**
     * Copy of the last non-empty bound-account list. It stays empty until a query returns
     * accounts, and onChangeAccountClick reads it to choose the warning page for guests.
     */
    private List<WAAccount> accounts = new ArrayList<>();

    /**
     * Factory that attaches args as the fragment arguments. args may be null, which is what
     * onChangeAccountClick passes for the warning page.
     */
    public static AccountCenterFragment newInstance(Bundle args) {
        AccountCenterFragment fragment = new AccountCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_center, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        // titleBar
        ImageButton backImageButton = (ImageButton) view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backImageButton.setImageResource(R.drawable.wa_sdk_back);
        backImageButton.setOnClickListener(this);
        TextView titleTextView = (TextView) view.findViewById(R.id.tv_cn_user_titlebar_title);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.wa_sdk_account_center_title);
        view.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        // account center
        bindButton = (Button) view.findViewById(R.id.btn_account_center_account_bind);
        bindButton.setOnClickListener(this);
        changeButton = (Button) view.findViewById(R.id.btn_account_center_account_change);
        changeButton.setOnClickListener(this);
        realNameButton = (Button) view.findViewById(R.id.btn_account_center_real_name_auth);
        realNameButton.setOnClickListener(this);

        emptyHintView = (TextView) view.findViewById(R.id.tv_account_center_binded_list);
        emptyHintView.setVisibility(View.GONE);
        boundAccountsLayout = (LinearLayout) view.findViewById(R.id.ll_account_center_binded_list);

        // Button states come from local parameters and the session, so they are set at once. The
        // bound-account row is filled later by the query callback.
        refreshButtonStates();
        loadAccounts();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Dispatches by view id, and clicks on any id not listed here are ignored.
        if (R.id.ibtn_cn_user_titlebar_back == vId) {
            onBackPressed();
        } else if (R.id.btn_account_center_account_bind == vId) {
            onBindAccountClick();
        } else if (R.id.btn_account_center_account_change == vId) {
            onChangeAccountClick();
        } else if (R.id.btn_account_center_real_name_auth == vId) {
            onRealNameAuthClick();
        }
    }

    private void onBindAccountClick() {
        Bundle args = new Bundle();
        // Passed to the bind page as a marker of where it was opened from.
        args.putInt("account_bind_page_from_mark", 1);
        showFragment(AccountBindFragment.newInstance(args));
    }

    private void onRealNameAuthClick() {
        WALoginSession session = new WALoginSession(getActivity());
        // The dialog type and the two real-name type extras select what the dialog activity shows,
        // and the current login data is sent along with them.
        Intent intent = new Intent(getActivity(), CNUserDialogActivity.class);
        intent.putExtra("extra_dialog_type", 2);
        intent.putExtra("extra_real_name_type_1", 3);
        intent.putExtra("extra_real_name_type_2", 0);
        intent.putExtra("extra_login_result_data", session.getLoginData());

        // The callback is registered under the same request code that startActivityForResult uses
        // below, and it is registered before the launch so the result has a handler when it comes
        // back.
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNRealName.toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                WAResult result = new WAResult();
                // Maps the activity result: RESULT_OK becomes code 200 with certification info,
                // RESULT_CANCELED becomes -100, and any other result becomes 400 with an error
                // message and a toast.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Re-reading the session here lets the real-name button switch to its
                        // finished text after a successful authentication.
                        refreshButtonStates();
                        result.setData(RealNameHelper.buildCertificationInfo(getActivity()));
                        result.setCode(200);
                        break;
                    case Activity.RESULT_CANCELED:
                        result.setCode(-100);
                        break;
                    default:
                        showToast(R.string.wa_sdk_real_name_auth_error);
                        result.setCode(400);
                        result.setMessage(getString(R.string.wa_sdk_real_name_auth_error));
                        break;
                }
                // notify
                CNAccountManager.getInstance().notifyRealNameAuth(result);
                return false;
            }
        });

        // Launched from the host activity, so the result is delivered to the activity. That is why
        // it is routed through the callback manager rather than this fragment.
        getActivity().startActivityForResult(intent, requestCode);
    }

    private void onChangeAccountClick() {
        BaseFragment fragment;
        WALoginSession session = new WALoginSession(getActivity());
        // Example: a GUEST login with no bound accounts goes to the warning page, while a GUEST
        // with one bound account, or any other platform, goes straight to the switch page. Because
        // accounts is filled only by the query, a tap before the query returns counts as empty.
        if ("GUEST".equals(session.getLoginPlatform()) && accounts.isEmpty()) {
            fragment = AccountChangeWarningFragment.newInstance(null);
        } else {
            Bundle args = new Bundle();
            args.putInt("account_switch_page_from_mark", 1);
            fragment = CnAccountChangeFragment.newInstance(args);
        }
        showFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base back handling, the whole page is closed instead of just stepping back.
        closePage();
    }

    private void loadAccounts() {
        showLoading(null, false,false, null);
        AccountManager.getInstance().queryBoundAccounts(true, new WACallback<WAAccountResult>() {
            @Override
            public void onSuccess(int reqCode, String message, WAAccountResult result) {
                dismissLoading();
                // The same list goes to the view and to the local bound-account cache.
                List<WAAccount> accounts = result.getAccounts();
                updateAccounts(accounts);
                new BoundAccountCacheManager().cacheBoundAccounts(accounts);
            }

            @Override
            public void onError(int reqCode, String message, WAAccountResult data, Throwable error) {
                // Codes -202 and 4014 are treated as not logged in and get a login prompt. Every
                // other failure code gets the generic read-error toast.
                if (-202 == reqCode || 4014 == reqCode) {
                    showToast(R.string.wa_sdk_need_login);
                } else {
                    showToast(R.string.wa_sdk_read_account_error);
                }
                dismissLoading();
            }

            @Override
            public void onCancel() {
                dismissLoading();
            }
        });
    }

    private void refreshButtonStates() {
        WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
        // A value of 0 turns the feature off. This method only ever disables buttons, so a button
        // disabled earlier stays disabled on later calls.
        if (clientParameter.getEnableBindAccount() == 0) {
            bindButton.setEnabled(false);
            bindButton.setBackgroundColor(resolveColor(R.color.wa_sdk_user_manager_btn_disable_color));
        }

        if (clientParameter.getEnableChangeAccount() == 0) {
            changeButton.setEnabled(false);
            changeButton.setBackgroundColor(resolveColor(R.color.wa_sdk_user_manager_btn_disable_color));
        }

        WALoginSession session = new WALoginSession(getActivity());
        int authStatus = session.getUserRealNameStatus();
        // An unknown real-name status disables the button. A status that is already real-named
        // disables it and shows the finished text. Any other status leaves it clickable.
        if (CNProtectChecker.isUnknownRealName(authStatus)) {
            realNameButton.setEnabled(false);
            realNameButton.setBackgroundColor(resolveColor(R.color.wa_sdk_user_manager_btn_disable_color));
        } else if (CNProtectChecker.isRealName(authStatus)) {
            realNameButton.setText(R.string.wa_sdk_real_name_auth_finish);
            realNameButton.setEnabled(false);
            realNameButton.setBackgroundColor(resolveColor(R.color.wa_sdk_user_manager_btn_disable_color));
        }
    }

    private void updateAccounts(List<WAAccount> accounts) {
        // The hint is made visible in both branches. Only the empty case sets its text, at 12sp
        // with the row centred, while the non-empty case uses 16sp with vertical centring.
        emptyHintView.setVisibility(View.VISIBLE);
        if (accounts == null || accounts.isEmpty()) {// 为空
            emptyHintView.setText(getString(R.string.wa_sdk_not_bind_any_account));
            emptyHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            boundAccountsLayout.setGravity(Gravity.CENTER);
        } else {// 不为空
            emptyHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            boundAccountsLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The field is replaced rather than appended, so it mirrors the latest result.
            this.accounts.clear();
            this.accounts.addAll(accounts);
            showBoundAccounts(accounts);
        }
    }

    private void showBoundAccounts(List<WAAccount> list) {
        if (list != null && !list.isEmpty()) {
            for (WAAccount account : list) {
                TextView textView = new TextView(getActivity());
                // Only three kinds of account are shown: WINGA accounts with a mobile number, QQ
                // and WECHAT. Any other platform, or a WINGA account without a mobile, is skipped
                // by continue. A WINGA mobile is displayed as the value returned by
                // WAUtil.encryptMobile.
                if ("WINGA".equals(account.getPlatform()) && !StringUtil.isEmpty(account.getMobile())) {
                    String mobile_enc = WAUtil.encryptMobile(account.getMobile());
                    textView.setText(mobile_enc);
                } else if ("QQ".equals(account.getPlatform())) {
                    textView.setText("QQ");
                } else if ("WECHAT".equals(account.getPlatform())) {
                    textView.setText("微信");
                } else {
                    continue;
                }
                textView.setTextColor(resolveColor(R.color.wa_sdk_color_white_alpha_cc));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each entry gets a 12dp right margin so the accounts sit side by side in the
                // horizontal row.
                lp.rightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.wa_sdk_dimen_size_12dp);
                textView.setLayoutParams(lp);
                boundAccountsLayout.addView(textView);
            }
        }
    }
}
