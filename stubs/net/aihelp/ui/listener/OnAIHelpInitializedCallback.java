/*
 * Stand-in for AIHelp's initialization listener: called once the help desk SDK is ready.
 */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
