/*
 * Holds public boolean switches for the floating feature; enabled defaults to true and every other
 * flag to false.
 */
package com.wa.sdk.wa;

public class FloatingFlags {
    public boolean enabled = true;
    public boolean shown;
    public boolean autoShow;
    public boolean wingaEnabled;
    public boolean autoLogin;
    public boolean signUpOption;
}
