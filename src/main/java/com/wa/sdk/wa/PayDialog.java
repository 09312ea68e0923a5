/*
 * Shows a centered dialog listing the pay channels of one product, limited to channels whose pay
 * component is available, and starts the payment for the tapped channel. A tap sets a short click
 * guard and shows a loading dialog, then routes by pay method: 1 goes to the component named by
 * the channel, 2 to the WEBPAY component and 3 to PaymentCenterHelper. Payment results come back
 * through payCallback, which forwards them to the caller's callback and calls finishPayFlow to
 * drop the guard and the loading dialog. Static fields hold the current dialog, the shared loading
 * dialog and the order and extra info strings, so showPayDialog refuses to open a second dialog
 * while one is showing.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.wa.common.utils.ImageUtils;
import com.wa.sdk.wa.pay.PayManager;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付窗口
 */

public class PayDialog extends Dialog {

    /**
     * Shared by all instances; set by showLoading and cleared by finishPayFlow.
     */
    private static LoadingDialog loadingDialog;
    /**
     * Cleared on cancel and by dismissCurrent; while it is non-null and showing, it blocks
     * showPayDialog.
     */
    private static PayDialog currentDialog;
    /**
     * Written by showPayDialog before construction and read at tap time as the order passed to the
     * pay components.
     */
    private static String orderInfo;
    private static String extInfo;

    private WACallback callback;
    private ChannelAdapter channelAdapter;
    /**
     * True from a tap until finishPayFlow or the one-second guard message, whichever comes first;
     * taps in that window are ignored.
     */
    private boolean payInProgress = false;
    private final ClickGuardHandler clickGuardHandler = new ClickGuardHandler();
    private String selectedChannelName = null;
    private boolean loadingDismissed = false;

    /**
     * Resolves a resource by name at runtime. Resources.getIdentifier returns 0 when the name is
     * absent, and a theme of 0 makes Dialog fall back to its default theme.
     */
    private static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * productId selects the product whose channels are listed. showPayDialog passes its order text
     * here, so the same string serves as both product id and order info.
     */
    public PayDialog(Context context, String productId) {
        super(context, getResourceId(context, "WASdkPayDialogTheme", "style"));
        setupDialog(context, productId);
    }


    /**
     * A second call while a dialog is showing returns without calling payCallback. The static
     * strings are overwritten first because orderInfo is the constructor argument, and both
     * strings are read again at tap time.
     */
    public static void showPayDialog(Activity activity, String orderText, String extInfoText, WACallback payCallback) {
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }
        orderInfo = orderText;
        extInfo = extInfoText;
        currentDialog = new PayDialog(activity, orderInfo);
        currentDialog.showWithCallback(payCallback);
    }

    private void bindViews(Context context) {
        // Calls cancel() rather than dismiss() so the cancel listener set in setupDialog runs and
        // reports onCancel.
        findViewById(R.id.wa_sdk_web_pay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        TextView rechargeView = (TextView) findViewById(R.id.wa_sdk_recharge);
        GridView gridView = (GridView) findViewById(R.id.wa_sdk_gv_pay_form);
        channelAdapter = new ChannelAdapter(getContext());
        gridView.setAdapter(channelAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while a previous tap is still within its guard window.
                if (payInProgress) {
                    return;
                }
                startClickGuard();
                showLoading();
                loadingDismissed = false;
                WASdkPayChannel payChannel = channelAdapter.getItem(position);
                if (payChannel == null) {
                    return;
                }

                // Methods 1 and 2 return as soon as a pay component takes over, which leaves the
                // loading dialog up until payCallback calls finishPayFlow. Error paths and method
                // 3 break instead and reach finishPayFlow below. On error paths finishPayFlow runs
                // twice, once through payCallback; the second run only resets the same flags.
                switch (payChannel.getPayMethod()) {
                    case 1:
                        String channelName = payChannel.getChannelName();
                        selectedChannelName = channelName;
                        if (WASdkProperties.getInstance().isComponentSupported(channelName, "PAY")) {
                            WAIPay payComponent = (WAIPay) WAComponentFactory.createComponent(channelName, "PAY");
                            if (payComponent != null) {
                                // For WECHAT the report is scheduled before pay starts; for web
                                // pay it is scheduled after payUI.
                                if ("WECHAT".equals(channelName)) {
                                    OrderReportManager.getInstance().scheduleReport();
                                }
                                payComponent.pay(PayDialog.this.getActivity(), orderInfo, extInfo, payCallback);
                                return;
                            }
                            if (payCallback != null) {
                                payCallback.onError(-102, "Pay api not supported for " + channelName + " platform", null, null);
                            }
                        } else if (payCallback != null) {
                            payCallback.onError(-102, "Pay api not supported for " + channelName + " platform", null, null);
                        }
                        break;
                    case 2:
                        if (WASdkProperties.getInstance().isComponentSupported("WEBPAY", "PAY")) {
                            WAIPay payComponent = (WAIPay) WAComponentFactory.createComponent("WEBPAY", "PAY");
                            if (payComponent != null) {
                                // extInfo is stored on the channel because payUI receives the
                                // channel, not the info strings.
                                payChannel.setExtInfo(extInfo);
                                payComponent.payUI(PayDialog.this.getActivity(), payChannel, payCallback);
                                OrderReportManager.getInstance().scheduleReport();
                                return;
                            }
                            if (payCallback != null) {
                                payCallback.onError(-102, "WebPay is not supported", null, null);
                            }
                        } else if (payCallback != null) {
                            payCallback.onError(-102, "WebPay is not supported", null, null);
                        }
                        break;
                    case 3:
                        // Casts the constructor's context to Activity, which throws for any other
                        // context. payCallback is not passed to the payment center, so
                        // finishPayFlow closes the loading dialog right away.
                        new PaymentCenterHelper().showPaymentCenterDialog((Activity) context, payChannel);
                        OrderReportManager.getInstance().scheduleReport();
                        break;
                    default:
                        if (payCallback != null) {
                            payCallback.onError(400, "Unknown pay method", null, null);
                        }
                        break;
                }
                finishPayFlow();
            }
        });
    }

    private void setupDialog(Context context, String productId) {
        // The layout must be set before bindViews looks up its views. bindViews must also create
        // the adapter before loadChannels runs, because loadChannels returns early while the
        // adapter is null.
        setContentView(R.layout.wa_sdk_layout_pay_form);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }


        bindViews(context);
        loadChannels(productId);

        // Clearing currentDialog here lets the next showPayDialog open a new dialog after a back
        // press or the back button.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                currentDialog = null;
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Leaves the grid empty, without any callback, when the id is empty, the product cache is
     * empty, or the product is unknown or has no channels. Otherwise the list is rebuilt in the
     * product's order, keeping only usable channels.
     */
    private void loadChannels(String productId) {
        if (channelAdapter == null || StringUtil.isEmpty(productId)) {
            return;
        }
        if (PayManager.getInstance().isCacheEmpty()) {
            return;
        }
        ProductInfo productInfo = PayManager.getInstance().getProduct(productId);
        if (productInfo == null || productInfo.getPayChannels().isEmpty()) {
            return;
        }
        channelAdapter.clearChannels(true);
        List<WASdkPayChannel> payChannels = productInfo.getPayChannels();
        Map<String, ?> payComponents = WASdkProperties.getInstance().getComponentsByModule("PAY");
        // Example: take channels WECHAT (method 1), a web channel (2), a center channel (3) and
        // one with method 4, with only a WECHAT component registered under PAY. WECHAT and the
        // center channel are shown. The web channel needs a WEBPAY component, and method 4 is
        // never shown.
        for (WASdkPayChannel channel : payChannels) {
            boolean supported;
            switch (channel.getPayMethod()) {
                case 1:
                    supported = payComponents.containsKey(channel.getChannelName());
                    break;
                case 2:
                    supported = payComponents.containsKey("WEBPAY");
                    break;
                default:
                    supported = channel.getPayMethod() == 3;
                    break;
            }
            if (supported) {
                channelAdapter.addChannel(channel, true);
            }
        }
    }

    /**
     * Acts on the static current dialog, not necessarily on this one. dismiss() does not fire the
     * cancel listener, so the caller's callback hears nothing from this path.
     */
    private void dismissCurrent() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;
    }

    /**
     * Repeated calls only reset the same flags; the shared loading dialog is cancelled once and
     * then set to null.
     */
    private void finishPayFlow() {
        clearClickGuard();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDismissed = true;
    }

    /**
     * Lets code outside the dialog end the flow and close the dialog; the caller's callback is not
     * notified.
     */
    public static void dismissActive() {
        if (currentDialog == null) {
            return;
        }
        currentDialog.finishPayFlow();
        currentDialog.dismissCurrent();
    }

    /**
     * Unwraps at most one ContextWrapper layer; any other context throws RuntimeException.
     */
    private Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        throw new RuntimeException("Unable to get Activity.");
    }

    /**
     * Only one clear message is pending at a time, so repeated taps do not extend the window. A
     * tap at 0 ms clears the guard at 1000 ms even if the payment is still running.
     */
    private void startClickGuard() {
        payInProgress = true;
        if (clickGuardHandler.hasMessages(0)) {
            return;
        }
        clickGuardHandler.sendEmptyMessageDelayed(0, 1000L);
    }

    private void clearClickGuard() {
        payInProgress = false;
    }

    /**
     * Reuses a loading dialog that is already showing. If the user cancels it, the pay dialog is
     * dismissed without notifying the caller.
     */
    private void showLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null, true, false, new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissCurrent();
                }
            });
        }
    }

    /**
     * The callback is stored before show() so that cancel and pay results reach it.
     */
    public void showWithCallback(WACallback callback) {
        this.callback = callback;
        setCanceledOnTouchOutside(false);
        show();
    }

    /**
     * Backs the grid with an in-memory channel list that only loadChannels fills.
     */
    private class ChannelAdapter extends BaseAdapter {

        private List<WASdkPayChannel> channels = new ArrayList();

        private Context context;

        public ChannelAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public WASdkPayChannel getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through a holder kept in the view tag. Without a logo URL, the default
         * background and the channel name are shown at once. With a URL, the row waits for the
         * image: on success the progress bar goes and the name is hidden but keeps its space; on
         * failure the default background and the name are shown.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChannelViewHolder holder;
            if (convertView == null) {
                holder = new ChannelViewHolder();
                convertView = View.inflate(context, R.layout.wa_sdk_item_pay_form, null);
                holder.logoView = convertView.findViewById(R.id.wa_web_pay_logo);
                holder.progressBar = convertView.findViewById(R.id.wa_web_pay_progress_bar);
                holder.nameView = convertView.findViewById(R.id.wa_sdk_tv_item_pay_form_name);
                convertView.setTag(holder);
            } else {
                holder = (ChannelViewHolder) convertView.getTag();
            }

            final WASdkPayChannel channel = getItem(position);
            String logoUrl = channel.getLogoUrl();
            if (StringUtil.isEmpty(logoUrl)) {
                holder.logoView.setImageResource(R.drawable.wa_sdk_shape_default_pay_bg);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(channel.getChannelName());
                holder.progressBar.setVisibility(View.GONE);
            } else {
                final ChannelViewHolder capturedHolder = holder;
                ImageUtils.loadImage(context, logoUrl, holder.logoView, new ImageUtils.ImageLoadCallback() {
                    @Override
                    public void success() {
                        capturedHolder.progressBar.setVisibility(View.GONE);
                        capturedHolder.nameView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void fail(Exception e) {
                        capturedHolder.logoView.setImageResource(R.drawable.wa_sdk_shape_default_pay_bg);
                        capturedHolder.nameView.setVisibility(View.VISIBLE);
                        capturedHolder.nameView.setText(channel.getChannelName());
                        capturedHolder.progressBar.setVisibility(View.GONE);
                    }
                });
            }
            return convertView;
        }

        @Override
        public boolean isEmpty() {
            return channels.isEmpty();
        }

        /**
         * Null channels are skipped; with autoRefresh true the grid redraws after each add.
         */
        public void addChannel(WASdkPayChannel channel, boolean autoRefresh) {
            if (channel == null) {
                return;
            }
            channels.add(channel);
            if (autoRefresh) {
                notifyDataSetChanged();
            }
        }

        public void clearChannels(boolean autoRefresh) {
            channels.clear();
            if (autoRefresh) {
                notifyDataSetChanged();
            }
        }


    }

    private class ChannelViewHolder {
        ImageView logoView;
        ProgressBar progressBar;
        TextView nameView;
    }

    /**
     * Bound to the main looper, so the guard flag is cleared on the UI thread, the same thread
     * whose tap handler reads it.
     */
    private class ClickGuardHandler extends Handler {
        static final int MSG_PAY_CLICK_LOCK = 0;

        public ClickGuardHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PAY_CLICK_LOCK) {
                PayDialog.this.clearClickGuard();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Initialized with the other field initializers before the constructor body runs, so it
     * already exists when setupDialog wires the grid. Each outcome goes to the caller's callback
     * first, then finishPayFlow closes the loading dialog and the guard; data is cast to
     * WAPurchaseResult.
     */
    private WACallback payCallback = new WACallback() {
        @Override
        public void onSuccess(int code, String msg, Object data) {
            onPaySuccess(code, msg, (WAPurchaseResult) data);
        }

        @Override
        public void onError(int code, String msg, Object data, Throwable e) {
            onPayError(code, msg, (WAPurchaseResult) data, e);
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
            finishPayFlow();
        }

        public void onPaySuccess(int code, String msg, WAPurchaseResult data) {
            if (callback != null) {
                callback.onSuccess(code, msg, data);
            }
            finishPayFlow();
        }

        public void onPayError(int code, String msg, WAPurchaseResult data, Throwable e) {
            if (callback != null) {
                callback.onError(code, msg, data, e);
            }
            finishPayFlow();
        }
    };
}
