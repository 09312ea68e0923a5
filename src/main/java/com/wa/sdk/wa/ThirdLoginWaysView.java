/*
 * Shows a two-column grid of third-party login options inside an account dialog and starts the
 * login for the option picked. The constructor loads the user-module components, then setupViews
 * builds the grid and passes in the SDK's login types. setLoginTypes filters and remaps those
 * types before adding them to the adapter. A click logs in only when the presenter's autoShow flag
 * is true. It creates that platform's user component and reports through loginCallback, which
 * sends success to the result listener and shows errors in the dialog.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ThirdLoginWaysView extends BaseAccountDialog {

    private View waysLayout;
    private ThirdLoginAdapter adapter;
    /**
     * Used for grid clicks: success goes to resultListener when one is set, errors go to
     * showLoginError without their data, and cancels are ignored.
     */
    private final WACallback loginCallback = new WACallback<WALoginResult>() {

        @Override
        public void onSuccess(int code, String msg, WALoginResult data) {
            handleSuccess(code, msg, data);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(int code, String msg, WALoginResult data, Throwable t) {
            handleError(code, msg, data, t);
        }

        public void handleSuccess(int code, String msg, WALoginResult data) {
            if (resultListener != null) {
                resultListener.onLoginResult(code, msg, data);
            }
        }

        public void handleError(int code, String msg, WALoginResult data, Throwable t) {
            showLoginError(code, msg, null, t);
        }
    };
    private String extraInfo;
    private LoginResultListener resultListener;
    private Collection loginTypes;
    /**
     * Components of the "USR" module, looked up by platform name; an option appears only when its
     * platform, after remapping, is a key here.
     */
    private final Map userComponents = new HashMap<>();

    public ThirdLoginWaysView(Dialog dialog, FloatingFlags status) {
        super(dialog, status);
        // Filled before setupViews, because setLoginTypes checks it while building the grid.
        userComponents.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        setupViews();
    }

    @Override
    public void setAccount(String account) {
        // The account string becomes the extra data passed to the platform login.
        extraInfo = account;
    }

    public void setLoginTypes(Collection types) {
        loginTypes = types;
        // hasWingaType reads the loginTypes field, so it must be assigned on the line above first.
        getPresenter().wingaEnabled = hasWingaType();
        if (types != null) {
            for (Iterator iterator = types.iterator(); iterator.hasNext(); ) {
                WASdkLoginType type = (WASdkLoginType) iterator.next();
                String platform = type.getPlatform();
                String logoUrl = type.getLogoUrl();
                // WINGA never appears in the grid; hasWingaType reports it on its own.
                if ("WINGA".equals(platform)) {
                    continue;
                }
                // The remapped name is used only for the component check, and the item keeps its
                // own platform; web-login types are listed as "WEB_LOGIN" only when official, and
                // a GUEST type needs a "WINGA" component.
                if (WASdkProperties.getInstance().isWebLoginPlatform(platform)) {
                    if (type.isOfficial()) {
                        platform = "WEB_LOGIN";
                    } else {
                        LogUtil.d(LogTags.TAG, "平台：" + type.getPlatform() + ", " + "非官网包，不展示在登录界面");
                        continue;
                    }
                } else if ("GUEST".equals(platform)) {
                    platform = "WINGA";
                }

                // Types whose logo URL is empty or the literal text "null" are skipped.
                boolean hasLogo = !(TextUtils.isEmpty(logoUrl) || "null".equals(logoUrl));
                if (!userComponents.containsKey(platform) || !hasLogo) {
                    continue;
                }
                adapter.addItem(type);
            }
            // Notifies once after the loop, even when nothing was added.
            adapter.notifyDataSetChanged();
        }
    }

    public void setLayoutVisible(boolean visible) {
        waysLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean hasWingaType() {
        if (loginTypes != null) {
            for (Iterator iterator = loginTypes.iterator(); iterator.hasNext(); ) {
                WASdkLoginType type = (WASdkLoginType) iterator.next();
                if ("WINGA".equals(type.getPlatform())) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * True only when the grid is empty and WINGA is not offered either.
     */
    public boolean isNoLoginAvailable() {
        return isAdapterEmpty() && !hasWingaType();
    }

    public boolean isAdapterEmpty() {
        return adapter.isEmpty();
    }

    private void onLoginTypeClicked(WASdkLoginType loginType) {
        if (loginType != null) {
            if (getPresenter().autoShow) {
                // Logs in with the type's own platform name, for example GUEST rather than the
                // WINGA name used for filtering.
                login(loginType.getPlatform(), loginCallback);
            } else {
                showToast(R.string.please_agree_to_the_policy_first);
            }
        }
    }

    private void setupViews() {
        waysLayout = findView(R.id.layout_third_login_ways);
        // GridLayoutManager extends LinearLayoutManager, which is why the variable has that type.
        LinearLayoutManager mLayoutManager = new GridLayoutManager(getHostContext(), 2, LinearLayoutManager.VERTICAL, false);
        RecyclerView waysView = (RecyclerView) findView(R.id.wa_recv_third_login);
        waysView.setLayoutManager(mLayoutManager);
        float density = getHostContext().getResources().getDisplayMetrics().density;
        // Converts dp to px with rounding: at density 2.75, 20 dp gives (int)55.5 = 55 px and 4 dp
        // gives (int)11.5 = 11 px.
        int horizontalSpace = (int) (20.0F * density + 0.5F);
        int verticalSpace = (int) (4.0F * density + 0.5F);
        waysView.addItemDecoration(new GridSpacingItemDecoration(2, horizontalSpace, verticalSpace, false));
        adapter = new ThirdLoginAdapter();
        adapter.setClickListener(item -> onLoginTypeClicked(item));
        waysView.setAdapter(adapter);
        // The grid is filled last, after the adapter and click listener exist.
        setLoginTypes(WASdkLogin.getInstance().getLoginTypeData());
    }

    public void release() {
        dismissLoading();
        // Hides any loading indicator before dropping the dialog reference that login casts to
        // reach the activity.
        dialog = null;
    }

    public void setResultListener(LoginResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void login(String who, final WACallback callback) {
        WAIUser user = null;
        // The platform must be supported for the USR module and resolve to a component; otherwise
        // the callback gets -102 with the platform named.
        if (WASdkProperties.getInstance().isComponentSupported(who, "USR")) {
            WAComponent component = WASdkProperties.getInstance().getComponent(who, "USR");
            if (component != null) {
                user = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            }
        }

        if (user != null) {
            showLoading();
            String extraInfoTmp = extraInfo;
            // Multi-platform modules get the extra info wrapped with the platform name; others get
            // it unchanged.
            if (WASdkProperties.getInstance().isMultiPlatformModule(who)) {
                extraInfoTmp = WAUtil.extraWrapper(who, extraInfo);
            }
            // Every outcome dismisses the loading indicator before it is forwarded to the given
            // callback.
            user.login(((LoginDialog2) dialog).getActivity(), false, new WACallback<WALoginResult>() {
                @Override
                public void onSuccess(int code, String msg, WALoginResult data) {
                    handleSuccess(code, msg, data);
                }

                @Override
                public void onCancel() {
                    dismissLoading();
                    callback.onCancel();
                }

                @Override
                public void onError(int code, String msg, WALoginResult data, Throwable t) {
                    handleError(code, msg, data, t);
                }

                public void handleSuccess(int code, String msg, WALoginResult data) {
                    dismissLoading();
                    callback.onSuccess(code, msg, data);
                }

                public void handleError(int code, String msg, WALoginResult data, Throwable t) {
                    dismissLoading();
                    callback.onError(code, msg, data, t);
                }
            }, extraInfoTmp);
        } else {
            // Reported at once with no loading shown; this path calls the callback without a null
            // check.
            callback.onError(-102, "Login are not supported by platform: \"" + who + "\"", null, null);
        }
    }

    public interface LoginResultListener {
        void onLoginResult(int code, String msg, WALoginResult data);
    }

}
