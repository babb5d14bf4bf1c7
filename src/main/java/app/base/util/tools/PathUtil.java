/*
 * Normalizes folder paths so callers can append a name directly; "" and "/" both give "/".
 */
package app.base.util.tools;

public class PathUtil {
    /**
     * The same path ending in exactly one "/": "/a/b" and "/a/b//" both give "/a/b/".
     */
    public static String normalizeDir(String path) {
        return path.replaceAll("/+$", "") + "/";
    }
}
