/*
 * Results arrive as parallel arrays, so grantResults[i] answers permissions[i]; onCancel carries
 * no data.
 */
package com.wa.sdk.common.model;

/**
 * Result of a runtime permission request made through WACommonProxy.checkSelfPermission: one
 * granted flag per requested permission, or onCancel when the user dismissed the rationale.
 */
public interface WAPermissionCallback {

    void onRequestPermissionResult(String[] permissions, boolean[] grantResults);

    void onCancel();
}
