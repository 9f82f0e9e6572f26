// Stand-in for the report designer's com.fr.stable.StableUtils: class checks and the licence key bytes.
package com.fr.stable;

public class StableUtils {
    /**
     * The installed licence key; this stand-in designer has none installed.
     */
    public static byte[] getBytes() {
        return new byte[0];
    }

    public static boolean classInstanceOf(Class<?> clazz, Class<?> superClass) {
        return superClass.isAssignableFrom(clazz);
    }
}
