/*
 * Resolves the customer service component on every call; a missing component makes isOpenAiHelp
 * report false and makes openAiHelpV2 only log an error.
 */
package com.wa.sdk.csc;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;

/**
 * Static entry point for customer service; calls go to the CSC component, and without one the
 * service counts as closed.
 */
public final class WACscProxy {

    private static WAICsc getCsc() {
        // Platform and module are both "CSC"; a registered class must extend WAICsc.
        return (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
    }

    public static boolean isOpenAiHelp() {
        WAICsc csc = getCsc();
        return csc != null && csc.isOpenAiHelp();
    }

    public static void openAiHelpV2() {
        WAICsc csc = getCsc();
        if (csc == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "Customer service not supported by sdk");
            return;
        }
        csc.openAiHelpV2();
    }
}
