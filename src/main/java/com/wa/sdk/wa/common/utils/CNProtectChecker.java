/*
 * Static predicates that turn integer flags into booleans for real-name login, payment and
 * play-time control. The combined checks at the end are built from the single-flag ones.
 */
package com.wa.sdk.wa.common.utils;

public class CNProtectChecker {
    public static boolean isEnableRealNameLogin(int rnQr) {
        // Any value except 0 enables it, so both 1 (force) and 2 (tip) pass.
        return rnQr != 0;
    }

    public static boolean isEnableRealNameLoginForce(int rnQr) {
        return rnQr == 1;
    }

    public static boolean isEnableRealNameLoginTip(int rnQr) {
        return rnQr == 2;
    }

    public static boolean isEnableRealNamePayment(int rnQr) {
        return rnQr == 1;
    }

    public static boolean isRealName(int isAdult) {
        // True for every value except 1, including the -1 that isUnknownRealName tests for.
        return isAdult != 1;
    }

    public static boolean isMinor(int age) {
        return age < 18;
    }

    public static boolean isUnknownRealName(int isAdult) {
        return isAdult == -1;
    }

    public static boolean isEnableGameAddiction(int ga16) {
        return ga16 == 1;
    }

    public static boolean isControlAddiction(int ga16, int isAdult, int age) {
        // All three must hold: ga16 is 1, isAdult is not 1, and age is under 18.
        return isEnableGameAddiction(ga16) &&
            isRealName(isAdult) && isMinor(age);
    }

    public static boolean isShowRealNameLogin(int rnQr, int isAdult) {
        return isEnableRealNameLogin(rnQr)
            && !isRealName(isAdult);
    }

    public static boolean isShowRealNamePayment(int rnPay, int isAdult) {
        return isEnableRealNamePayment(rnPay)
            && !isRealName(isAdult);
    }
}
