// Stand-in for the report designer's com.fr.stable.ParameterProvider: a named parameter with a value.
package com.fr.stable;

public interface ParameterProvider {
    String getName();

    Object getValue();

    void setValue(Object value);
}
