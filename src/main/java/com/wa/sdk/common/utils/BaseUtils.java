/*
 * An empty abstract base with no members, so it cannot be instantiated on its own.
 */
package com.wa.sdk.common.utils;

public abstract class BaseUtils {
}
