// Stand-in for the report designer's com.fr.general.RegistEditionException: a feature that the licence does not cover.
package com.fr.general;

public class RegistEditionException extends RuntimeException {
    public RegistEditionException(VT4FR feature) {
        super("The licence does not cover " + feature);
    }
}
