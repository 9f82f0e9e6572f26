// Stand-in for the report designer's com.fr.script.Calculator: evaluates a plain formula, a literal or a parameter name.
package com.fr.script;

import com.fr.base.ParameterMapNameSpace;
import com.fr.stable.UtilEvalError;

import java.util.ArrayList;
import java.util.List;

public class Calculator {
    private final List<ParameterMapNameSpace> nameSpaces = new ArrayList<ParameterMapNameSpace>();

    public static Calculator createCalculator() {
        return new Calculator();
    }

    public void pushNameSpace(ParameterMapNameSpace nameSpace) {
        nameSpaces.add(0, nameSpace);
    }

    public Object eval(String formula) throws UtilEvalError {
        String text = formula.trim();
        if (text.startsWith("=")) {
            text = text.substring(1).trim();
        }
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        for (ParameterMapNameSpace ns : nameSpaces) {
            if (ns.has(text)) {
                return ns.getVariable(text);
            }
        }
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            throw new UtilEvalError("Cannot evaluate " + formula);
        }
    }
}
