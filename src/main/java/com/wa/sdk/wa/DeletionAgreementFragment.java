/*
 * Shows the account-deletion agreement screen and decides what happens when the user continues.
 * bindViews reads the protocol URL and the buffer-day count from the online client parameters,
 * builds the agreement text, and makes the agreement phrase clickable in red in both the body and
 * the "have read" label. Either link opens the protocol page in a WebPayDialog. The next button
 * requires the checkbox to be ticked. It then either moves to real-name identification or asks
 * AccountDeletionManager to delete the current account, and on success it shows the success
 * fragment with the apply and delete dates.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.wa.common.utils.SpannableUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

public class DeletionAgreementFragment extends BaseFragment {
    private CheckBox agreeCheckBox;
    /**
     * Set in bindViews and read by openProtocolPage; when it is empty the agreement links only
     * log.
     */
    private String protocolUrl;

    /**
     * Public no-arg constructor required for framework re-instantiation; prefer newInstance().
     */
    public DeletionAgreementFragment() {
    }

    /**
     * Called once from onCreateView with the inflated root, so these views belong to the
     * fragment's own layout.
     */
    private void bindViews(View view) {
        TextView content = view.findViewById(R.id.wa_sdk_tv_content);
        agreeCheckBox = view.findViewById(R.id.wa_sdk_cb_id_read);
        TextView confirmLabel = view.findViewById(R.id.wa_sdk_tv_i_read);
        TextView cancel = view.findViewById(R.id.wa_sdk_tv_cancel);
        TextView nextButton = view.findViewById(R.id.wa_sdk_tv_next);
        // The client parameter object is used without a null check, so the online parameters must
        // already be loaded when this screen is created.
        WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
        protocolUrl = parameterResult.getDeleteAccountProtocolURL();
        int day = parameterResult.getAccountDeleteBufferDays();

        String agreementKey = getString(R.string.wasdk_ad_agreement_match1);
        // The day count fills three format arguments of the agreement string resource.
        String deleteDayString = getString(R.string.wasdk_ad_agreement_content, day, day, day);
        // The day count as plain text, for example 30 becomes "30", which SpannableUtils colours
        // red inside the body text.
        String specialKey = "" + day;
        // Underlining is turned off and the colour forced to red so the agreement phrase reads as
        // a highlighted link.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openProtocolPage();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.RED);
            }
        };
        SpannableUtils
                .with(content, deleteDayString)
                .setClick(agreementKey, clickableSpan)
                .setColor(specialKey, Color.RED)
                .complete();

        // The "have read" label gets its own span on the same agreement phrase, so the protocol
        // page can be opened from the checkbox label too.
        SpannableUtils
                .with(confirmLabel, getString(R.string.wasdk_ad_agreement_haveread))
                .setClick(agreementKey, new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        openProtocolPage();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                        ds.setColor(Color.RED);
                    }
                })
                .complete();

        // Both buttons use DebouncedClickListener, which keeps rapid taps from triggering a double
        // navigation or a second deletion request.
        cancel.setOnClickListener(new BaseLoginController.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                goBack();
            }
        });

        nextButton.setOnClickListener(new BaseLoginController.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                proceedToDelete();
            }
        });
    }

    private void proceedToDelete() {
        // Without the checkbox ticked, nothing proceeds and the user is reminded to read the
        // agreement.
        if (!agreeCheckBox.isChecked()) {
            showToast(R.string.wasdk_ad_agreement_readalert);

            return;
        }

        // When identity checking is available, deletion is handed to RealNameIdentifyFragment and
        // no delete request is sent from here.
        if (WAUserProxy.canCheckIdentity()) {
            startFragment(RealNameIdentifyFragment.newInstance());
        } else {
            AccountDeletionManager
                    .getInstance()
                    .deleteCurrentUserAccount(new WACallback<WADeleteResult>() {
                        @Override
                        public void onSuccess(int code, String message, WADeleteResult data) {
                            // The result is dereferenced directly, so a success call must carry a
                            // non-null WADeleteResult with both dates.
                            startFragment(AccountDeletionSuccessFragment.newInstance(
                                    data.getApplyDate(),
                                    data.getDeleteDate()));
                        }

                        @Override
                        public void onCancel() {
                            showToast(R.string.wa_sdk_cancel);
                        }

                        @Override
                        public void onError(int code, String message, WADeleteResult data, Throwable throwable) {
                            // Shows the raw code and message, for example "Error:500,server busy".
                            String tips = "Error:" + code + "," + message;

                            showToastMessage(tips);
                        }
                    });
        }
    }

    public static DeletionAgreementFragment newInstance() {
        return new DeletionAgreementFragment();
    }

    /**
     * Bails out with a log entry when the fragment is detached (no context) or the client
     * parameters gave no protocol URL.
     */
    private void openProtocolPage() {
        Context context = getContext();
        String url = protocolUrl;
        if (null == context || TextUtils.isEmpty(url)) {
            LogUtil.e(LogTags.TAG, "Context:" + context + " url:" + url);
            return;
        }
        WebPayDialog dialog = new WebPayDialog(context);
        // No cancel callback is set, so closing the page only closes the dialog.
        dialog.setCancelCallback(null);
        dialog.loadPage(getString(R.string.wasdk_ad_agreement_match1), url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View root = inflater.inflate(
                R.layout.wa_sdk_fragment_deletion_agreement, container, false);
        bindViews(root);

        return root;
    }
}
