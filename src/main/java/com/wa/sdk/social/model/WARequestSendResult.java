package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of sending a request (invite, gift) to friends.
 */
public class WARequestSendResult extends WAResult {
}
