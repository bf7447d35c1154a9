/*
 * Removes every occurrence of a substring, returning the input unchanged when it is absent.
 */
package app.core;

public class StringUtils {
    public static String removeSubstring(String str, String substring) {
        if (str.contains(substring)) {
            return str.replace(substring, "");
        }
        return str;
    }
}
