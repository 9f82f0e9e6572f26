// Stand-in for the report designer's com.fr.general.Inter: localized texts; this stand-in has no translations and returns the keys.
package com.fr.general;

public class Inter {
    public static String getLocText(String key) {
        return key;
    }

    public static String getLocText(String[] keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(getLocText(key));
        }
        return sb.toString();
    }
}
