// Stand-in for the report designer's com.fr.base.FRContext: gives the designer's log.
package com.fr.base;

import com.fr.general.FRLogger;

public class FRContext {
    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }
}
