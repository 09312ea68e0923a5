/*
 * Four outcomes of the review dialog; only onError carries data, a code and a message.
 */
package com.wa.sdk.user.model;

/**
 * Listener of the game review dialog: the user rates, asks for help, refuses, or the dialog cannot
 * open.
 */
public interface WAGameReviewCallback {

    void onReject();

    void onOpenAiHelp();

    void onReviewComplete();

    void onError(int code, String message);
}
