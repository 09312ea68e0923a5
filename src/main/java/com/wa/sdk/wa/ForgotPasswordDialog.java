/*
 * Runs a three-step password recovery flow inside one dialog. Step 0 is shown by stepOne, step 1
 * by stepTwo and step 2 by stepThree, and showStep makes only the matching part visible. Finishing
 * step one moves to step two. Step two's reset callback reads the credentials from step one and,
 * on success, moves to step three. The close button goes from step two back to step one and
 * otherwise dismisses, and dismissing also calls into every part.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;

public class ForgotPasswordDialog extends Dialog {

    private FindPasswordController stepOne;

    private ResetPasswordDialog stepTwo;

    private BindSuccessPage stepThree;

    /**
     * Index of the visible step, 0 to 2; written only by showStep and read by the close button.
     */
    private int currentStep;
    private boolean useMobileLink;

    private ForgotPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ForgotPasswordDialog(Context context, boolean useMobileLink) {
        this(context, R.style.WASdkWaUiDialogTheme);
        this.useMobileLink = useMobileLink;
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.wa_sdk_dialog_forgot_password);
        setCanceledOnTouchOutside(false);

        Resources resources = getContext().getResources();
        float widthPixels = resources.getDisplayMetrics().widthPixels;
        float heightPixels = resources.getDisplayMetrics().heightPixels;
        boolean isPortrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Portrait uses 95% of the screen width and landscape 95% of the height, so a 1080x2340
        // screen gives a 1026 px wide dialog in either orientation.
        params.width = isPortrait ? (int) (widthPixels * 0.95f) : (int) (heightPixels * 0.95f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        // The step parts must exist before showStep, which calls into all three of them.
        initViews();
        showStep(0);
    }

    private void showStep(int step) {
        currentStep = step;
        stepOne.setLayoutVisible(step == 0);
        stepTwo.setPageVisible(step == 1);
        stepThree.setPageVisible(step == 2);
    }


    private void onCloseClick(View v) {
        if (currentStep == 1) {
            showStep(0);
            return;
        }
        dismiss();
    }

    private void initViews() {
        findViewById(R.id.wa_sdk_ibtn_close).setOnClickListener(this::onCloseClick);

        stepOne = new FindPasswordController(this);
        stepOne.setListener(this::onStepOneDone);

        stepTwo = new ResetPasswordDialog(this);
        stepTwo.setResetListener(new ResetPasswordDialog.ResetListener() {
            @Override
            public String[] getCredentials() {
                String[] credentials = stepOne.getCredentials();
                // Overwrites the third element of step one's array with the mobile-link flag, so
                // that array must hold at least three entries.
                credentials[2] = useMobileLink ? "1" : "0";
                return credentials;
            }

            @Override
            public void onResetSuccess() {
                showStep(2);
            }
        });

        stepThree = new BindSuccessPage(this);
    }


    private void onStepOneDone() {
        showStep(1);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        stepOne.release();
        stepTwo.cancel();
        stepThree.onShow();
    }
}
