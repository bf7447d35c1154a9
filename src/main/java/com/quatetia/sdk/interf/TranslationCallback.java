package com.quatetia.sdk.interf;

/**
 * Handed to a translation module, which answers through its own implementation.
 */
public interface TranslationCallback {
}
