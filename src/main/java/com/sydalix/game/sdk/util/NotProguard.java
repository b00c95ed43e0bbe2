package com.sydalix.game.sdk.util;

/**
 * Marks a class for ProGuard to keep as it is.
 */
public @interface NotProguard {
}
