/*
 * Reports whether account binding is on: any nonzero value of the online client parameter enables
 * it.
 */
package com.wa.sdk.wa;

import com.wa.sdk.wa.core.WASdkOnlineParameter;

/**
 * 绑定账号开关，取自在线参数
 */
public class BindAccountSwitch {

    public boolean isBindAccountEnabled(){
        return WASdkOnlineParameter.getInstance().getClientParameter().getEnableBindAccount()!=0;
    }
}
