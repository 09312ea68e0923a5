/*
 * Stand-in for com.facebook.HttpMethod (Facebook Android SDK): the method of a Graph API request.
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
