/*
 * Checks account form input: a phone number passes only if it is exactly 11 digits starting with
 * 1, and otherwise a string resource message is shown through showMessage and false is returned. A
 * password is graded into the numeric codes listed on checkPasswordStrength, and no message is
 * shown for it.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.utils.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountInputValidator extends BaseFragment {

    protected boolean isValidPhone(String phone) {
        int resId;
        if (StringUtil.isEmpty(phone)) {
            resId = R.string.wa_sdk_mobile_is_empty;
        } else if (phone.length() < 11 || !phone.matches("1\\d{10}")) {
            resId = R.string.wa_sdk_please_enter_right_phone;
        } else {
            return true;
        }
        showMessage(resId);
        return false;
    }

    /**
     * 检查密码强度
     * @param psw
     * @return --- 0: 合法  1: 密码为空  2: 密码少于6位  3: 大于16位  4: 不含数字  5: 不含字母
     */
    protected int checkPasswordStrength(String psw) {
        int result = 0;
        if(StringUtil.isEmpty(psw)){
            return 1;
        }
        if(psw.length() < 6){
            return 2;
        }
        if(psw.length() > 16){
            return 3;
        }

        // Length is checked before content, so "abc12" gives 2. Digits are checked before letters,
        // so "abcdef" gives 4 and "123456" gives 5.
        Pattern pattern = Pattern.compile("\\d");
        Matcher matcher = pattern.matcher(psw);

        if(!matcher.find()){
            return 4;
        }

        Pattern pattern2 = Pattern.compile("[a-zA-Z]");
        Matcher matcher2 = pattern2.matcher(psw);

        if(!matcher2.find()){
            return 5;
        }

        return result;
    }
}
