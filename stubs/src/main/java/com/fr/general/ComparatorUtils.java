// Stand-in for the report designer's com.fr.general.ComparatorUtils: null-safe equality.
package com.fr.general;

public class ComparatorUtils {
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
