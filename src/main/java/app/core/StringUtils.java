/*
 * Substring and split helpers that treat separators as literal text, not as regular expressions.
 * Missing markers yield "" for the after-side and the whole input for the before-side.
 */
package app.core;

import java.util.regex.Pattern;

public class StringUtils {
    public static String substringAfter(String content, String text) {
        int start = content.indexOf(text);
        if (start >= 0) {
            // Only the first occurrence counts: "a=b=c" after "=" gives "b=c".
            return content.substring(start + text.length(), content.length());
        }
        return "";
    }

    public static String substringBetween(String content, String before, String after) {
        // Example: "x[ab]y" between "[" and "]" gives "ab"; a missing "[" gives "", and a missing
        // "]" keeps the rest of the text.
        return substringBefore(substringAfter(content, before), after);
    }

    /**
     * Concatenates the parts with no separator.
     */
    public static String join(String[] arr) {
        StringBuilder builder = new StringBuilder();
        for(String string : arr) {
            builder.append(string);
        }
        return builder.toString();
    }

    public static String[] split(String content, String separator, int size) {
        // Pattern.quote makes "." match a literal dot; a size of 2 splits "a,b,c" into "a" and
        // "b,c".
        return content.split(Pattern.quote(separator), size);
    }

    public static String substringAfterFirst(String content, String text) {
        int start = content.indexOf(text);
        if (start >= 0) {
            return content.substring(start + text.length(), content.length());
        }
        return "";
    }

    public static String substringBefore(String content, String text) {
        int end = content.indexOf(text);
        return end >= 0 ? content.substring(0, end) : content;
    }

    public static String[] splitQuoted(String content, String separator) {
        // No limit is given, so trailing empty parts are dropped: "a,b,," gives two parts.
        return content.split(Pattern.quote(separator));
    }
}
