// Stand-in for the report designer's com.fr.stable.fun.FunctionProcessor: records the use of a function.
package com.fr.stable.fun;

public interface FunctionProcessor {
    void recordFunction(int function);
}
