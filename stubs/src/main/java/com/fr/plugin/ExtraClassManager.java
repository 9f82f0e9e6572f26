// Stand-in for the report designer's com.fr.plugin.ExtraClassManager: no plug-in of this designer records function use.
package com.fr.plugin;

import com.fr.stable.fun.FunctionProcessor;

public class ExtraClassManager {
    private static final ExtraClassManager INSTANCE = new ExtraClassManager();

    public static ExtraClassManager getInstance() {
        return INSTANCE;
    }

    public FunctionProcessor getFunctionProcessor() {
        return null;
    }
}
