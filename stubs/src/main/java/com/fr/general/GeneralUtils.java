// Stand-in for the report designer's com.fr.general.GeneralUtils: loads a class by name.
package com.fr.general;

public class GeneralUtils {
    public static Class<?> classForName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
