/*
 * Lets the user set a new password for an account identified by a mobile number and verification
 * code read from the fragment's arguments. It validates two password fields and then calls
 * WAUserService.updatePassword. On success, it parses the returned data into a login result,
 * stores it in the arguments bundle as the page result, and either opens the real-name page or
 * closes. On error, each code decides whether to show a message or toast, set a result and close.
 * Back navigation sets a cancelled result and finishes the page.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import org.json.JSONException;
import org.json.JSONObject;

//设置密码页面
public class SetPasswordFragment extends AccountInputValidator {
    private AsyncTask requestTask = null;
    private AsyncTask secondRequestTask = null;

    //使用参数生成一个修改密码页面
    public static SetPasswordFragment newInstance(Bundle args) {
        // Arguments are attached only when non-null; submitPassword and handleSuccess both handle
        // missing arguments by using defaults or a fresh bundle.
        SetPasswordFragment fragment = new SetPasswordFragment();
        if (null != args) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    private EditText newPasswordField;
    private EditText confirmPasswordField;

    private void initViews(View view) {
        // The shared title bar is reused: the back button and the submit button both route to this
        // fragment's onClick, the title shows the reset text and the logo is hidden.
        ImageButton backBtn = view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backBtn.setImageResource(R.drawable.wa_sdk_back);
        backBtn.setOnClickListener(this);
        TextView tv = view.findViewById(R.id.tv_cn_user_titlebar_title);
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.wa_sdk_rest_password);
        view.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        newPasswordField = view.findViewById(R.id.et_set_pwd_new);
        confirmPasswordField = view.findViewById(R.id.et_set_pwd_confirm);
        setupPasswordField(newPasswordField);
        setupPasswordField(confirmPasswordField);

        view.findViewById(R.id.btn_set_pwd_submit).setOnClickListener(this);
    }

    //提交密码
    private void submitPassword() {
        //判断是不是为空
        String pwd = newPasswordField.getText().toString().trim();
        // The checks run in a fixed order and stop at the first failure, so the user sees one
        // message at a time: empty new password, then strength, then empty confirmation, then
        // mismatch.
        if (StringUtil.isEmpty(pwd)) {
            showMessage(R.string.wa_sdk_new_password_is_empty);
            return;
        }
        //判断密码格式是否正确
        if (checkPasswordStrength(pwd) != 0) {
            showMessage(R.string.wa_sdk_please_enter_right_psw);
            return;
        }

        //确保两次相同
        String confirmPwd = confirmPasswordField.getText().toString().trim();
        if (StringUtil.isEmpty(confirmPwd)) {
            showMessage(R.string.wa_sdk_please_enter_confirm_password);
            return;
        }

        if (!confirmPwd.equals(pwd)) {
            showMessage(R.string.wa_sdk_password_is_diff);
            return;
        }

        // Every callback path clears this indicator, because onCancel, handleSuccess and
        // handleError each call dismissLoading first.
        showLoading(getString(R.string.wa_sdk_update_password_loading), false, false, null);

        boolean newTokenFlag = false;
        String enterMobileNumber = "", smsCode = "";

        Bundle args = getArguments();
        if (null != args) {
            // If the arguments or keys are missing, these fall back to false and empty strings,
            // which are passed to updatePassword as they are.
            newTokenFlag = args.getBoolean("extra_enable_cache", false);
            enterMobileNumber = args.getString("extra_mobile", "");
            smsCode = args.getString("extra_verification_code", "");
        }

        // Only the mobile number, the new password, the verification code, the constant 1 and the
        // cache flag are passed; the other two string parameters are null.
        WAUserService.getInstance().updatePassword(null, enterMobileNumber, null,
                pwd, smsCode, 1, newTokenFlag, new WACallback() {
                    @Override
                    public void onCancel() {
                        dismissLoading();
                    }

                    @Override
                    public void onError(int code, String message, Object extra, Throwable e) {
                        // Extras are cast to WAResult here, so the private helpers below work with
                        // the typed result.
                        handleError(code, message, (WAResult) extra, e);
                    }

                    @Override
                    public void onSuccess(int code, String tag, Object extra) {
                        handleSuccess(code, tag, (WAResult) extra);
                    }


                    private void handleSuccess(int code, String tag, WAResult extra) {
                        dismissLoading();
                        // A null result counts as a failure even though onSuccess was called.
                        if (null == extra) {
                            LogUtil.e(LogTags.TAG, "CNSetPwdFragment--Update password: " + tag);
                            showMessage(R.string.wa_sdk_update_password_faild);
                            return;
                        }

                        // The data is read as a String and parsed as a WINGA login; a null parse
                        // result also counts as a failure.
                        WALoginResult loginResult = WAUserService.getInstance().parseLoginResult("WINGA", (String) extra.getData());
                        if (null == loginResult) {
                            LogUtil.e(LogTags.TAG, "CNSetPwdFragment--Update password failed: " + tag);
                            showMessage(R.string.wa_sdk_update_password_faild);
                            return;
                        }

                        Intent data = new Intent();
                        // The result bundle reuses the fragment's own arguments when present, so
                        // the mobile, code and cache extras travel back together with the login
                        // result.
                        Bundle bundle = getArguments();
                        if (null == bundle) {
                            bundle = new Bundle();
                        }
                        bundle.putParcelable("extra_login_result_data", loginResult);
                        data.putExtras(bundle);
                        // The result is set before the next page is chosen, so it is in place
                        // whether the page closes or the real-name page opens.
                        setResult(Activity.RESULT_OK, data);

                        int realNameType = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                        // The online client parameter and the user's real-name status decide
                        // whether real-name verification follows; the bundle passed on carries the
                        // login result and both real-name type values.
                        if (CNProtectChecker.isShowRealNameLogin(realNameType, loginResult.getUserRealNameStatus())) {
                            bundle.putInt("extra_real_name_type_2", realNameType);
                            bundle.putInt("extra_real_name_type_1", 1);
                            startFragment(RealNameAuthFragment.newInstance(bundle));
                        } else {
                            closePage();
                        }

                    }

                    private void handleError(int code, String tag, WAResult extra, Throwable cause) {
                        dismissLoading();
                        switch (code) {
                            // Both codes show the server message as a toast, report the code
                            // itself as the result code and close the page.
                            case 4073:
                            case 4072:
                                showToastText((CharSequence) tag);
                                setResultCode(code);
                                closePage();
                                break;
                            // These two codes map to fixed server-error and network-error messages
                            // and leave the page open, so the user can submit again.
                            case 500:
                                showMessage(R.string.wa_sdk_server_error);
                                break;
                            case -402:
                                showMessage(R.string.wa_sdk_network_error);
                                break;
                            // The server message is shown, but no result is set and the page stays
                            // open.
                            case 4080:
                                showToastText((CharSequence) (tag));
                                break;
                            // Builds a login result from the response's userId,
                            // apply_delete_status and delete_date fields plus the code and
                            // message, then returns it with the code as the result. If the data is
                            // not valid JSON, the failure is logged and data stays null, but the
                            // toast, setResult and close still happen.
                            case 4084: {
                                //解析Data
                                Intent data = null;
                                try {
                                    JSONObject jsonObject = new JSONObject((String) extra.getData());
                                    WALoginResult loginResult = new WALoginResult();
                                    loginResult.setCode(code);
                                    loginResult.setMessage(tag);
                                    loginResult.setUserId(jsonObject.optString("userId"));
                                    loginResult.setApplyDeleteStatus(jsonObject.optInt("apply_delete_status"));
                                    loginResult.setDeleteDate(jsonObject.optString("delete_date"));
                                    data = new Intent();
                                    Bundle bundle = getArguments();
                                    if (null == bundle) {
                                        bundle = new Bundle();
                                    }
                                    bundle.putParcelable("extra_login_result_data", loginResult);
                                    data.putExtras(bundle);
                                } catch (JSONException e) {
                                    LogUtil.d("WA_INTERFACE_4.3.0", "账号删除CN结果解析失败：" + e.getMessage());
                                }
                                showToastText((CharSequence) tag);
                                setResult(code, data);
                                closePage();
                            }
                            break;
                            // Any other code shows a generic failure message and leaves the page
                            // open.
                            default:
                                showMessage(R.string.wa_sdk_update_password_faild);
                        }
                    }

                });
    }

    // ----- These below methods are Override from father class ---

    @Override
    public void onBackAction() {
        // The cancelled result is set after the parent's back handling and before the page
        // finishes, so the caller sees RESULT_CANCELED.
        super.onBackAction();
        setResultCode(Activity.RESULT_CANCELED);
        finishPage();
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the submit button are handled; any other click does nothing.
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onBackAction();
        } else if (R.id.btn_set_pwd_submit == id) {
            submitPassword();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container, because the fragment framework
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_set_pwd, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTask(requestTask);
        cancelTask(secondRequestTask);
    }
}
