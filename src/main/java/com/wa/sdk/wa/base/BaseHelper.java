/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.wa.sdk.wa.base;

public final class BaseHelper {
}
