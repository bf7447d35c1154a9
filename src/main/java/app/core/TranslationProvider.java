/*
 * Translates text into a target language and returns the result through a callback.
 */
package app.core;

import com.quatetia.sdk.interf.TranslationCallback;

public interface TranslationProvider {
    void translate(String text, String targetLanguage, String source, TranslationCallback callback);
}
