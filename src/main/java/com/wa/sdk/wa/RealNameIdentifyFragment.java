/*
 * Collects a name and ID number and validates them locally. It then runs two requests in sequence:
 * deleteAccountWithCode with the entered name and ID, and, on its success, requestDeleteAccount.
 * Success of the second shows AccountDeletionSuccessFragment with the apply and delete dates; any
 * failure or cancel shows a toast. The loading dialog stays up across both requests and is closed
 * on every callback path except the first success, which hands over to the second request.
 */
package com.wa.sdk.wa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WADeleteResult;

public class RealNameIdentifyFragment extends BaseUserFragment {

    private EditText nameEditText;
    private EditText idNumberEditText;

    public RealNameIdentifyFragment() {
    }

    public static RealNameIdentifyFragment newInstance() {
        return new RealNameIdentifyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_identify_check, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Cancel closes the screen; next starts submission.
     */
    private void bindViews(View view) {
        nameEditText = view.findViewById(R.id.wa_sdk_edt_name);
        idNumberEditText = view.findViewById(R.id.wa_sdk_edt_idnum);
        TextView cancel = view.findViewById(R.id.wa_sdk_tv_cancel);
        TextView next = view.findViewById(R.id.wa_sdk_tv_next);
        cancel.setOnClickListener(this::onCancelClick);
        next.setOnClickListener(this::onNextClick);
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onNextClick(View view) {
        submitRealNameAuth();
    }

    /**
     * Validation stops at the first failure, each with its own toast: invalid name, then empty ID,
     * then malformed ID.
     */
    private void submitRealNameAuth() {
        String name = nameEditText.getText().toString().trim();
        LogUtil.d(LogTags.TAG, "名字：" + name);
        // Replaces the bullet character with the middle dot, the separator isValidName accepts,
        // before validating.
        if (name.contains("•")) {
            name = name.replace("•", "·");
            LogUtil.d(LogTags.TAG, "名字修改为：" + name);
        }
        if (!RealNameHelper.isValidName(name)) {
            showShortToast(R.string.wa_sdk_id_card_name_hint);
            return;
        }
        String idCardNumber = idNumberEditText.getText().toString().trim();
        LogUtil.d(LogTags.TAG, "身份证：" + idCardNumber);
        // Checked apart from the pattern so an empty field gets the hint toast rather than the
        // invalid-number one.
        if (StringUtil.isEmpty(idCardNumber)) {
            showShortToast(R.string.wa_sdk_id_card_number_hint);
            return;
        }
        if (!RealNameHelper.isValidIdNumber(idCardNumber)) {
            showShortToast(R.string.wa_sdk_id_card_number_invalid);
            return;
        }
        // Shown once and kept open through both requests.
        showLoadingDialog(null, false, false, null);
        AccountDeletionManager.getInstance().deleteAccountWithCode(name, idCardNumber, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int resultCode, String message, WAResult data) {
                // The loading dialog stays open here because the second request follows.
                requestAccountDeletion();
            }

            @Override
            public void onError(int resultCode, String message, WAResult data, Throwable t) {
                cancelLoadingDialog();
                onRequestError(resultCode, message);
            }

            @Override
            public void onCancel() {
                cancelLoadingDialog();
                showShortToast(R.string.wa_sdk_cancel);
            }
        });
    }

    private void requestAccountDeletion() {
        WAUserProxy.requestDeleteAccount(new WACallback<WADeleteResult>() {
            @Override
            public void onSuccess(int resultCode, String message, WADeleteResult data) {
                cancelLoadingDialog();
                showFragment(AccountDeletionSuccessFragment.newInstance(data.getApplyDate(), data.getDeleteDate()));
            }

            @Override
            public void onError(int resultCode, String message, WADeleteResult data, Throwable t) {
                cancelLoadingDialog();
                onRequestError(resultCode, message);
            }

            @Override
            public void onCancel() {
                cancelLoadingDialog();
                showShortToast(R.string.wa_sdk_cancel);
            }
        });
    }

    /**
     * A code of -402 shows the network-error text; any other code shows the code and the server
     * message.
     */
    protected void onRequestError(int resultCode, String message) {
        if (resultCode == -402) {
            showLongToast(R.string.wa_sdk_network_error);
        } else {
            showToast("请求失败(" + resultCode + "):" + message);
        }
    }
}
