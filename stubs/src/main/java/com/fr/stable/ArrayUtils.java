// Stand-in for the report designer's com.fr.stable.ArrayUtils: array helpers.
package com.fr.stable;

import java.util.Arrays;

public class ArrayUtils {
    public static <T> T[] add(T[] array, T element) {
        T[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = element;
        return result;
    }

    public static int getLength(Object[] array) {
        return array == null ? 0 : array.length;
    }
}
