/*
 * Tests whether a string is null or of length zero.
 */
package cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils;

public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || "".equalsIgnoreCase(value);
    }

}
