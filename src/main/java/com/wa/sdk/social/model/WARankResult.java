package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of a rank list query.
 */
public class WARankResult extends WAResult {
}
