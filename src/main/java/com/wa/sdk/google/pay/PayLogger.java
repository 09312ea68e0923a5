/*
 * Sends a titled message to the pay component's log under the "GOOGLE" platform, and does nothing
 * when no pay component is returned.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;

public abstract class PayLogger {
  public static void logPayEvent(String title, String message) {
      WAIPay pay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
      if (pay == null) return;

      pay.payLog("GOOGLE", title, message);
  }
}
