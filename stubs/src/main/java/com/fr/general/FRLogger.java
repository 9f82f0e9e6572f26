// Stand-in for the report designer's com.fr.general.FRLogger: the designer's log, on standard error.
package com.fr.general;

public class FRLogger {
    private static final FRLogger LOGGER = new FRLogger();

    public static FRLogger getLogger() {
        return LOGGER;
    }

    public void error(String message) {
        System.err.println("ERROR " + message);
    }

    public void error(String message, Throwable e) {
        error(message);
        e.printStackTrace();
    }
}
