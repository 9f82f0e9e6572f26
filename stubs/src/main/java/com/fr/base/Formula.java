// Stand-in for the report designer's com.fr.base.Formula: a formula value, its content starting with "=".
package com.fr.base;

import com.fr.stable.FormulaProvider;

public class Formula implements FormulaProvider {
    private String content;

    public Formula(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String toString() {
        return content;
    }
}
