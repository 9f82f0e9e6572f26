// Stand-in for the report designer's licence, com.fr.general.VT4FR: this designer holds no licence and refuses every feature.
package com.fr.general;

public enum VT4FR {
    SSAS, ESSBASE, HANA;

    public static boolean isLicAvailable(byte[] key) {
        return false;
    }

    public boolean support() {
        return false;
    }
}
