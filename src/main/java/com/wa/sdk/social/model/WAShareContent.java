package com.wa.sdk.social.model;

/**
 * The content handed to a platform's share; each platform reads what it can share.
 */
public class WAShareContent {
}
