/*
 * Joins s1, a, s2, b in that order, e.g. (1, 2, "x=", ",y=") gives "x=1,y=2".
 */
package unnamed;

public final class ResultFormatter {
    public static String concat(int a, int b, String s1, String s2) {
        return s1 + a + s2 + b;
    }
}
