// Stand-in for the report designer's com.fr.stable.UtilEvalError: a formula that cannot be evaluated.
package com.fr.stable;

public class UtilEvalError extends Exception {
    public UtilEvalError(String message) {
        super(message);
    }
}
