// Stand-in for the report designer's com.fr.stable.Primitive: the null cell value.
package com.fr.stable;

public final class Primitive {
    public static final Primitive NULL = new Primitive();

    public String toString() {
        return "";
    }
}
