// Stand-in for the report designer's com.fr.base.ParameterMapNameSpace: parameter values by name for a Calculator.
package com.fr.base;

import com.fr.stable.ParameterProvider;

import java.util.HashMap;
import java.util.Map;

public class ParameterMapNameSpace {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public static ParameterMapNameSpace create(ParameterProvider[] ps) {
        ParameterMapNameSpace ns = new ParameterMapNameSpace();
        for (int i = 0; ps != null && i < ps.length; i++) {
            ns.values.put(ps[i].getName(), ps[i].getValue());
        }
        return ns;
    }

    public boolean has(String name) {
        return values.containsKey(name);
    }

    public Object getVariable(String name) {
        return values.get(name);
    }
}
