// Stand-in for the report designer's com.fr.base.Parameter: a named parameter, written ${name} in texts.
package com.fr.base;

import com.fr.stable.ParameterProvider;

public class Parameter implements ParameterProvider {
    private String name;
    private Object value = "";

    public Parameter(String name) {
        this.name = name;
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String toString() {
        return "${" + name + "}";
    }
}
