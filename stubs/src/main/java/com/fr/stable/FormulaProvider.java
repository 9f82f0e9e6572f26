// Stand-in for the report designer's com.fr.stable.FormulaProvider: a formula value.
package com.fr.stable;

public interface FormulaProvider {
    String getContent();
}
