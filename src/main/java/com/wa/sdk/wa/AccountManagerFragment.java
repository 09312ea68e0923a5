/*
 * Shows the user's login platforms as a list, where each row holds the bound account id or an
 * unbound label and a bind or unbind button, together with buttons to create a new account or
 * switch accounts. onCreate copies the USR module components and builds the adapter, onCreateView
 * wires the views, and onViewCreated loads the login types from the cache or a query.
 * showLoginTypes keeps the types that have a component and then calls loadAccounts once, which
 * fills boundAccounts and enables the row buttons. Each bind or unbind outcome updates
 * boundAccounts and the row, then reports through notifyBoundAccountChanged. A successful account
 * creation or switch ends the host WAAccountActivity with result code 2.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.AccountManager;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class AccountManagerFragment extends BaseFragment {

    /**
     * Components of the USR module, filled in onCreate. A login type gets a row only if its
     * platform is a key here, or WEB_LOGIN is a key when the platform is a web-login one.
     */
    private final Map componentMap = new HashMap();

    /**
     * Maps a platform name to its bound WAAccount, one per platform, so a later account with the
     * same platform replaces the earlier one. Whether a key is present decides if a row offers
     * unbind or bind. Successful binds add entries and successful unbinds remove them.
     */
    private final Map boundAccounts = new HashMap();

    /**
     * Holds only a GUEST account whose user id equals this device's client id. confirmUnbind
     * checks it before it lets the last bound account go.
     */
    private final SortedSet guestAccountIds = new TreeSet();

    /**
     * Set only by a successful account query that returns at least one account. Until then every
     * row's button stays disabled, and showLoginTypes calls loadAccounts again.
     */
    private boolean accountsLoaded = false;
    private ProgressBar progressBar;
    private Button createButton;
    private Button switchButton;
    private LoginTypeAdapter adapter;
    /**
     * Shared by the loading dialogs of bindPlatform and loadAccounts. A cancel sets it to true so
     * that a success arriving later is dropped. bindPlatform clears it before each bind.
     */
    private boolean cancelled = false;

    /**
     * Attaches the bundle as fragment arguments, which Android restores when it re-creates the
     * fragment through the no-arg constructor.
     */
    public static AccountManagerFragment newInstance(Bundle bundle) {
        AccountManagerFragment f = new AccountManagerFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Returns the id unchanged. Every account id shown in a row passes through here.
     */
    private String formatUserId(String platformUserId) {
        return platformUserId;
    }

    /**
     * List adapter over the login types that have rows. Recycled rows keep their ViewHolder in the
     * view tag, and getItemId is simply the position.
     */
    private class LoginTypeAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView accountIdText;
            TextView label;
            Button bindButton;
        }

        private final List items = new ArrayList();

        private LoginTypeAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public WASdkLoginType getItem(int position) {
            return (WASdkLoginType) items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Null items are ignored. Passing update as false lets showLoginTypes add many items and
         * refresh only once.
         */
        public void addItem(final WASdkLoginType item, boolean update) {
            if (item == null) {
                return;
            }
            items.add(item);
            if (update) {
                notifyDataSetChanged();
            }
        }

        public void clearItems(boolean update) {
            items.clear();
            if (update) {
                notifyDataSetChanged();
            }
        }

        /**
         * Reuses the holder from the tag of a recycled view, or inflates a new row and tags it.
         * Then it fills the label, the id text, the button text and the enabled state from
         * boundAccounts and the online client parameters.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                View v = View.inflate(getActivity(), R.layout.wa_sdk_item_bind_account, null);

                holder = new ViewHolder();
                holder.label = (TextView) v.findViewById(R.id.wa_sdk_tv_item_bind_account_label);
                holder.accountIdText = (TextView) v.findViewById(R.id.wa_sdk_tv_item_bind_account_id);
                holder.bindButton = (Button) v.findViewById(R.id.wa_sdk_btn_facebook_bind);
                convertView = v;
                convertView.setTag(holder);
            }

            final WASdkLoginType item = getItem(position);
            //渠道名称，用于显示
            String channelName = WASdkProperties.getInstance().getChannelDisplayName(item.getPlatform());
            holder.label.setText(String.format("%s: ", channelName));

            boolean bindBtnEnable = false;
            // For a bound row the platform user id is shown. For WINGA the mobile number is shown
            // instead, and the email when the mobile is empty. For example, an empty mobile with a
            // set email shows the email.
            if (boundAccounts.containsKey(item.getPlatform())) {
                final WAAccount account = (WAAccount) boundAccounts.get(item.getPlatform());
                if (account != null) {
                    String puid = account.getPlatformUserId();
                    if ("WINGA".equals(account.getPlatform())) {
                        puid = account.getMobile();
                        String email = account.getEmail();
                        puid = TextUtils.isEmpty(puid) ? email : puid;
                    }
                    holder.accountIdText.setText(formatUserId(puid));
                    holder.bindButton.setText(R.string.wa_sdk_unbind);
                }

                // The unbind button is enabled only when the enableUnbindAccount flag is 1. This
                // value is taken even if the stored account is null.
                bindBtnEnable = WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1;
            } else {
                holder.accountIdText.setText(R.string.wa_sdk_account_unbound);
                holder.bindButton.setText(R.string.wa_sdk_bind);

                bindBtnEnable = WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1;
            }

            // The listener is set again on every bind because rows are recycled. It reads
            // boundAccounts at click time, so a bind or unbind done after the row was drawn is
            // respected.
            holder.bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String platform = item.getPlatform();
                    WAAccount account = (WAAccount) boundAccounts.get(platform);
                    if (account == null) {
                        if ("WINGA".equals(platform)) {
                            bindWingaAccount(platform, holder.accountIdText, holder.bindButton);
                        } else {
                            bindPlatform(platform, holder.accountIdText, holder.bindButton);
                        }
                    } else {
                        confirmUnbind(account.getPlatform(), account.getPlatformUserId(), holder.accountIdText, holder.bindButton);
                    }
                }
            });

            //加载绑定账号数据后按钮才处于可点击状态
            holder.bindButton.setEnabled(accountsLoaded && bindBtnEnable);

            return convertView;
        }
    }

    /**
     * Binds a WINGA account. It does nothing if the platform is already bound. No loading dialog
     * is shown here.
     */
    private void bindWingaAccount(final String pType, final TextView accountIdText, final Button bindButton) {
        if (boundAccounts.containsKey(pType)) {
            LogUtil.w(LogTags.TAG, "已绑定，不再执行绑定：" + pType);
            return;
        }
        // The button stays disabled while the bind runs. Every outcome sets it again from the
        // matching online flag.
        bindButton.setEnabled(false);
        AccountManager.getInstance().bindAccountWithPlatform(getActivity(), pType, "", new WABindCallback() {
            @Override
            public void onCancel() {
                // A cancel is reported with code -100 and true, which marks a bind, while
                // unbindAccount reports with false.
                bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1);
                WABindResult extra = new WABindResult();
                extra.setCode(-100);
                extra.setMessage("Bind canceled");

                AccountManager.getInstance().notifyBoundAccountChanged(true, extra);
            }

            @Override
            public void onSuccess(int code, String msg, WABindResult extra) {
                String mobile = extra.getMobile();
                String email = extra.getEmail();
                // The account is stored under the platform from the result. The row then shows the
                // mobile, or the email when the mobile is empty, the same as getView does for
                // WINGA.
                WAAccount account = new WAAccount(extra);
                boundAccounts.put(account.getPlatform(), account);
                accountIdText.setText(formatUserId(TextUtils.isEmpty(mobile) ? email : mobile));
                bindButton.setText(R.string.wa_sdk_unbind);
                bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);
                showToastResId(R.string.wa_sdk_bind_account_success);
                AccountManager.getInstance().notifyBoundAccountChanged(true, extra);
            }

            @Override
            public void onError(int code, String msg, WABindResult extra, Throwable error) {
                showShortToastResId(R.string.wa_sdk_bind_account_error);
                bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1);
                // The callback's extra is replaced so that listeners always get the code, the
                // message and the requested platform.
                extra = new WABindResult();
                extra.setCode(code);
                extra.setMessage(msg);
                extra.setPlatform(pType);
                AccountManager.getInstance().notifyBoundAccountChanged(true, extra);
            }

            @Override
            public void onBindingAccount(String pType, String pUid) {

            }

            @Override
            public void onLoginAccount(String pType) {

            }
        });
    }

    /**
     * Binds any platform other than WINGA behind a cancelable loading dialog, and returns at once
     * if the platform is already bound. The order matters: the callback is built, cancelled is
     * cleared, the dialog is shown, the button is disabled, and only then is the request sent.
     */
    private void bindPlatform(final String pType, final TextView accountIdText, final Button bindButton) {
        if (boundAccounts.containsKey(pType)) {
            return;
        }
        final WABindCallback bindCallback = new WABindCallback() {

            @Override
            public void onCancel() {
                // The UI work is posted to the activity's UI thread. If getActivity() returns null
                // because the fragment is detached, nothing is updated or reported.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1);
                            dismissLoading();
                            WABindResult extra = new WABindResult();
                            extra.setCode(-100);
                            extra.setMessage("Bind canceled");
                            AccountManager.getInstance().notifyBoundAccountChanged(true, extra);
                        }
                    });
                }

            }

            @Override
            public void onSuccess(int code, String msg, WABindResult extra) {
                dismissLoading();
                // After the user cancels the dialog, a late success changes nothing and notifies
                // no one. The dialog is still dismissed first.
                if (cancelled) {
                    return;
                }
                // Only the platform and user id are stored, keyed by the platform from the result
                // and not by pType.
                WAAccount account = new WAAccount();
                String platform = extra.getPlatform();
                account.setPlatform(platform);
                account.setPlatformUserId(extra.getPlatformUserId());
                boundAccounts.put(platform, account);

                accountIdText.setText(formatUserId(extra.getPlatformUserId()));

                bindButton.setText(R.string.wa_sdk_unbind);
                bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);
                showToastResId(R.string.wa_sdk_bind_account_success);
                AccountManager.getInstance().notifyBoundAccountChanged(true, extra);
            }

            @Override
            public void onError(int code, String msg, WABindResult extra, Throwable error) {
                dismissLoading();
                // Maps the error code to a toast, with -202 and 4014 sharing the need-login
                // message. Code 4048 also sets enableBindAccount to 0, so the re-enable below
                // keeps this button off, and later getView calls keep every bind button off too.
                switch (code) {
                    case 4048:
                        showShortToastResId(R.string.wa_sdk_bind_account_failed);
                        WASdkOnlineParameter.getInstance().getClientParameter().setEnableBindAccount(0);
                        break;
                    case 4018:
                        showShortToastResId(R.string.wa_sdk_account_bound_other_user);
                        break;
                    case -202:
                    case 4014:
                        showShortToastResId(R.string.wa_sdk_need_login);
                        break;
                    default:
                        showShortToastResId(R.string.wa_sdk_bind_account_error);
                        break;
                }
                bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount() == 1);
                extra = new WABindResult();
                extra.setCode(code);
                extra.setMessage(msg);
                extra.setPlatform(pType);
                AccountManager.getInstance().notifyBoundAccountChanged(true, extra);
            }

            @Override
            public void onBindingAccount(String pType, String pUid) {
            }

            @Override
            public void onLoginAccount(String pType) {
            }
        };
        // Cleared before the dialog is shown so that an earlier cancel does not suppress this
        // bind's result.
        cancelled = false;
        showLoading("", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling asks AccountManager to stop the bind, flags cancelled, and re-enables
                // the button whatever the online flag says.
                AccountManager.getInstance().cancelBind();

                cancelled = true;
                bindButton.setEnabled(true);
            }
        });
        bindButton.setEnabled(false);

        AccountManager.getInstance().bindAccountWithPlatform(getActivity(), pType, "", bindCallback);
    }

    /**
     * Decides whether an unbind may proceed. WINGA is refused with an info dialog. With two or
     * more bound accounts the unbind runs at once. With exactly one, a warning dialog is shown
     * only if this device's guest account exists; otherwise the unbind is refused.
     */
    private void confirmUnbind(final String pType, final String pUid, final TextView accountIdText, final Button bindButton) {
        // Nothing is done if the row's platform is no longer bound.
        if (boundAccounts.isEmpty() || !boundAccounts.containsKey(pType)) {
            return;
        }

        if ("WINGA".equals(pType)) {
            new CustomDialog(getActivity()).setTitleRes(R.string.wa_sdk_unbind_account).setMessage(
                    R.string.wa_sdk_error_not_allow_unbind).setPositiveButton(R.string.wa_sdk_ok,
                    (dialog, which) -> closeDialog(dialog, which)).show();
            return;
        }

        // For example, with two bound platforms the unbind still leaves one, so no dialog is
        // needed.
        if (boundAccounts.size() > 1) {
            unbindAccount(pType, pUid, accountIdText, bindButton);
            return;
        }
        // Only the device's guest account would be left after unbinding
        if (boundAccounts.size() == 1 && guestAccountIds.contains(WACoreProxy.getClientId(getActivity()))) {
            new CustomDialog(getActivity()).setTitleRes(R.string.wa_sdk_warning).setMessage(R.string.wa_sdk_warning_last_account)
                    .setNegativeButton(R.string.wa_sdk_cancel, (dialogInterface, i) -> ignoreDialog(dialogInterface, i))
                    .setPositiveButton(R.string.wa_sdk_ok, (dialogInterface, i) ->
                            unbindAfterConfirm(pType, pUid, accountIdText, bindButton, dialogInterface, i)).show();
            return;
        }
        // Reached when exactly one account is bound and no guest account of this device was found,
        // so the unbind is refused with an info dialog.
        new CustomDialog(getActivity()).setTitleRes(R.string.wa_sdk_unbind_account).setMessage(
                R.string.wa_sdk_error_not_allow_unbind).setPositiveButton(R.string.wa_sdk_ok,
                (pDialog, i) -> dismissDialog(pDialog, i)).show();
    }

    /**
     * Builds the result with the platform and user id first, so every outcome reports them through
     * notifyBoundAccountChanged(false, ...). The button is disabled while the request runs.
     */
    private void unbindAccount(final String type, final String userId, final TextView label, final Button bindButton) {
        final WABindResult result = new WABindResult();
        result.setPlatform(type);
        result.setPlatformUserId(userId);
        WACallback<WAResult> callback = new WACallback<WAResult>() {

            @Override
            public void onCancel() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);
                        dismissLoading();
                        result.setCode(-100);
                        result.setMessage("Unbind canceled");
                        AccountManager.getInstance().notifyBoundAccountChanged(false, result);
                    }
                });
            }

            @Override
            public void onError(int code, String msg, WAResult ext, Throwable error) {
                dismissLoading();
                switch (code) {
                    case -202:
                    case 4014:
                        showShortToastResId(R.string.wa_sdk_need_login);
                        break;
                    // Code 4049 also sets enableUnbindAccount to 0 for this session, so the
                    // re-enable below keeps the button off.
                    case 4049: {
                        WASdkOnlineParameter.getInstance().getClientParameter().setEnableUnbindAccount(0);
                        showShortToastResId(R.string.wa_sdk_unbind_account_failed);
                    }
                    break;
                    default:
                        showShortToastResId(R.string.wa_sdk_unbind_account_error);
                        break;
                }
                bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);
                result.setCode(code);
                result.setMessage(msg);
                AccountManager.getInstance().notifyBoundAccountChanged(false, result);
            }

            @Override
            public void onSuccess(int code, String msg, WAResult extra) {
                // Removing the platform makes the next click on this row start a bind. The row
                // switches to the unbound text and the bind label.
                boundAccounts.remove(type);
                bindButton.setTag(null);
                label.setText(R.string.wa_sdk_account_unbound);
                bindButton.setText(R.string.wa_sdk_bind);
                bindButton.setEnabled(WASdkOnlineParameter.getInstance().getClientParameter().getEnableUnbindAccount() == 1);
                dismissLoading();

                showShortToastResId(R.string.wa_sdk_unbind_account_success);

                result.setCode(code);
                result.setMessage(msg);
                AccountManager.getInstance().notifyBoundAccountChanged(false, result);
            }

        };
        // Cancelling this dialog only re-enables the button. It does not call any cancel on
        // AccountManager.
        showLoading(null, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                bindButton.setEnabled(true);
            }
        });
        bindButton.setEnabled(false);

        AccountManager.getInstance().unbindAccount(type, userId, callback);
    }

    /**
     * The adapter is attached before any data exists. The create and switch buttons are visible
     * only when their client flags are 1; with no parameter result, the layout's default
     * visibility stays.
     */
    private void initViews(View view) {
        setTitle();
        final ListView lv = view.findViewById(R.id.wa_sdk_lv_account_list);
        lv.setAdapter(adapter);
        progressBar = view.findViewById(R.id.pb_account_manager_loading);
        createButton = view.findViewById(R.id.wa_sdk_btn_account_create);
        createButton.setOnClickListener(this);
        switchButton = view.findViewById(R.id.wa_sdk_btn_account_switch);
        switchButton.setOnClickListener(this);
        WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
        if (parameterResult != null) {
            createButton.setVisibility(parameterResult.getEnableNewAccount() == 1 ? View.VISIBLE : View.GONE);
            switchButton.setVisibility(parameterResult.getEnableChangeAccount() == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This and the two helpers below only cancel the dialog. They serve as button lambdas in
     * confirmUnbind.
     */
    private static void closeDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    private static void ignoreDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Every outcome re-enables the create button and dismisses the loading dialog. On success the
     * login result goes under wa_sdk_extra_data and the host finishes with result code 2, the same
     * as switchAccount.
     */
    private void createAccount() {
        showLoading(null, false, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                createButton.setEnabled(true);
            }
        });
        AccountManager.getInstance().createAccount(new WACallback<WALoginResult>() {

            @Override
            public void onCancel() {
                createButton.setEnabled(true);
                dismissLoading();
            }

            @Override
            public void onError(int code, String msg, WALoginResult ext, Throwable error) {
                createButton.setEnabled(true);
                dismissLoading();
                showShortToastResId(R.string.wa_sdk_create_account_error);
            }

            @Override
            public void onSuccess(int code, String msg, WALoginResult extra) {
                createButton.setEnabled(true);
                dismissLoading();
                Bundle data = new Bundle();
                data.putParcelable("wa_sdk_extra_data", extra);
                finishWithResult(2, data);
            }

        });
    }

    /**
     * The create button stays disabled while the warning is shown. Cancel and the dialog's cancel
     * listener re-enable it, and OK closes the dialog before createAccount runs.
     */
    private void showCreateAccountConfirm() {
        createButton.setEnabled(false);
        new CustomDialog(getActivity(), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                createButton.setEnabled(true);
            }
        }).setTitleRes(R.string.wa_sdk_warning).setMessage(R.string.wa_sdk_warning_new_account).setNegativeButton(
                R.string.wa_sdk_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createButton.setEnabled(true);
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.wa_sdk_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface pDialog, int which) {
                pDialog.cancel();
                createAccount();
            }
        }).show();
    }

    /**
     * Queries the bound accounts once the login types are shown. A cancelled dialog drops a later
     * success. An error redraws the rows, which stay disabled because accountsLoaded remains
     * false.
     */
    private void loadAccounts() {
        showLoading(null, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });
        WACallback<WAAccountResult> callback = new WACallback<WAAccountResult>() {
            @Override
            public void onCancel() {
                dismissLoading();
            }

            @Override
            public void onError(int code, String msg, WAAccountResult extra, Throwable error) {
                if (-202 == code || 4014 == code) {
                    showShortToastResId(R.string.wa_sdk_need_login);
                } else {
                    showShortToastResId(R.string.wa_sdk_read_account_error);
                }
                adapter.notifyDataSetChanged();
                dismissLoading();
            }

            @Override
            public void onSuccess(int code, String msg, WAAccountResult extra) {
                dismissLoading();
                if (cancelled) {
                    return;
                }
                List<WAAccount> userAccounts = extra.getAccounts();
                if (userAccounts == null || userAccounts.isEmpty()) {
                    return;
                }
                // The GUEST account whose id equals this device's client id goes into
                // guestAccountIds. Every other account, including a GUEST account with a different
                // id, goes into boundAccounts under its platform.
                for (WAAccount account : userAccounts) {
                    if ("GUEST".equals(account.getPlatform())
                            && WACoreProxy.getClientId(getActivity()).equals(account.getPlatformUserId())) {
                        guestAccountIds.add(account.getPlatformUserId());
                    } else {
                        boundAccounts.put(account.getPlatform(), account);
                    }
                }

                // The refresh makes getView enable the row buttons now that the bound accounts are
                // known.
                accountsLoaded = true;
                adapter.notifyDataSetChanged();
            }

        };

        AccountManager.getInstance().queryBoundAccounts(false, callback);
    }

    /**
     * The fragment itself is the click listener set in initViews, so it dispatches by view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.wa_sdk_btn_account_create) {
            showCreateAccountConfirm();
        } else if (view.getId() == R.id.wa_sdk_btn_account_switch) {
            switchAccount();
        }
    }

    /**
     * Returns if onCreate has not built the adapter yet. Cached login types are used first. With
     * no cache, a query runs only while the adapter is empty, and the progress bar shows during
     * it. If the query fails or is cancelled, loadAccounts is never reached, so the buttons stay
     * disabled.
     */
    private void loadLoginTypes() {
        if (adapter == null) {
            return;
        }
        Collection<WASdkLoginType> result = WASdkLogin.getInstance().getLoginTypeData();
        if (result != null && !result.isEmpty()) {
            showLoginTypes(result);
        } else if (adapter.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            WACallback<WASdkLoginTypeResult> callback = new WACallback<WASdkLoginTypeResult>() {

                @Override
                public void onCancel() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(int code, String msg, WASdkLoginTypeResult result, Throwable error) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(int code, String msg, WASdkLoginTypeResult result) {
                    showLoginTypes(result.getData());
                    progressBar.setVisibility(View.GONE);
                }

            };
            WASdkLogin.getInstance().queryLoginType(callback);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the adapter from scratch and refreshes once. Empty and GUEST platforms are skipped.
     * A web-login platform is matched against componentMap as WEB_LOGIN, but the original type is
     * added, so its row still shows and binds its own platform.
     */
    private void showLoginTypes(Collection<WASdkLoginType> types) {
        if (types == null) {
            return;
        }

        adapter.clearItems(false);
        for (WASdkLoginType type : types) {
            String platform = type.getPlatform();
            if (StringUtil.isEmpty(platform) || ("GUEST").equals(platform)) {
                continue;
            }
            if (WASdkProperties.getInstance().isWebLoginPlatform(platform)) {
                platform = "WEB_LOGIN";
            }
            if (componentMap.containsKey(platform)) {
                adapter.addItem(type, false);
            }
        }
        adapter.notifyDataSetChanged();
        // The accounts are fetched only until one load succeeds, so a repeated call does not query
        // them again.
        if (!accountsLoaded) {
            loadAccounts();
        }
    }

    /**
     * Acts only when the host is a WAAccountActivity, where it sets the result and exits. Under
     * any other host nothing happens.
     */
    private void finishWithResult(int resultCode, Bundle data) {
        Activity activity = getActivity();

        if (activity instanceof WAAccountActivity) {
            WAAccountActivity accountActivity = (WAAccountActivity) activity;
            accountActivity.setResult(resultCode, data);
            accountActivity.exit();
        }
    }

    /**
     * The title is set only when the host is a WAAccountActivity.
     */
    private void setTitle() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setTitleText(R.string.wa_sdk_account_manager);
        }
    }

    /**
     * Opens the login UI. A cancel does nothing, an error logs and shows a toast, and a success
     * finishes the host with code 2 and the login result.
     */
    private void switchAccount() {
        WACallback<WALoginResult> callback = new WACallback<WALoginResult>() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String msg, WALoginResult result, Throwable error) {
                LogUtil.e(LogTags.TAG, "账号切换失败：" + msg + "(" + code + ")");
                showShortToastResId(R.string.wa_sdk_switch_account_login_error);
            }

            @Override
            public void onSuccess(int code, String msg, WALoginResult result) {
                Bundle data = new Bundle();
                data.putParcelable("wa_sdk_extra_data", result);
                finishWithResult(2, data);
            }

        };
        WAUserProxy.loginUI(getActivity(), false, callback);
    }

    /**
     * The warning dialog is cancelled before the unbind starts.
     */
    private void unbindAfterConfirm(final String pType, final String pUid,
                                    final TextView accountIdText, final Button bindButton, DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        unbindAccount(pType, pUid, accountIdText, bindButton);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // componentMap must be filled before showLoginTypes runs, because it filters on these
        // keys.
        componentMap.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        adapter = new LoginTypeAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wa_sdk_fragment_account_manager, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the progress bar and adapter that the load touches already
        // exist.
        loadLoginTypes();
    }

}
