/*
 * Controls the success page inside a bind dialog: the constructor finds the page layout and wires
 * its go-to-login button to dismiss the whole dialog, and setPageVisible shows the page or removes
 * it from layout.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

/**
 * 负责管理绑定成功页面的对象
 */
class BindSuccessPage extends BaseAccountDialog {

    private View successLayout;

    public BindSuccessPage(Dialog dialog) {
        super(dialog, null);

        initViews();
    }

    public void onShow() {
    }

    private void onGoToLoginClick(View v) {
        dialog.dismiss();
    }

    private void initViews() {
        successLayout = dialog.findViewById(R.id.wa_layout_page_success);
        Button goToLoginButton = dialog.findViewById(R.id.wa_btn_go_to_login);
        goToLoginButton.setOnClickListener(view -> onGoToLoginClick(view));
    }

    public void setPageVisible(boolean visible) {
        successLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
